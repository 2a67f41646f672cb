/*
 * Drives the watch-binding flow through the app's screens and WatchServerStub. It covers a full
 * scan-to-bind run, the field checks that must fail before any command frame is sent, the refusal
 * for the trial account, and a check that the verification code varies between requests. Each test
 * launches an activity on the shared host and acts on views by id. It then judges the result from
 * toasts, the frames and codes the server stub recorded, and stored preferences.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.dradalio.firstwatch.findchildutils.BindingEquipmentActivitys;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.found.CaptureActivity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.util.UserPreference;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

import stubs.Stubs;
import stubs.WatchServerStub;

/** Binding a watch, and the checks before it. */
public class BindingTest extends AppTestBase {
	private static final String IMEI = "860000000001234";

	@Test
	public void aScannedWatchIsBoundWithTheCodeItShows() throws Exception {
		host.launch(intent(MainActivity.class).putExtra("uid", "u1001"));
		// A map centre that is set is taken as the sign that the main screen has loaded before the
		// menu is touched.
		waitUntil(() -> host.top() instanceof FindChildActivityFragmentActivity && map().center != null);
		tap(R.id.children_btn);
		tapAbove(R.id.child_add);
		type(R.id.child_name, "小华");
		tap(R.id.qrcan_btn);
		assertEquals(CaptureActivity.class, host.top().getClass());
		// Hands the IMEI to the capture screen as the scanned content; the next assertion expects
		// it in the device number field.
		host.showCamera(IMEI);
		assertEquals(IMEI, text(R.id.device_imei));
		type(R.id.device_phone_number, "13800001234");
		type(R.id.device_usermobile, "13900000009");
		tap(R.id.head_2);
		tap(R.id.request_btn);
		waitForToast("验证码获取成功，请查看手表屏幕!");
		// The code is read from what the server stub recorded for this IMEI, and the frame is
		// expected as CMD&code&IMEI&kt*yzm*IMEI*.
		String code = WatchServerStub.codes.get(IMEI);
		assertTrue(watchReceived("CMD&" + code + "&" + IMEI + "&kt*yzm*" + IMEI + "*"));
		type(R.id.edit_code, code);
		tap(R.id.bangdingrequest);
		// The test expects the first confirm to end in the timeout toast, so it taps a second time
		// to bind.
		waitForToast("请求操作超时，请再次确定!");
		tap(R.id.bangdingrequest);
		// Two trackers means the new watch now sits next to the one u1001 already owns.
		waitUntil(() -> host.top() instanceof FindChildActivityFragmentActivity
				&& ((FindChildActivityFragmentActivity) host.top()).trackerList.size() == 2);
		assertEquals("亲，设备绑定成功!", toast());
		assertEquals("u1001", Stubs.watchByImei(IMEI).get("owner").getAsString());
		// head_2 was tapped earlier, so the stored picture id is expected to be 2.
		assertEquals("2", Stubs.watchByImei(IMEI).get("markPicId").getAsString());
		assertEquals(IMEI, UserPreference.getInstance(host.app).getDeviceNumber());
	}

	@Test
	public void eachMissingOrWrongFieldIsRefusedBeforeAnythingIsSent() throws Exception {
		UserPreference.getInstance(host.app).storeUid("u1001");
		host.launch(intent(BindingEquipmentActivitys.class));
		tap(R.id.bangdingrequest);
		assertEquals("亲，请输入昵称!", toast());
		// get(0) is the first toast of this test, and its custom view is expected to hold two
		// children.
		LinearLayout toastView = (LinearLayout) Shadows.shadowOf(host.app).getShownToasts().get(0).getView();
		assertEquals(2, toastView.getChildCount());
		type(R.id.child_name, "小华");
		// A five-digit device number is the wrong-length case. Each later field is filled only
		// after the previous refusal, so each assertion covers one missing or wrong field.
		type(R.id.device_imei, "86000");
		tap(R.id.bangdingrequest);
		assertEquals("您输入的设备号有误,请重新输入!", toast());
		type(R.id.device_imei, IMEI);
		type(R.id.device_phone_number, "13800001234");
		type(R.id.device_usermobile, "13900000009");
		tap(R.id.bangdingrequest);
		assertEquals("请选择孩子头像!", toast());
		tap(R.id.head_3);
		tap(R.id.bangdingrequest);
		assertEquals("请填写验证码!", toast());
		// No code was requested in this test, so the typed 1111 must be refused as wrong.
		type(R.id.edit_code, "1111");
		tap(R.id.bangdingrequest);
		assertEquals("验证码错误，请重新输入!", toast());
		// All refusals must stay local: the stub may not have received any frame starting with
		// CMD.
		assertTrue(stubs.WatchServerStub.received.stream().noneMatch(frame -> frame.startsWith("CMD")));
	}

	@Test
	public void theTrialAccountCannotBind() throws Exception {
		UserPreference.getInstance(host.app).storeUid(TRIAL_UID);
		host.launch(intent(BindingEquipmentActivitys.class));
		tap(R.id.bangdingrequest);
		assertEquals("当前为体验账号无法绑定", toast());
	}

	@Test
	public void eachRequestGetsAFreshCodeNotTakenFromTheDeviceNumber() throws Exception {
		host.launch(intent(MainActivity.class).putExtra("uid", "u1001"));
		// The socket must be connected before request_btn can reach the server.
		waitUntil(() -> ShakeAndVibrate.isConnected.get());
		Set<String> codes = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			host.launch(intent(BindingEquipmentActivitys.class));
			type(R.id.child_name, "小华");
			type(R.id.device_imei, IMEI);
			type(R.id.device_phone_number, "13800001234");
			type(R.id.device_usermobile, "13900000009");
			tap(R.id.head_2);
			// Clearing the recorded codes first makes the wait below see only this round's code.
			WatchServerStub.codes.clear();
			tap(R.id.request_btn);
			waitUntil(() -> WatchServerStub.codes.containsKey(IMEI));
			codes.add(WatchServerStub.codes.get(IMEI));
			// Finishing and pumping closes this binding screen, so the next round gets a fresh
			// one.
			host.top().finish();
			host.pump();
		}
		// Three requests for the same IMEI give at least two distinct codes, so the code is not
		// derived from the IMEI alone.
		assertTrue(codes.size() > 1);
	}
}
