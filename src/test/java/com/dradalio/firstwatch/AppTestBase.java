package com.dradalio.firstwatch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.util.CustomAlertDialog;
import com.dradalio.firstwatch.util.UpdateAlertDialog;
import com.dradalio.firstwatch.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.Host;
import stubs.Stubs;

/** Starts the stand-ins and a fresh host for each test, as a new process would have. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Host host;

	@Before
	public void startHost() throws Exception {
		Stubs.start();
		for (Class<?> type : new Class<?>[] { UserPreference.class, AppManager.class, DialogManager.class,
				AlertDialogManager.class, CustomAlertDialog.class, UpdateAlertDialog.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		host = new Host();
		host.pump();
	}

	@After
	public void closeHost() {
		host.close();
	}

	protected Intent intent(Class<?> screen) {
		return new Intent(host.app, screen);
	}

	protected void tap(int id) {
		View view = host.top().findViewById(id);
		view.performClick();
		host.pump();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the condition holds, up to ten seconds. */
	protected void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			host.waitFor(0.1);
		}
	}
}
