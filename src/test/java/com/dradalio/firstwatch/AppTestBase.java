package com.dradalio.firstwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.util.CustomAlertDialog;
import com.dradalio.firstwatch.util.UpdateAlertDialog;
import com.dradalio.firstwatch.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.Stubs;
import stubs.WatchServerStub;

/**
 * Starts the stand-ins and a fresh host for each test, as a new process would have, and drives
 * the app the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String TRIAL_UID = "2fef7680-84c5-4835-beb8-a83183344032";
	protected Host host;

	@Before
	public void startHost() throws Exception {
		// Stubs start before the host, so the app's first requests reach them.
		Stubs.start();
		// These static singletons are reset so no state carries over from one test to the next.
		for (Class<?> type : new Class<?>[] { UserPreference.class, AppManager.class, DialogManager.class,
				AlertDialogManager.class, CustomAlertDialog.class, UpdateAlertDialog.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only fields of the class's own type, the singleton instances, are cleared.
				if (field.getType() == type) {
					field.setAccessible(true);
					// A null target works because these fields are static.
					field.set(null, null);
				}
			}
		}
		host = new Host();
		host.pump();
	}

	@After
	public void closeHost() throws InterruptedException {
		host.close();
	}

	protected Intent intent(Class<?> screen) {
		return new Intent(host.app, screen);
	}

	/** Opens a watch screen directly, as the menu does, with the first seeded watch. */
	protected Activity openWithWatch(Class<?> screen) {
		TrackerObjectEntity watch = new TrackerObjectEntity();
		watch.id = "101";
		watch.imei = "860000000000011";
		watch.mobile = "13800000011";
		watch.st = "0000000000000000100000";
		return host.launch(intent(screen).putExtra("trackerObject", watch));
	}

	/** Enters as the trial user and waits until the map shows the first watch. */
	protected FindChildActivityFragmentActivity enterTrial() throws InterruptedException {
		host.launch(intent(MainActivity.class));
		tap(R.id.tiyan_layout_id);
		// Done only once the latest location has centred the map.
		waitUntil(() -> host.top() instanceof FindChildActivityFragmentActivity && map().center != null);
		return (FindChildActivityFragmentActivity) host.top();
	}

	protected BaiduMap map() {
		return ((MapView) host.top().findViewById(R.id.bmapView)).getMap();
	}

	protected void tap(int id) {
		host.top().findViewById(id).performClick();
		host.pump();
	}

	/** Taps a view in the newest popup, dialog or screen, in that order. */
	protected void tapAbove(int id) {
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		// A closed popup is skipped, so the lookup falls through to the dialog and then the
		// screen.
		View view = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id) : null;
		if (view == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			view = ShadowDialog.getLatestDialog().findViewById(id);
		}
		(view == null ? host.top().findViewById(id) : view).performClick();
		host.pump();
	}

	protected void type(int id, String text) {
		TextView field = (TextView) host.top().findViewById(id);
		// Focus comes first, as it would when a user types.
		field.requestFocus();
		field.setText(text);
	}

	protected String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the watch server received exactly this frame. */
	protected boolean watchReceived(String frame) {
		return WatchServerStub.received.contains(frame);
	}

	/** Waits until the condition holds, up to fifteen seconds. */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 150 steps of 0.1 s make the fifteen seconds; a timeout does not fail, and the caller's
		// assertion decides.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			host.waitFor(0.1);
		}
	}

	protected void waitForToast(String text) throws InterruptedException {
		// Compares only with the latest toast; a matching toast replaced by a newer one is missed.
		waitUntil(() -> text.equals(toast()));
	}
}
