/*
 * Checks the paths into the app from its launch screen. With the partner app installed, login
 * hands off to that app's splash activity and closes this screen; without it, a toast refuses. A
 * uid extra is stored and leads to the map with that user's watches, and the trial entry loads the
 * trial account's two watches.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.util.UserPreference;

import org.junit.Test;

/** The ways into the app. */
public class EntryTest extends AppTestBase {

	@Test
	public void partnerAppOpensItsSplashWithTheExtrasAndThisScreenCloses() {
		host.markInstalled("com.juziwl.xiaoxin");
		host.launch(intent(MainActivity.class));
		assertEquals(View.GONE, host.top().findViewById(R.id.tiyan_layout_id).getVisibility());
		tap(R.id.btn_login);
		// host.external collects intents that leave the app. The first is expected to target the
		// partner's splash with type 1 and this package name.
		Intent opened = host.external.get(0);
		assertEquals("com.juziwl.xiaoxin.splash.main.SplashActivity", opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("type"));
		assertEquals("com.dradalio.firstwatch", opened.getStringExtra("packageName"));
		// A null top screen means MainActivity finished after the hand-off.
		assertNull(host.top());
	}

	@Test
	public void withoutThePartnerAppEnteringIsRefused() {
		host.launch(intent(MainActivity.class));
		tap(R.id.btn_login);
		assertEquals("你暂时没有安装e学软件", toast());
		assertEquals(MainActivity.class, host.top().getClass());
	}

	@Test
	public void aUidFromThePartnerAppIsStoredCheckedAndShowsItsWatches() throws Exception {
		host.launch(intent(MainActivity.class).putExtra("uid", "u1001"));
		assertEquals("u1001", UserPreference.getInstance(host.app).getUid());
		waitUntil(() -> host.top() instanceof FindChildActivityFragmentActivity && map().center != null);
		FindChildActivityFragmentActivity main = (FindChildActivityFragmentActivity) host.top();
		assertEquals(1, main.trackerList.size());
		assertEquals("小刚", main.trackerList.get(0).name);
		// Entering with a uid is expected to store auto-login as 1.
		assertEquals(1, UserPreference.getInstance(host.app).getAutoLogin());
	}

	@Test
	public void trialEntryReachesTheMapWithTheTrialWatches() throws Exception {
		FindChildActivityFragmentActivity main = enterTrial();
		assertEquals(TRIAL_UID, UserPreference.getInstance(host.app).getUid());
		assertEquals(2, main.trackerList.size());
		// Each watch is stored as three comma-separated fields, and watches are separated by
		// semicolons.
		assertEquals("860000000000011,小明,A1;860000000000022,小红,A2",
				UserPreference.getInstance(host.app).getImeiString());
	}
}
