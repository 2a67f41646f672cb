/*
 * Checks the menu's version check against the version data in the server stub: the current version
 * reported, an optional update offered, versions compared part by part, a failed check reported,
 * and a forced update below the minimum. checkFromMenu writes both versions, taps the menu item
 * and waits for a prompt dialog or the up-to-date toast.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dradalio.firstwatch.util.UserPreference;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.Stubs;

/** The version check from the menu, and its three outcomes. */
public class VersionTest extends AppTestBase {

	private Dialog checkFromMenu(String appVersion, String minVersion) throws Exception {
		enterTrial();
		Stubs.data.getAsJsonObject("version").addProperty("appVersion", appVersion);
		Stubs.data.getAsJsonObject("version").addProperty("minVersion", minVersion);
		tap(R.id.menu_btn);
		tap(R.id.right_meau_7);
		// && binds tighter than ||, so the wait ends either on a showing dialog with a prompt
		// message or on the up-to-date toast.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvPromptMsg) != null
				|| "当前已是最新版本!".equals(toast()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theCurrentVersionIsReported() throws Exception {
		// The test expects 1.0.1 to match the installed version, so only the toast appears.
		checkFromMenu("1.0.1", "1.0.0");
		assertEquals("当前已是最新版本!", toast());
	}

	@Test
	public void aNewerVersionOffersAnUpdateThatCanBePutOff() throws Exception {
		Dialog dialog = checkFromMenu("1.0.2", "1.0.0");
		assertEquals("最新版本1.0.2特征：\n定位更准确", ((TextView) dialog.findViewById(R.id.tvPromptMsg)).getText().toString());
		tapAbove(R.id.btnRight);
		assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
		tapAbove(R.id.btnLeft);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		// Installed 1.10.0 against 2.0.0: joining the digits would give 1100 against 200 and hide
		// the update, so an update offer shows that each part is compared as a number.
		Shadows.shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.10.0";
		Dialog dialog = checkFromMenu("2.0.0", "1.0.0");
		assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnLeft) != null);
	}

	@Test
	public void aFailedVersionCheckIsToldAndTheTrialStillEnters() throws Exception {
		// Without the version object the check fails, yet the trial entry must still reach the
		// map.
		Stubs.data.remove("version");
		enterTrial();
		assertEquals("获取版本信息失败!", toast());
	}

	@Test
	public void aVersionBelowTheMinimumMustBeUpdatedAndTheAppCloses() throws Exception {
		Dialog dialog = checkFromMenu("1.0.3", "1.0.2");
		// The forced dialog is recognised by its btnSure button.
		assertTrue(dialog.findViewById(R.id.btnSure) != null);
		tapAbove(R.id.btnSure);
		assertEquals("http://api.example/download/firstwatch.apk", host.external.get(0).getDataString());
		// Confirming is expected to switch auto-login off and close the app, leaving no top
		// screen.
		assertEquals(0, UserPreference.getInstance(host.app).getAutoLogin());
		assertNull(host.top());
	}
}
