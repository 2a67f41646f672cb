/*
 * Exercises the main map screen against the map and server stubs: switching between the trial
 * watches, locating one, drawing and clearing a day's trajectory, cancelling bindings until none
 * is left, and switching the fence alarm. Results are read from the map's centre and overlay list,
 * from toasts, from stored preferences and from the server stub's data. count tallies overlays by
 * their options type. pickFirstOfDecember and pickDay fill the start and end wheels of the
 * trajectory popups.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.findchildutils.RightFragment;
import com.dradalio.firstwatch.util.UserPreference;
import com.dradalio.firstwatch.widgettimes.WheelView;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.Stubs;

/** The map screen and its menu: watch list, locating, trajectory, unbinding, fence switch. */
public class MapScreenTest extends AppTestBase {

	@Test
	public void theMapShowsTheSelectedWatchAndSwitchesToAnother() throws Exception {
		FindChildActivityFragmentActivity main = enterTrial();
		// Right after the trial entry, the map is expected to be centred on the first watch at
		// latitude 39.915.
		assertEquals(39.915, map().center.latitude, 1e-9);
		assertEquals("小明", text(R.id.child_right_name));
		tap(R.id.children_btn);
		PopupWindow popup = Shadows.shadowOf(host.app).getLatestPopupWindow();
		LinearLayout list = (LinearLayout) popup.getContentView().findViewById(R.id.child_list);
		assertEquals(2, list.getChildCount());
		// Clicking the second row selects the second watch, and the wait keys on its latitude,
		// 39.99.
		list.getChildAt(1).performClick();
		waitUntil(() -> map().center.latitude == 39.99);
		assertEquals(2, main.childId);
		// After the switch only one overlay is expected: the new watch's marker.
		assertEquals(1, map().overlays.size());
		assertEquals("小红", text(R.id.child_right_name));
	}

	@Test
	public void locatingAsksTheWatchAndMarksWhereItIs() throws Exception {
		enterTrial();
		// Moving the watch in the stub before tapping makes the expected centre of 39.92 differ
		// from the entry centre, so the wait proves that a fresh position arrived.
		Stubs.watchByImei("860000000000011").addProperty("lat", 39.92);
		Stubs.watchByImei("860000000000011").addProperty("lon", 116.41);
		tap(R.id.locate_btn);
		waitUntil(() -> map().center.latitude == 39.92);
		// The locate command for the first trial watch is expected with code 101 and a kt*dw*
		// body.
		assertTrue(watchReceived("CMD&101&860000000000011&kt*dw*860000000000011*"));
		assertEquals("正在定位，请等待手表回应...", toast());
		DotOptions dot = (DotOptions) map().overlays.get(0).options;
		assertEquals(116.41, dot.center.longitude, 1e-9);
	}

	@Test
	public void locatingAWatchTheServerDoesNotKnowSaysItIsOffline() throws Exception {
		enterTrial();
		// Removing the first watch from the stub's data leaves the server without the selected
		// watch.
		Stubs.data.getAsJsonArray("watches").remove(0);
		tap(R.id.locate_btn);
		waitForToast("手表不在线，请检查手表是否开机!");
		assertEquals("手表不在线，请检查手表是否开机!", toast());
	}

	/**
	 * With 4 polylines and 6 dots on the map, this gives 4 for PolylineOptions and 6 for
	 * DotOptions.
	 */
	private int count(Class<?> type) {
		int count = 0;
		for (Overlay overlay : map().overlays) {
			count += type.isInstance(overlay.options) ? 1 : 0;
		}
		return count;
	}

	/** Picks 2026-12-01 00:00 to 23:00 for the trajectory; returns the end picker's confirm button. */
	private View pickFirstOfDecember() throws Exception {
		enterTrial();
		tap(R.id.trajectory_btn);
		tapAbove(R.id.traj_show);
		pickDay(2026, 12, 1, 0);
		// Confirming the start picker opens the end picker, which pickDay fills next. Its next
		// button is returned unclicked, so each test decides how often to confirm.
		tapAbove(R.id.next);
		pickDay(2026, 12, 1, 23);
		return Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.next);
	}

	@Test
	public void theTrajectoryOfAPickedDayIsDrawnAndCleared() throws Exception {
		pickFirstOfDecember().performClick();
		waitUntil(() -> count(PolylineOptions.class) == 4);
		// One extra second after the count reaches 4 lets late additions show up before the counts
		// are checked.
		host.waitFor(1);
		assertEquals(4, count(PolylineOptions.class));
		// The one marker already on the map, plus 5 trajectory points joined by the 4 lines.
		assertEquals(1 + 5, count(DotOptions.class));
		// The expected position comes from converting the GPS point 39.905, 116.395 with the same
		// converter, so the drawn points must have been converted from GPS. Index 1 is the first
		// trajectory dot after the marker.
		LatLng shown = new CoordinateConverter().coord(new LatLng(39.905, 116.395)).from(CoordType.GPS).convert();
		assertEquals(shown.latitude, ((DotOptions) map().overlays.get(1).options).center.latitude, 1e-9);
		tap(R.id.trajectory_btn);
		tapAbove(R.id.traj_clear);
		// Clearing must leave only the watch marker.
		assertEquals(1, map().overlays.size());
	}

	@Test
	public void confirmingTwiceDrawsTheTrajectoryOnce() throws Exception {
		View confirm = pickFirstOfDecember();
		confirm.performClick();
		confirm.performClick();
		// After two confirms, waiting five seconds past the first four lines checks that the
		// second click adds none.
		waitUntil(() -> count(PolylineOptions.class) >= 4);
		host.waitFor(5);
		assertEquals(4, count(PolylineOptions.class));
	}

	private void pickDay(int year, int month, int day, int hour) {
		// Fills whichever popup was shown last, so it must run right after the picker for that end
		// opens.
		PopupWindow popup = Shadows.shadowOf(host.app).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.year)).setValue(year);
		((WheelView) popup.getContentView().findViewById(R.id.month)).setValue(month);
		((WheelView) popup.getContentView().findViewById(R.id.day)).setValue(day);
		((WheelView) popup.getContentView().findViewById(R.id.hour)).setValue(hour);
	}

	@Test
	public void cancellingTheBindingRemovesTheWatchUntilNoneIsLeft() throws Exception {
		FindChildActivityFragmentActivity main = enterTrial();
		tap(R.id.menu_btn);
		// The menu button is expected to show the right menu, read through its static instance.
		assertFalse(RightFragment.rightFragment.isHidden());
		tap(R.id.right_meau_6);
		tapAbove(R.id.btnRight);
		waitUntil(() -> main.trackerList.size() == 1 && "小红".equals(text(R.id.child_right_name)));
		assertEquals("取消绑定成功!", toast());
		// The server-side unbinding shows up as the watch's owner being emptied in the stub data.
		assertEquals("", Stubs.watchByImei("860000000000011").get("owner").getAsString());
		tap(R.id.right_meau_6);
		tapAbove(R.id.btnRight);
		waitUntil(() -> "未绑定!".equals(text(R.id.child_right_name)));
		// With no watch left, childId falls to 0 and menu item 1 is refused.
		assertEquals(0, main.childId);
		tap(R.id.right_meau_1);
		assertEquals("您还未绑定设备,暂无法使用此功能!", toast());
	}

	@Test
	public void theFenceAlarmIsSwitchedForTheSelectedWatch() throws Exception {
		enterTrial();
		tap(R.id.menu_btn);
		tap(R.id.right_meau_4);
		tapAbove(R.id.fence_on);
		UserPreference preference = UserPreference.getInstance(host.app);
		// Turning the fence on must set both stored fence flags, and turning it off must clear
		// both.
		assertTrue(preference.getFenceAlarmOne() && preference.getFenceAlarm());
		tap(R.id.right_meau_4);
		tapAbove(R.id.fence_off);
		assertFalse(preference.getFenceAlarmOne() || preference.getFenceAlarm());
		assertEquals("围栏报警已关闭!", toast());
	}
}
