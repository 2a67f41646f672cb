/*
 * Drives the three watch-setting screens reached from the menu (family numbers, mute periods and
 * the location interval) against the server stub. It checks both what each screen shows from the
 * stub's data and what it writes back. openFromMenu enters the trial, opens a menu item and
 * asserts which screen opened. pick sets the hour and minute wheels of a time popup and confirms
 * it.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dradalio.firstwatch.findchildutils.DeviceSetMuteTimerActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetTimeIntervalActivitys;
import com.dradalio.firstwatch.findchildutils.SoswebActivitys;
import com.dradalio.firstwatch.widgettimes.WheelView;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.Stubs;

/** Family numbers, mute periods and the location interval, through the watch server. */
public class WatchSettingsTest extends AppTestBase {

	private void openFromMenu(int item, Class<?> screen) throws Exception {
		enterTrial();
		tap(R.id.menu_btn);
		tap(item);
		assertEquals(screen, host.top().getClass());
	}

	@Test
	public void familyNumbersAreQueriedSavedAndCleared() throws Exception {
		// The watch's own number is emptied first, so the typed family number cannot equal it.
		Stubs.watchByImei("860000000000011").addProperty("mobile", "");
		openFromMenu(R.id.right_meau_1, SoswebActivitys.class);
		waitUntil(() -> text(R.id.num_view2).equals("13900000002"));
		assertEquals("13900000001", text(R.id.num_view1));
		type(R.id.num_view3, "13900000003");
		tap(R.id.header_right);
		waitForToast("亲情号码设置成功!");
		assertEquals("亲情号码设置成功!", toast());
		// num_view3 is expected to land at index 2 of the stub's fns array.
		assertEquals("13900000003", Stubs.watchByImei("860000000000011").getAsJsonArray("fns").get(2)
				.getAsJsonObject().get("mobile").getAsString());
		tap(R.id.sosset_delete_btn);
		tapAbove(R.id.btnRight);
		waitForToast("亲情号码删除成功!");
		// Deleting must empty both the stub's list and the fields, and a second delete then finds
		// nothing to clear.
		assertEquals(0, Stubs.watchByImei("860000000000011").getAsJsonArray("fns").size());
		assertEquals("", text(R.id.num_view1));
		tap(R.id.sosset_delete_btn);
		assertEquals("无号码可以清除!", toast());
	}

	@Test
	public void mutePeriodsAreQueriedSetAndCleared() throws Exception {
		openFromMenu(R.id.right_meau_2, DeviceSetMuteTimerActivitys.class);
		waitUntil(() -> text(R.id.start_time1).equals("22:00"));
		assertEquals("07:00", text(R.id.end_time1));
		pick(R.id.start_time2, 8, 30);
		pick(R.id.end_time2, 11, 0);
		tap(R.id.header_right);
		waitForToast("时间段设置成功!");
		// Both periods are sent as HHMM pairs with slot numbers: the existing 22:00 to 07:00 in
		// slot 1 and the picked 08:30 to 11:00 in slot 2.
		assertTrue(watchReceived("S_MUTE_RANGE&101&{\"mrs\":[{\"range\":\"22000700\",\"no\":1,\"enable\":true},"
				+ "{\"range\":\"08301100\",\"no\":2,\"enable\":true}],\"imei\":\"860000000000011\"}"));
		tap(R.id.cancle_timer);
		tapAbove(R.id.btnRight);
		waitForToast("时间段清除成功!");
		assertEquals(0, Stubs.watchByImei("860000000000011").getAsJsonArray("mrs").size());
		// A cleared period shows as 00:00.
		assertEquals("00:00", text(R.id.start_time1));
	}

	private void pick(int field, int hour, int minute) {
		tap(field);
		PopupWindow popup = Shadows.shadowOf(host.app).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.hour)).setValue(hour);
		((WheelView) popup.getContentView().findViewById(R.id.min)).setValue(minute);
		tapAbove(R.id.next);
	}

	@Test
	public void theIntervalIsSubmittedAndHandedBackToTheMenu() throws Exception {
		openFromMenu(R.id.right_meau_3, DeviceSetTimeIntervalActivitys.class);
		// The screen opens with the stub's 10-minute interval.
		assertEquals("10分钟", text(R.id.timer_title));
		((SeekBar) host.top().findViewById(R.id.timeline)).setProgress(4);
		tap(R.id.header_right);
		tapAbove(R.id.btnRight);
		waitForToast("时间间隔修改成功!");
		assertEquals("0000000000000000050000", Stubs.watchByImei("860000000000011").get("st").getAsString());
		// Leaving and reopening shows that the 5 minutes was handed back to the menu.
		tap(R.id.header_left);
		tap(R.id.right_meau_3);
		assertEquals("5分钟", text(R.id.timer_title));
	}
}
