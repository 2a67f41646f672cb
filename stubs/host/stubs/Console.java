/*
 * The start command's console (host part): launches the manifest's LAUNCHER activity under
 * Robolectric against the stand-ins, then reads typed commands, one a line: screen, tap ID|TEXT,
 * type ID TEXT, seek ID N, back, wait SECONDS, scan TEXT, network off|on, quit.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Console {
	private Host host;
	private int toastsSeen;
	private int externalSeen;

	@Test
	public void run() throws Exception {
		Stubs.start();
		host = new Host();
		host.pump();
		for (String pkg : System.getProperty("start.installed", "").split("\n")) {
			if (!pkg.isEmpty()) {
				host.markInstalled(pkg);
			}
		}
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		for (String extra : System.getProperty("start.extras", "").split("\n")) {
			if (!extra.isEmpty()) {
				launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		host.launch(launch);
		System.out.println("started " + host.top().getClass().getSimpleName() + "; type commands (screen, quit, ...)");
		news();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			news();
			if (host.top() == null) {
				System.out.println("the app has closed");
				break;
			}
		}
		host.close();
	}

	private void command(String line) throws Exception {
		String[] words = line.split(" ", 3);
		String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
		switch (words[0]) {
		case "screen":
			screen();
			break;
		case "tap": {
			View view = find(arg, true);
			if (view == null) {
				System.out.println("no view " + arg);
				return;
			}
			view.performClick();
			break;
		}
		case "type": {
			View view = find(words[1], false);
			if (!(view instanceof EditText)) {
				System.out.println("no text field " + words[1]);
				return;
			}
			view.requestFocus();
			((EditText) view).setText(words.length > 2 ? words[2] : "");
			break;
		}
		case "seek": {
			View view = find(words[1], false);
			if (view instanceof NumberPicker) {
				((NumberPicker) view).setValue(Integer.parseInt(words[2]));
			} else if (view instanceof ProgressBar) {
				((ProgressBar) view).setProgress(Integer.parseInt(words[2]));
			} else {
				System.out.println("no seek bar or wheel " + words[1]);
			}
			break;
		}
		case "back":
			back();
			break;
		case "wait":
			host.waitFor(Double.parseDouble(arg));
			break;
		case "scan":
			host.showCamera(arg);
			break;
		case "network":
			network(arg.equals("on"));
			break;
		default:
			System.out.println("unknown command; use screen, tap, type, seek, back, wait, scan, network, quit");
		}
		host.pump();
	}

	/** Windows over the top screen (dialogs, popups), newest first, then the top screen. */
	private List<View> windows() {
		List<View> roots = new ArrayList<View>();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		List<Activity> screens = host.screens();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			boolean screen = false;
			for (Activity activity : screens) {
				screen |= activity.getWindow().peekDecorView() == root;
			}
			Activity owner = Host.owner(root);
			if (!screen && root.isShown() && (owner == null || owner == host.top())) {
				roots.add(0, root);
			}
		}
		if (host.top() != null) {
			roots.add(host.top().getWindow().getDecorView());
		}
		return roots;
	}

	/**
	 * The view with that id name or text in the topmost window (a dialog or popup keeps the
	 * screen behind it from taps); for a tap, the nearest one that takes taps.
	 */
	private View find(String key, boolean tap) {
		View top = windows().get(0);
		View found = find(top, key, tap);
		if (found == null && top != host.top().getWindow().getDecorView()) {
			System.out.println("not in the open dialog or popup: " + key);
		}
		return found;
	}

	private View find(View view, String key, boolean tap) {
		if (!view.isShown()) {
			return null;
		}
		if (key.equals(idName(view)) || (view instanceof TextView && key.equals(((TextView) view).getText().toString()))) {
			View target = view;
			while (tap && !target.hasOnClickListeners() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			if (!tap || target.hasOnClickListeners()) {
				return target;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), key, tap);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "";
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private void screen() {
		System.out.println("screen: " + host.top().getClass().getSimpleName());
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View root = windows.get(i);
			if (i < windows.size() - 1) {
				System.out.println(root.getClass().getSimpleName().contains("Popup") ? "popup:" : "dialog:");
			}
			print(root, 1);
		}
		System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (View root : windows) {
			printMap(root);
		}
		for (java.util.Map.Entry<String, String> code : WatchServerStub.codes.entrySet()) {
			System.out.println("watch " + code.getKey() + " shows code " + code.getValue());
		}
	}

	private void print(View view, int depth) {
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		String text = "";
		if (view instanceof TextView) {
			text = ((TextView) view).getText().toString();
			if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
				text = "(" + ((EditText) view).getHint() + ")";
			}
		}
		if (view instanceof CompoundButton) {
			text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
		} else if (view instanceof NumberPicker) {
			text = String.valueOf(((NumberPicker) view).getValue());
		} else if (view instanceof ProgressBar) {
			text = String.valueOf(((ProgressBar) view).getProgress());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			text = image > 0 ? "image " + view.getResources().getResourceEntryName(image) : "";
		}
		if (!id.isEmpty() || !text.isEmpty()) {
			char[] indent = new char[depth * 2];
			Arrays.fill(indent, ' ');
			System.out.println(new String(indent) + (id.isEmpty() ? "-" : id) + " " + view.getClass().getSimpleName()
					+ (text.isEmpty() ? "" : " \"" + text + "\"") + (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), depth + 1);
			}
		}
	}

	private void printMap(View view) {
		if (view instanceof MapView) {
			BaiduMap map = ((MapView) view).getMap();
			System.out.println("map: centre " + map.center);
			for (Overlay overlay : map.overlays) {
				System.out.println("  " + overlay.options);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printMap(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Prints the toasts and the outside intents since the last command. */
	private void news() {
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (; externalSeen < host.external.size(); externalSeen++) {
			Intent intent = host.external.get(externalSeen);
			System.out.println("opens outside the app: " + intent + " " + intent.getExtras());
		}
	}

	private void back() {
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return;
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				dialogs.get(i).onBackPressed();
				return;
			}
		}
		host.top().onBackPressed();
	}

	private NetworkInfo network;

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
