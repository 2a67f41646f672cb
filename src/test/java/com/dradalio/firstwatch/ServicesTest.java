/*
 * Checks the background services: MessageService's fence check notifying when the selected watch
 * is outside its fence, the socket service logging in again after the network drops and returns,
 * and the receiver that registers a repeating alarm. logins counts the login frames that
 * WatchServerStub recorded for the trial uid.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradalio.firstwatch.fragment.MessageService;
import com.dradalio.firstwatch.socket.SavService;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;

import stubs.WatchServerStub;

/** The fence check of MessageService and the socket service. */
public class ServicesTest extends AppTestBase {

	private long logins() {
		// Login frames begin with REQ&1&1.0.1& and then the uid, so a second login raises the
		// count.
		return WatchServerStub.received.stream().filter(f -> f.startsWith("REQ&1&1.0.1&" + TRIAL_UID + "&")).count();
	}

	@Test
	public void aWatchOutsideItsFenceRaisesANotification() throws Exception {
		enterTrial();
		tap(R.id.children_btn);
		// Clearing the static geoPoints2 before switching watches keeps a value left from an
		// earlier run out of the check.
		MessageService.geoPoints2 = null;
		((android.widget.LinearLayout) shadowOf(host.app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.child_list)).getChildAt(1).performClick();
		host.pump();
		tap(R.id.menu_btn);
		tap(R.id.right_meau_4);
		tapAbove(R.id.fence_on);
		// loginASX is private, so it is invoked by reflection on the running service's static
		// instance, with 1 as its argument.
		Method check = MessageService.class.getDeclaredMethod("loginASX", int.class);
		check.setAccessible(true);
		check.invoke(MessageService.messageService, 1);
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(manager).getAllNotifications().size() > 0);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The text is expected to name the second watch, the one selected above.
		assertEquals("你的孩子\"小红\"已经离开电子围栏区域!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theSocketServiceLogsInAndReconnectsWhenTheNetworkComesBack() throws Exception {
		enterTrial();
		waitUntil(() -> ShakeAndVibrate.isConnected.get());
		assertEquals(1, logins());
		// The running instance is kept to prove that the network loss replaces it.
		Service first = host.services.get(SavService.class.getName()).get();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network plus a connectivity broadcast makes the network look lost. The saved
		// NetworkInfo is restored later for the return.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump();
		assertNotSame(first, host.services.get(SavService.class.getName()).get());
		waitUntil(() -> !ShakeAndVibrate.isConnected.get());
		long before = logins();
		shadowOf(cm).setActiveNetworkInfo(network);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump();
		// A login count above the one taken after the drop shows a fresh login after reconnecting.
		waitUntil(() -> ShakeAndVibrate.isConnected.get() && logins() > before);
		assertTrue(ShakeAndVibrate.isConnected.get() && logins() > before);
	}

	@Test
	public void anyOtherBroadcastRegistersTheRepeatingAlarm() {
		// A boot broadcast is used as the non-connectivity case. The alarm is expected to repeat
		// every 15 minutes, that is 900000 ms.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pump();
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
	}
}
