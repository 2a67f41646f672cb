/*
 * Tests the watch protocol in ShakeAndVibrate: encoding and decoding frames, replies fed through
 * Packet.responseData reaching the screen that asked, an empty frame ending a screen's wait, and
 * the connect loop stopping on a refused connection. Static flags of ShakeAndVibrate steer which
 * screen handles a reply, so setFlag writes them by reflection before each reply.
 */
package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.DotOptions;
import com.dradalio.firstwatch.findchildutils.BindingEquipmentActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetMuteTimerActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetTimeIntervalActivitys;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.findchildutils.SoswebActivitys;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.socket.ShakeAndVibrate.Packet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The watch protocol: frames both ways, each reply to its screen, and the timeout path. */
public class ShakeAndVibrateTest extends AppTestBase {

	/**
	 * The null target works only because these fields are static.
	 */
	private static void setFlag(String name, Object value) throws Exception {
		Field field = ShakeAndVibrate.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Builds the expected wire form: CWT, the UTF-8 body length in four bytes with the lowest
	 * first, then the body. write(int) keeps only the low 8 bits, so a 48-byte body gives 48, 0,
	 * 0, 0.
	 */
	private static byte[] frame(String body) {
		byte[] text = body.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('C');
		out.write('W');
		out.write('T');
		for (int i = 0; i < 4; i++) {
			out.write(text.length >> (8 * i));
		}
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	@Test
	public void framesCarryTitleLittleEndianLengthCommandAndArguments() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ShakeAndVibrate.CmdPacket("1508", "860000000001234", "kt*yzm*860000000001234*").encode(out);
		String body = "CMD&1508&860000000001234&kt*yzm*860000000001234*";
		// ISO-8859-1 maps each byte to one character, so this compares byte for byte.
		assertEquals(new String(frame(body), StandardCharsets.ISO_8859_1), out.toString(StandardCharsets.ISO_8859_1));
		Packet reply = Packet.decode(new ByteArrayInputStream(frame("ARE&0")));
		assertEquals(ShakeAndVibrate.ConnectRes.class, reply.getClass());
		assertEquals(ShakeAndVibrate.PingReq.class, Packet.decode(new ByteArrayInputStream(frame(""))).getClass());
		Packet unknown = Packet.decode(new ByteArrayInputStream(frame("XYZ&1")));
		// Unknown commands decode to one shared instance, whatever their arguments.
		assertSame(Packet.decode(new ByteArrayInputStream(frame("XYZ&2"))), unknown);
		try {
			// A stream that ends after the title, before the length, must throw IOException.
			Packet.decode(new ByteArrayInputStream("CWT".getBytes(StandardCharsets.US_ASCII)));
			throw new AssertionError("a cut header is an error");
		} catch (IOException expected) {
		}
	}

	/**
	 * Feeds the reply in as if it had been received, then waits for the toast the screen should
	 * show.
	 */
	private void reply(String data, String toast) throws InterruptedException {
		Packet.responseData(data);
		waitForToast(toast);
		assertEquals(toast, toast());
	}

	@Test
	public void eachReplyReachesTheScreenThatAskedForIt() throws Exception {
		host.launch(intent(FindChildActivityFragmentActivity.class).putExtra("uid", TRIAL_UID));
		waitUntil(() -> map().center != null);
		// cmdint picks the screen that an ACM reply is for: 5 for the map, 4 for the interval
		// screen and 6 for binding. Each value is set just before its reply.
		setFlag("cmdint", 5);
		reply("ACM&1", "定位失败，请重试!");
		// In TLD, u is the latitude and o the longitude, as the wait on 30.5 and the check on
		// 114.3 show.
		Packet.responseData("TLD&{\"imei\":\"860000000000011\",\"lct\":{\"u\":30.5,\"o\":114.3}}");
		waitUntil(() -> map().center.latitude == 30.5);
		assertEquals(114.3, ((DotOptions) map().overlays.get(0).options).center.longitude, 1e-9);

		openWithWatch(SoswebActivitys.class);
		Packet.responseData("P_FN&[{\"imei\":\"860000000000011\",\"fns\":[{\"no\":\"4\",\"mobile\":\"13900000004\"}]}]");
		waitUntil(() -> text(R.id.num_view4).equals("13900000004"));
		reply("R_S_FN&W001", "手表未在线,未能清除!");

		openWithWatch(DeviceSetMuteTimerActivitys.class);
		// The range packs start and end as HHMM: 21000600 is 21:00 to 06:00, so end_time1 shows
		// 06:00.
		Packet.responseData("P_MUTE_RANGE&[{\"mrs\":[{\"range\":\"21000600\"}]}]");
		waitUntil(() -> text(R.id.end_time1).equals("06:00"));
		reply("R_S_MUTE_RANGE&E500", "请求失败,请重试!");

		openWithWatch(DeviceSetTimeIntervalActivitys.class);
		setFlag("cmdint", 4);
		reply("ACM&2", "手表不在线，请检测手表是否开机或者状态是否良好!");

		host.launch(intent(BindingEquipmentActivitys.class));
		setFlag("cmdint", 6);
		reply("ACM&2&1508", "手表未在线或者设备号输入有误，请检查手表和设备号是否输入正确!");
	}

	@Test
	public void anEmptyReplyEndsTheWaitOfTheScreenThatAsked() throws Exception {
		enterTrial();
		// With timeoutboo set and loveNumberboo clear, the empty frame ends the map's locate wait.
		// Later, with loveNumberboo set, it ends the family-number screen's wait instead.
		setFlag("timeoutboo", true);
		setFlag("loveNumberboo", false);
		assertEquals(ShakeAndVibrate.PingReq.class, Packet.decode(new ByteArrayInputStream(frame(""))).getClass());
		waitForToast("定位超时，请重试!");
		assertEquals("定位超时，请重试!", toast());

		openWithWatch(SoswebActivitys.class);
		setFlag("loveNumberboo", true);
		Packet.decode(new ByteArrayInputStream(frame("")));
		waitForToast("暂未获取到数据!");
		assertEquals("暂未获取到数据!", toast());
		// The waiting dialog must be closed as well as the toast shown.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefusedConnectionEndsTheLoop() throws Exception {
		// Binding port 0 and closing the socket leaves a local port with nothing listening, so the
		// connect is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Thread loop = new Thread(new ShakeAndVibrate(host.app, "127.0.0.1", closed.getLocalPort(), "", "")::loop);
		loop.start();
		// The loop must end within five seconds, or the test fails.
		loop.join(5000);
		assertTrue(!loop.isAlive());
	}
}
