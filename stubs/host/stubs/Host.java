/*
 * Host part of Android that Robolectric leaves out: started activities are created and stacked,
 * finished ones popped with their results delivered; started services are created and given
 * onStartCommand, stopped ones destroyed. Both the tests and the start command drive the app
 * through it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Camera;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		boolean covered;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** Intents for other apps or a browser, which the host does not open. */
	public final List<Intent> external = new ArrayList<Intent>();
	private int startId;

	public Activity launch(Intent intent) {
		start(intent, -1);
		pump();
		return top();
	}

	/** Makes another app look installed, with a launcher activity. */
	public void markInstalled(String packageName) {
		ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** The screens from the bottom of the stack to the top. */
	public List<Activity> screens() {
		List<Activity> list = new ArrayList<Activity>();
		for (Screen screen : stack) {
			list.add(screen.controller.get());
		}
		return list;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs the main looper's due work, then starts, stops and pops what the app asked for. */
	public void pump() {
		ShadowApplication shadowApp = shadowOf(app);
		boolean changed = true;
		// Gives up after 50 rounds even if the app keeps starting or finishing things, a cap
		// Android does not have.
		for (int round = 0; changed && round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			ShadowActivity.IntentForResult next;
			while ((next = shadowApp.getNextStartedActivityForResult()) != null) {
				shadowApp.getNextStartedActivity();
				start(next.intent, next.requestCode);
				changed = true;
			}
			Intent service;
			while ((service = shadowApp.getNextStoppedService()) != null) {
				stopService(service.getComponent().getClassName());
				changed = true;
			}
			while ((service = shadowApp.getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					stopService(name);
					changed = true;
				}
			}
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				end();
				return;
			}
			changed |= popFinished();
		}
	}

	/** Idles for the given time: the app's threads work while the main looper's clock moves on. */
	public void waitFor(double seconds) throws InterruptedException {
		long steps = Math.max(1, Math.round(seconds * 10));
		for (long i = 0; i < steps; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pump();
		}
	}

	/** Shows the camera a frame with TEXT as a QR code. */
	public void showCamera(String text) throws Exception {
		Field field = top().getClass().getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(top());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x < side && y < side && code.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		pump();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		// Every intent without a component lands here, even one an own activity's filter matches,
		// which Android would resolve and start.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			external.add(intent);
			return;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).controller.pause().stop();
				stack.get(stack.size() - 1).covered = true;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			final Activity activity = controller.get();
			// Robolectric's getCurrentFocus() answers what it is told: keep it on the real focus.
			View decor = activity.getWindow().getDecorView();
			shadowOf(activity).setCurrentFocus(decor.findFocus());
			decor.getViewTreeObserver().addOnGlobalFocusChangeListener((before, now) -> shadowOf(activity).setCurrentFocus(now));
			stack.add(new Screen(controller, intent, requestCode));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean popFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.controller.get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			Activity finished = screen.controller.get();
			end(screen);
			stack.remove(i);
			changed = true;
			// A result goes only from a finished top screen to the screen just below; Android
			// delivers it to the starting activity wherever either sits.
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				if (screen.requestCode >= 0) {
					shadowOf(below.controller.get()).receiveResult(screen.intent,
							shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
				}
				below.controller.restart().resume();
				below.covered = false;
			}
		}
		return changed;
	}

	private void end(Screen screen) {
		if (!screen.covered) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		// As Android does for a destroyed activity, close the dialogs and popups it left open.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root != null && owner(root) == screen.controller.get()) {
				windows.removeView(root, true);
			}
		}
	}

	/** The activity a window belongs to, or null. */
	public static Activity owner(View root) {
		Context context = root.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		try {
			if (!services.containsKey(name)) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
				services.put(name, Robolectric.buildService(type, intent).create());
			}
			// startId counts across all services and never resets, unlike Android, which numbers
			// each service's starts from 1.
			services.get(name).withIntent(intent).startCommand(0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void stopService(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Closes every screen and service, as when the app's process ends. */
	public void close() throws InterruptedException {
		waitFor(0.3);
		end();
	}

	private void end() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			end(stack.get(i));
		}
		stack.clear();
		for (String name : new ArrayList<String>(services.keySet())) {
			stopService(name);
		}
	}
}
