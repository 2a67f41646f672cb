/*
 * Checks the rules the screens rest on: the fence point-in-polygon test, the one-day limit and
 * thinning of trajectories, how a confirmed interval is written into the status string, and the
 * local refusals of the family-number and mute-period screens. The field helper reads and writes
 * private fields by reflection, so the interval handler can be called directly without the server.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.mapapi.model.LatLng;
import com.dradalio.firstwatch.findchildutils.CustomItemizedOverlays;
import com.dradalio.firstwatch.findchildutils.DeviceSetMuteTimerActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetTimeIntervalActivitys;
import com.dradalio.firstwatch.findchildutils.SoswebActivitys;
import com.dradalio.firstwatch.util.AreaLine;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on, and the refusals each screen checks before it sends. */
public class RulesTest extends AppTestBase {

	@Test
	public void aPointIsInsideOnAnEdgeOrOutsideTheFence() {
		LatLng[] square = { new LatLng(0, 0), new LatLng(0, 10), new LatLng(10, 10), new LatLng(10, 0) };
		// Results are 1 inside, 0 on an edge and -1 outside: (0, 5) lies on the side from (0, 0)
		// to (0, 10), and (20, 5) lies beyond the square.
		assertEquals(1, AreaLine.isPointInPolygon(new LatLng(5, 5), square));
		assertEquals(0, AreaLine.isPointInPolygon(new LatLng(0, 5), square));
		assertEquals(-1, AreaLine.isPointInPolygon(new LatLng(20, 5), square));
		// A point at 10.2, just inside an edge at 10.5, must count as inside, as must a point
		// within a small real-coordinate rectangle.
		LatLng[] tall = { new LatLng(0, 0), new LatLng(0, 10.5), new LatLng(10, 10.5), new LatLng(10, 0) };
		assertEquals(1, AreaLine.isPointInPolygon(new LatLng(5, 10.2), tall));
		LatLng[] city = { new LatLng(39.9, 116.39), new LatLng(39.9, 116.42), new LatLng(39.93, 116.42), new LatLng(39.93, 116.39) };
		assertEquals(1, AreaLine.isPointInPolygon(new LatLng(39.915, 116.404), city));
	}

	@Test
	public void aTrajectorySpansAtMostADayAndLongOnesAreThinned() {
		CustomItemizedOverlays overlays = new CustomItemizedOverlays(null, "", null, null, null);
		// A span of exactly 24 hours is accepted and 25 hours is refused.
		assertTrue(overlays.timeDifference("2026-12-01 00:00:00", "2026-12-02 00:00:00"));
		assertFalse(overlays.timeDifference("2026-12-01 00:00:00", "2026-12-02 01:00:00"));
		// Pairs of input count and expected kept count: 30 stays 30, 50 gives 25, 150 gives 38 and
		// 250 gives 25.
		int[][] sizes = { { 30, 30 }, { 50, 25 }, { 150, 38 }, { 250, 25 } };
		for (int[] size : sizes) {
			List<String[]> points = new ArrayList<String[]>();
			for (int i = 0; i < size[0]; i++) {
				points.add(new String[] { "" + i, "" + i });
			}
			assertEquals(size[1], overlays.getTrajectDataArrayUpdate(points).size());
		}
	}

	/**
	 * Sets the field first when value is non-null; passing null only reads it. getDeclaredField
	 * does not look in superclasses, so the field must be declared on the screen's own class.
	 */
	private static Object field(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		if (value != null) {
			field.set(owner, value);
		}
		return field.get(owner);
	}

	@Test
	public void aConfirmedIntervalIsWrittenIntoTheStatusString() throws Exception {
		DeviceSetTimeIntervalActivitys screen = (DeviceSetTimeIntervalActivitys) openWithWatch(DeviceSetTimeIntervalActivitys.class);
		field(screen, "timeMessage", "15");
		screen.datahandle("0");
		// With timeMessage 15 and handler argument 0, the 22-character string is expected to be
		// sixteen zeros, then 15, then four zeros.
		assertEquals("0000000000000000150000", field(screen, "st", null));
		// With the five-character st 12345 and interval 7, the handler is expected to leave st
		// unchanged.
		field(screen, "st", "12345");
		field(screen, "timeMessage", "7");
		screen.datahandle("0");
		assertEquals("12345", field(screen, "st", null));
	}

	@Test
	public void familyNumbersNeedOneDistinctNumberThatIsNotTheWatchs() {
		Activity screen = openWithWatch(SoswebActivitys.class);
		tap(R.id.header_right);
		assertEquals("至少输入一个亲情号码!", toast());
		type(R.id.num_view1, "13900000001");
		type(R.id.num_view5, "13900000001");
		tap(R.id.header_right);
		assertEquals("不能设置两个相同的亲情号码!", toast());
		// The test expects 13800000011 to equal the watch's own number, so this save is refused
		// too.
		type(R.id.num_view5, "13800000011");
		tap(R.id.header_right);
		assertEquals("亲情号码不能与手表手机号相同!", toast());
		tap(R.id.sosset_delete_btn);
		assertEquals("无号码可以清除!", toast());
		// None of the refusals may leave the screen.
		assertEquals(SoswebActivitys.class, screen.getClass());
	}

	@Test
	public void aMutePeriodMustBePickedBeforeSubmitting() {
		openWithWatch(DeviceSetMuteTimerActivitys.class);
		tap(R.id.header_right);
		assertEquals("请设置正确的时间段!", toast());
	}
}
