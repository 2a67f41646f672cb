/*
 * Keeps one TCP connection to a watch server, sends the commands the app's screens queue, and
 * passes the server's replies back to those screens. loop() connects with reconnect() and writes a
 * login frame, then reads frames on the calling thread through processPackets() and
 * Packet.decode(). Decoded replies go through responseData() to the screens. A Writer thread,
 * started by onConnected() once the server accepts the login, drains the static queue outQ through
 * sending(). sendCommand() sets static pending flags that a reply, an empty frame or a read
 * timeout clears while dismissing the progress dialog. Every frame is "CWT", a 4-byte
 * little-endian length, the command text, '&'-separated arguments and an optional payload.
 */
package com.dradalio.firstwatch.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dradalio.firstwatch.findchildutils.BindingEquipmentActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetMuteTimerActivitys;
import com.dradalio.firstwatch.findchildutils.DeviceSetTimeIntervalActivitys;
import com.dradalio.firstwatch.findchildutils.FindChildMapFragment;
import com.dradalio.firstwatch.findchildutils.SoswebActivitys;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.util.CommonTools;
import com.dradalio.firstwatch.util.UserPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShakeAndVibrate {
	/**
	 * Value in milliseconds. It is the longest time sending() waits on the queue, and pingret()
	 * waits until 1.5 times this, 15000 ms, has passed since lastReconnect.
	 */
	private static final int KEEP_ALIVE = 10000;
	/**
	 * Read timeout for the socket. Each time it expires, processPackets queues a ping; the second
	 * expiry within one call ends that call.
	 */
	private static final int SO_TIMEOUT = 30000;
	private static final int CONNECT_TIMEOUT = 120000;
	private final String host;
	private final int port;
	private volatile long lastReconnect;
	/**
	 * The socket and its output stream are static, so they are shared by every instance, and each
	 * reconnect() replaces them for all of them.
	 */
	private static volatile Socket socket;
	private static volatile OutputStream os;
	private volatile InputStream is;
	private volatile Thread writeThread;
	/**
	 * Static so that sendCommand() can queue packets without an instance. Only the Writer thread
	 * drains it. Putting NULL_PACKET into it makes sending() return false, which ends the writer.
	 */
	protected final static BlockingQueue<Packet> outQ = new LinkedBlockingQueue<Packet>();
	public final static AtomicBoolean isConnected = new AtomicBoolean(false);
	private static Context context;
	// 主机名称
	private static final String HOST = "watch-server.example";
	private static final String USER = "demo_user";
	private static final String PASS = "PASSWORD_PLACEHOLDER";
	public static Map<String, String> mblStatusMap = new HashMap<String, String>();
	/** 端口号 */
	private static final int PORT = 8080;
	// 用来提示
	private static Toast toasts = null;
	/**
	 * Holds the type of the last sendCommand() call; responseData() uses it to pick the screen
	 * that receives an "ACM" reply. The three flags below mark a request whose reply is still
	 * awaited.
	 */
	private static volatile int cmdint = 0;
	// 等待定位结果
	private static volatile boolean timeoutboo = false;
	// 查看闹钟
	private static volatile boolean muteTimerbool = false;
	// 查看亲情号码
	private static volatile boolean loveNumberboo = false;
	private static final String WATCH_MODEL = "kt01n";

	/**
	 * Set to true at construction. stop() and fatal read or connect errors clear it, and loop()
	 * exits once it is false.
	 */
	private final AtomicBoolean isRunning;

	public ShakeAndVibrate(Context paramContext, String user, String pass) {
		this(paramContext, HOST, PORT, user, pass);
	}

	/**
	 * Stores the context in a static field read by ConnectReq and toastShow, so a newer instance
	 * replaces it for all of them.
	 */
	public ShakeAndVibrate(Context paramContext, String host, int port,
			String user, String pass) {
		context = paramContext;
		this.host = host;
		this.port = port;
		this.isRunning = new AtomicBoolean(true);

		this.lastReconnect = 0;
	}

	/**
	 * Blocks the calling thread for the whole life of the connection, so it must not be called on
	 * the UI thread.
	 */
	public void loop() {
		log("ShakeAndVibrate loop start");
		try {
			// reconnect() returns 1 after a connect timeout, which repeats the attempt. It returns
			// 0 once connected and 2 when not running, and either of these ends this loop.
			int i = 1;
			while (i == 1) {
				i = reconnect();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			// A connect error other than a timeout, such as a refused connection, or a failed
			// login write ends the session.
			e1.printStackTrace();
			isRunning.set(false);
		}

		// Runs stop() once and returns. If stop() is interrupted, the loop tries again.
		while (!isRunning.get()) {
			try {
				stop();
				return;
			} catch (InterruptedException ex1) {
				continue;
			} catch (Exception ex2) {
			}
		}

		// processPackets() returns after two read timeouts or a non-I/O error, and is called again
		// for as long as isRunning is true.
		while (isRunning.get()) {
			processPackets();
		}

		log("ShakeAndVibrate loop end");
	}

	private void processPackets() {
		// Counts read timeouts in this call and is not reset by a successful read. Trace: timeout
		// gives 1, timeout gives 2, then the check 2 > 1 breaks, so about 60 s of silence ends the
		// call.
		int timeoutRetry = 0;
		while (isRunning.get()) {
			if (timeoutRetry > 1) {
				log("retry over times, reconnecting", timeoutRetry);
				break;
			}
			try {
				Packet req = null;
				try {
					Log.e("tag", "阻塞准备读服务器数据");
					// Blocks for up to SO_TIMEOUT. SocketTimeoutException is a subclass of
					// IOException, so it is caught here before the outer IOException handler would
					// end the session.
					req = Packet.decode(is);
				} catch (SocketTimeoutException e) {
					// 读超时时结束各界面的等待提示
					if (timeoutboo) {
						CommonTools.dismissProgressDialog();
						FindChildMapFragment.mapFragment.runData(
								"timeout", 1);
						timeoutboo = false;
					}
					if (muteTimerbool) {
						CommonTools.dismissProgressDialog();
						DeviceSetMuteTimerActivitys.deviceSetMuteTimerActivity
								.runData("timeout");
						muteTimerbool = false;
					}
					if (loveNumberboo) {
						CommonTools.dismissProgressDialog();
						SoswebActivitys.soswebActivityContext
								.setEditViewText("timeout");
						loveNumberboo = false;
					}
					// read timeout, send ping
					log("read packet timeout in retry #%s", timeoutRetry);
					// A ping is a header-only frame of length 0, queued for the writer.
					req = new PingReq();
					outQ.put(req);
					timeoutRetry++;
					continue;
				}

				if (req != null) {
					final Packet res = req.respond(this);

					// NULL_PACKET is compared by identity; it means the reply needs no answer
					// back.
					if (NULL_PACKET != res) {
						Log.e("tag", "添加进包队列");
						outQ.put(res);
					}
				} else {
					CommonTools.dismissProgressDialog();
				}
			} catch (InterruptedException e1) {
				// Each exit path dismisses the progress dialog so that no screen keeps waiting.
				CommonTools.dismissProgressDialog();
				this.isRunning.set(false);
				break;
			} catch (IOException e1) {
				CommonTools.dismissProgressDialog();
				isRunning.set(false);
				break;
			} catch (Exception e) {
				CommonTools.dismissProgressDialog();
				log("receiving error: %s, isRunning=%b retry", e.toString(),
						isRunning.get());

				// Any other error, for example a screen's static reference being null, is logged
				// and ends this call only; isRunning stays true.
				this.lastReconnect = System.currentTimeMillis();
				break;
			}
		}
	}

	protected void stop() throws InterruptedException {
		isRunning.set(false);
		onDisconnected();
		if (writeThread != null) {
			// Wakes the writer's poll so that sending() returns false. The writer then gets 1.5 s
			// to finish before it is interrupted.
			outQ.put(NULL_PACKET);
			writeThread.join(1500);
			if (writeThread != null) {
				writeThread.interrupt();
			}
			writeThread = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			} catch (Exception e) {
			}
			socket = null;
		}
		log("sav stopped");
	}

	/**
	 * A poll timeout returns null, which sends nothing but returns true, so the writer keeps
	 * polling. An I/O error or interrupt leaves the result false and ends the writer.
	 */
	protected boolean sending() {
		Packet p = null;
		boolean result = false;

		try {
			p = outQ.poll(KEEP_ALIVE, TimeUnit.MILLISECONDS);

			if (NULL_PACKET != p) {
				if (p == null) {
				} else {
					p.encode(os);
				}
				result = true;
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}

		return result;
	}

	private void log(String format, Object... args) {
		Log.i("tag", String.format(format, args));
	}

	/**
	 * Queued packets from the previous connection are dropped and the old writer is interrupted
	 * before a new socket is opened.
	 */
	private int reconnect() throws InterruptedException, IOException {
		log("connecting to %s:%d", this.host, this.port);
		int result = 2;
		long now = System.currentTimeMillis();
		if (this.isRunning.get()) {
			this.lastReconnect = now;
			outQ.clear();
			if (this.writeThread != null) {
				this.writeThread.interrupt();
				this.writeThread = null;
			}

			log("reconnect()+准备连接new Socket();");
			this.socket = new Socket();
			this.socket.setSoTimeout(SO_TIMEOUT);
			result = 1;
			try {
				this.socket.connect(new InetSocketAddress(this.host, this.port),
						CONNECT_TIMEOUT);
			} catch (SocketTimeoutException e) {
				// Only a connect timeout is retried. Other connect errors propagate to loop().
				this.socket.close();
				return result;
			}
			result = 0;

			log("connected to %s:%d", this.host, this.port);

			this.is = this.socket.getInputStream();
			this.os = this.socket.getOutputStream();
			// The login frame is written directly because no writer runs yet. The writer starts
			// only after the server answers "ARE" with code "0".
			Packet p = new ConnectReq(UserPreference.getInstance(context)
					.getUid(), PASS);
			p.encode(this.os);
			this.os.flush();
		}
		return result;
	}

	/**
	 * Sleeps in 5 s steps until 15000 ms have passed since lastReconnect, then writes a ping
	 * directly to the stream. It returns 0 if the ping was written and 2 if running stopped first.
	 */
	private int pingret() throws InterruptedException, IOException {
		log("connecting to %s:%d", this.host, this.port);
		int result = 2;
		long now = System.currentTimeMillis();
		while ((this.isRunning.get())
				&& (now - this.lastReconnect < (long) (KEEP_ALIVE * 1.5D))) {
			log("wait %ds and retry", (int) (KEEP_ALIVE * 1.5D / 1000L));
			Thread.sleep(5 * 1000);

			now = System.currentTimeMillis();
		}

		if (this.isRunning.get()) {
			this.lastReconnect = now;

			Packet p = new PingReq();
			p.encode(this.os);
			this.os.flush();
			result = 0;
		}

		return result;
	}

	public boolean isRunning() {
		return this.isRunning.get();
	}

	/**
	 * Starts a writer only if none exists, so repeated accept replies do not start a second
	 * thread.
	 */
	public void onConnected() {
		isConnected.set(true);

		if (this.writeThread == null) {
			this.writeThread = new Thread(new Writer(this));
			this.writeThread.start();
		}
	}

	public void onDisconnected() {
		isConnected.set(false);
	}

	/**
	 * outQ is a final static field that is initialised at class load, so the null check always
	 * passes.
	 */
	private static void addOutQ(Packet p) {
		if (outQ != null) {
			System.out.println("cmd=====" + p.cmd);
			Log.d("Packet", "添加进发送包队列:cmd=" + p.cmd);
			try {
				outQ.put(p);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * types 0 and 1 handle family numbers, 2 and 3 the mute range, and 4 to 6 the generic "CMD"
	 * frame. The value is also kept in cmdint to route the "ACM" reply. An unknown type sends
	 * nothing.
	 */
	public static void sendCommand(int types, String message,
			String IDENTIFIER, String imei) {
		cmdint = types;
		switch (types) {
		case 0:
			loveNumberboo = true;
			// 设置亲情号码
			SetFamliyNumbersReq setFamilyNum = new SetFamliyNumbersReq(
					IDENTIFIER, message);
			addOutQ(setFamilyNum);
			break;
		case 1:
			loveNumberboo = true;
			// 查看亲情号码
			QueryTrackerLoveNumber querylovenumber = new QueryTrackerLoveNumber(
					"", message);
			addOutQ(querylovenumber);
			break;
		// Sets no pending flag, so no timeout handling or dialog dismissal is tied to this
		// request; type 6 behaves the same way.
		case 2:// 设置闹钟
			SetMuteTimerReq muteTime = new SetMuteTimerReq(IDENTIFIER, message);
			addOutQ(muteTime);
			break;
		case 3:// 查看闹钟
			muteTimerbool = true;
			QueryMuteTimerReq queryMuteTime = new QueryMuteTimerReq("", message);
			addOutQ(queryMuteTime);
			DialogManager.getInstance().cancelDialog();
			break;
		case 4:// 设置间隔时间
			timeoutboo = true;
			CmdPacket cmdPacket = new CmdPacket(IDENTIFIER, imei, message);
			addOutQ(cmdPacket);
			break;
		case 5:
			timeoutboo = true;
			CmdPacket cmdPacketFind = new CmdPacket(IDENTIFIER, imei, message);
			addOutQ(cmdPacketFind);
			break;
		case 6:
			CmdPacket cmdPacketBind = new CmdPacket(IDENTIFIER, imei, message);
			addOutQ(cmdPacketBind);
			break;
		default:
			break;
		}
	}

	/**
	 * These helpers take one byte of an int; encode() writes byte0 first, so the length goes out
	 * little-endian.
	 */
	private static byte byte3(int n) {
		return (byte) (n >> 24);
	}

	private static byte byte2(int n) {
		return (byte) (n >> 16);
	}

	private static byte byte1(int n) {
		return (byte) (n >> 8);
	}

	private static byte byte0(int n) {
		return (byte) n;
	}

	private final static byte[] NULL_BUF = new byte[0];
	/**
	 * A sentinel with an empty command. dup() returns the same object, so identity checks against
	 * it stay valid after decode().
	 */
	private final static Packet NULL_PACKET = new Packet("") {
		@Override
		protected Packet dup() {
			return this;
		}
	};

	// 自定义发送命令
	public static class CmdPacket extends Packet {
		protected static final String CMD = "CMD";

		private String timeId;
		private String imei;
		private String message;

		public CmdPacket() {
			super(CMD);
		}

		public CmdPacket(String timeId, String imei, String message) {
			super(CMD);
			this.timeId = timeId;
			this.imei = imei;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// With timeId "t", imei "i" and message "m", the arguments are "&t&i&m".
			return String.format("&%s&%s&%s", timeId, imei, message);
		}
	}

	// 查看手表闹钟
	public static class QueryMuteTimerReq extends Packet {
		protected static final String CMD = "Q_MUTE_RANGE";

		private String timeId;
		private String message;

		public QueryMuteTimerReq() {
			super(CMD);
		}

		public QueryMuteTimerReq(String timeId, String message) {
			super(CMD);
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Only the message is encoded; the stored timeId does not reach the wire.
			return String.format("&%s", message);
		}

	}

	// 设置手表闹钟
	public static class SetMuteTimerReq extends Packet {
		protected static final String CMD = "S_MUTE_RANGE";

		private String timeId;
		private String message;

		public SetMuteTimerReq() {
			super(CMD);
		}

		public SetMuteTimerReq(String timeId, String message) {
			super(CMD);
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			// Sends both timeId and message; for "t" and "m" this gives "&t&m".
			return String.format("&%s&%s", timeId, message);
		}

	}

	// 查看手表亲情号码
	public static class QueryTrackerLoveNumber extends Packet {

		protected static final String CMD = "Q_FN";

		private String timeId;
		private String message;

		public QueryTrackerLoveNumber() {
			super(CMD);
		}

		public QueryTrackerLoveNumber(String timeId, String message) {
			super(CMD);
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s", message);
		}
	}

	// 获取校验码
	public static class GetCodersReq extends Packet {
		protected static final String CMD = "G_TRACKER_VALIDATION_CODE";

		private String timeId;
		private String message;

		public GetCodersReq() {
			super(CMD);
		}

		public GetCodersReq(String timeId, String message) {
			super(CMD);
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", timeId, message);
		}
	}

	// 设置手表亲情号码
	public static class SetFamliyNumbersReq extends Packet {
		protected static final String CMD = "S_FN";
		private String timeId;
		private String message;

		public SetFamliyNumbersReq() {
			super(CMD);
		}

		public SetFamliyNumbersReq(String timeId, String message) {
			super(CMD);
			this.timeId = timeId;
			this.message = message;
		}

		@Override
		protected Packet dup() {
			return this;
		}

		@Override
		protected String encodeArgs() {
			return String.format("&%s&%s", timeId, message);
		}
	}

	/**
	 * The command is empty, so encode() writes only the 7-byte header with length 0. decode() maps
	 * an empty frame back to this type.
	 */
	public static class PingReq extends Packet {
		protected static final String CMD = "";

		public PingReq() {
			super(CMD);
		}

		/**
		 * Returns a fresh instance so that decode()'s writes to cmd and payload do not change the
		 * prototype held in PACKET_FACTORY.
		 */
		protected Packet dup() {
			return new PingReq();
		}

	}

	public static class ConnectRes extends Packet {
		protected static final String CMD = "ARE";
		private static final int OK = 0;

		protected String code;
		protected String version;

		private String messageJson;
		private String errMessage;
		private String time;
		private String userId;
		private String token;

		public ConnectRes() {
			super(CMD);
		}

		protected Packet dup() {
			return this;
		}

		@Override
		protected void decodeArgs(String[] sa, int offset, int length) {
			int now = offset;

			// Takes the first field after "ARE". A body with no field after the command throws
			// ArrayIndexOutOfBoundsException, which the general handler in processPackets catches.
			code = sa[now++];
		}

		@Override
		public Packet respond(ShakeAndVibrate sav) {
			// Only code "0" starts the writer. Returning the base respond() result means nothing
			// is sent back.
			if ("0".equals(code)) {
				sav.onConnected();
			} else {
				sav.onDisconnected();
				Log.e("tag", "err code:" + code);
			}
			return super.respond(sav);
		}

	}

	@SuppressLint("DefaultLocale")
	public static class ConnectReq extends Packet {
		protected static final String CMD = "REQ";

		protected String user;
		protected String pass;
		protected String versionName;

		public ConnectReq() {
			super(CMD);
		}

		public ConnectReq(String user, String pass) {
			super(CMD);
			this.user = user;
			this.pass = pass;
		}

		protected Packet dup() {
			return new ConnectReq();
		}

		@Override
		protected String encodeArgs() {
			// Reads the app's version name and falls back to "1.0.1" if the package lookup fails.
			// It relies on the static context set by the constructor.
			try {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionName = "1.0.1";
			}

			// With user "u", pass "p", release "10", version "2.0" and the fixed watch model, the
			// arguments are "&1&1.0.1&u&p&Andorid 10|2.0|kt01n&zh".
			return String.format(
					"&%s&%s&%s&%s&Andorid %s|%s|%s&%s",
					// version
					"1",
					"1.0.1",
					// user
					user,
					// pass
					pass,
					// 手机系统版本
					Build.VERSION.RELEASE,
					// 应用版本名称
					versionName,
					// 手表型号
					WATCH_MODEL,
					// 手机系统的语言
					"zh");
		}
	}

	/**
	 * Maps a signed byte to 0 to 255. For example b = -44 gives -44 % 256 = -44, and adding 256
	 * gives 212, while b = 5 stays 5.
	 */
	private static int toUnsigned(byte b) {
		int i = b % 256;
		if (b < 0) {
			if (i >= -128) {
				i = i + 256;
			}
		} else {
			if (i > 127)
				i = i - 256;
		}
		return i;
	}

	/**
	 * Builds a little-endian int. Bytes 44, 1, 0, 0 give 44 + (1 << 8) = 300. A last byte of 128
	 * or more makes the result negative, and decode() rejects that.
	 */
	private static int getCount(byte x, byte y, byte z, byte a) {
		return toUnsigned(x) + (toUnsigned(y) << 8) + (toUnsigned(z) << 16)
				+ (toUnsigned(a) << 24);
	}

	public static abstract class Packet {
		protected static final String TITLE = "CWT";
		protected static final byte[] SEP = { '&' };

		protected String cmd;
		protected byte[] payload;

		protected abstract Packet dup();

		public Packet(String cmd) {
			this(cmd, NULL_BUF);
		}

		public Packet(String cmd, byte[] payload) {
			// cmd must be non-null. When no payload is given, payload is the shared empty array.
			if (null == cmd) {
				throw new NullPointerException("cmd can not be null");
			}

			this.cmd = cmd;
			this.payload = payload;
		}

		protected String encodeArgs() {
			return "";
		}

		public final void encode(OutputStream os) throws IOException {
			// Locks the stream so that a frame written directly by reconnect() or pingret() cannot
			// interleave with one from the writer.
			synchronized (os) {
				os.write(TITLE.getBytes());

				String args = encodeArgs();
				// cmd.length() counts characters, which equals the written bytes for the ASCII
				// command names here. Example: "Q_MUTE_RANGE" (12) plus args "&1" (2) gives a
				// count of 14.
				int count = args.getBytes().length + cmd.length() + payload.length;

				os.write(byte0(count));
				os.write(byte1(count));
				os.write(byte2(count));
				os.write(byte3(count));

				// Pings have an empty command, so only the header goes out.
				if (!"".equals(cmd)) {
					os.write(cmd.getBytes());
				}
				Log.i("tag", "发送的命令："
						+ TITLE
						+ byte0(count)
						+ byte1(count)
						+ byte2(count)
						+ byte3(count)
						+ cmd
						+ args
						+ (payload.length == 0 ? "" : (payload.length + "个语音字节")));
				if (args != null && !"".equals(args)) {
					os.write(args.getBytes());
				}
				if (payload.length > 0) {
					os.write(payload);
				}
			}
			os.flush();
		}

		protected void decodeArgs(String[] sa, int offset, int length) {
		}

		public static final Packet decode(InputStream is) throws IOException {
			if (null == is) {
				throw new NullPointerException("InputStream can not be null");
			}
			int value = 0;
			byte[] buf = new byte[7];
			int len = 0;
			boolean ok = false;

			// Reads the 7 header bytes one at a time: 3 title bytes and 4 length bytes. The title
			// bytes are not checked.
			while (-1 != (value = is.read())) {
				if (len == 6) {
					buf[len++] = (byte) value;
					ok = true;
					break;
				} else {
					buf[len++] = (byte) value;
				}
			}

			// The stream ended before 7 bytes arrived, so the peer has closed; processPackets
			// treats this as fatal.
			if (!ok) {
				throw new IOException("header too long or reset by peer, length="
						+ len);
			}
			// 头部CWT之后的字节为长度
			int count = getCount(buf[3], buf[4], buf[5], buf[6]);
			// 收到空包时结束等待提示
			if (timeoutboo) {
				// An empty frame ends every wait still pending. The map screen gets "timeout" with
				// mode 1, and the family-number screen gets empty text.
				if (count == 0) {
					CommonTools.dismissProgressDialog();
					// 表示超时了
					FindChildMapFragment.mapFragment.runData("timeout", 1);
					timeoutboo = false;
				}
			}
			if (muteTimerbool) {
				if (count == 0) {
					CommonTools.dismissProgressDialog();
					muteTimerbool = false;
				}
			}
			if (loveNumberboo) {
				if (count == 0) {
					CommonTools.dismissProgressDialog();
					SoswebActivitys.soswebActivityContext.setEditViewText("");
					loveNumberboo = false;
				}
			}
			Log.i("tag", "收到命令头" + new String(buf, 0, len));
			Log.i("tag", "命令的长度：" + count);

			final Packet p;

			if (count < 0) {
				throw new IOException("invalid packet length=" + count);
			}

			// An empty frame decodes as a ping.
			if (count == 0) {
				p = new PingReq();
			} else {
				// 按实际收到的数据增长缓冲区
				byte[] chunk = new byte[Math.min(count, 8192)];
				// Reads the body in chunks of at most 8192 bytes. An early end of stream stops the
				// loop, so fewer than count bytes may be read.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
				int read = 0;
				while (read < count) {
					int n = is.read(chunk, 0, Math.min(chunk.length, count - read));
					if (-1 == n) {
						break;
					} else {
						bos.write(chunk, 0, n);
						read += n;
					}
				}
				byte[] temp = bos.toByteArray();
				// 所有字节读取完毕后
				String cm = new String(temp, 0, read);
				// 接收的参数解析
				responseData(cm);
				// The body is split on '&'; field 0 is the command name and the rest are its
				// arguments.
				String[] sa = cm.split("[&]");
				// responseData() has already run, so any reply other than "R_Q_MUTE_RANGE" ends a
				// pending mute query.
				if (muteTimerbool && (!sa[0].equals("R_Q_MUTE_RANGE"))) {
					CommonTools.dismissProgressDialog();
					muteTimerbool = false;
				}
				// Any command other than "ACM", including "TLD", ends a pending location or
				// interval request with a timeout signal to the map screen.
				if (timeoutboo && (!sa[0].equals("ACM"))) {
					CommonTools.dismissProgressDialog();
					FindChildMapFragment.mapFragment.runData("timeout", 1);
					timeoutboo = false;
				}
				Log.e("tag", "命令的文本：" + cm);
				// Unknown commands yield NULL_PACKET, for which processPackets sends nothing back.
				Packet prototype = PACKET_FACTORY.get(sa[0]);
				p = prototype != null ? prototype.dup() : null;

				if (p != null) {
					p.cmd = sa[0];
					p.decodeArgs(sa, 1, sa.length);
					// The payload is the raw bytes after "SAU&a&b&". For example "SAU&12&ab&..."
					// gives an offset of 3 + 2 + 2 + 3 = 10.
					if (p.cmd.equals("SAU")) {
						int rate = (sa[0] + sa[1] + sa[2]).length() + 3;
						byte[] temps = new byte[temp.length - rate];
						System.arraycopy(temp, rate, temps, 0, temps.length);
						p.payload = temps;
					} else {
						p.payload = new byte[0];
					}
				} else {
					return NULL_PACKET;
				}
			}

			return p;
		}

		/**
		 * The default reply is NULL_PACKET, meaning nothing is queued.
		 */
		public Packet respond(ShakeAndVibrate sav) {
			return NULL_PACKET;
		}

		/**
		 * Routes a reply by its command name to the screen that waits for it. An empty or missing
		 * first argument is ignored, and "TLD" location pushes go to the map screen with mode 2.
		 */
		public static void responseData(String data) {
			String[] sa = data.split("[&]");
			if (sa[0].equals("R_S_FN")) {
				// 手机APP设置亲情号码返回的信息
				if ((sa.length > 1) && (!sa[1].equals("")))
					SoswebActivitys.soswebActivityContext.setEditViewText(sa[1]);
			} else if (sa[0].equals("P_FN")) {
				// 查看亲情号码返回的信息
				loveNumberboo = false;
				if ((sa.length > 1) && (!sa[1].equals("")))
					SoswebActivitys.soswebActivityContext.setEditViewText(sa[1]);
			} else if (sa[0].equals("R_S_MUTE_RANGE")) {
				// 设置静音
				muteTimerbool = false;
				if ((sa.length > 1) && (!sa[1].equals("")))
					DeviceSetMuteTimerActivitys.deviceSetMuteTimerActivity
							.runData(sa[1]);
			} else if (sa[0].equals("P_MUTE_RANGE")) {
				// 查看闹钟
				if ((sa.length > 1) && (!sa[1].equals("")))
					DeviceSetMuteTimerActivitys.deviceSetMuteTimerActivity
							.runData(sa[1]);
			} else if (sa[0].equals("ACM")) {
				// 设置间隔时间，通用的command
				timeoutboo = false;
				if ((sa.length > 1) && (!sa[1].equals(""))) {
					// cmdint picks the target screen: 4 is the interval screen, 5 the map with
					// mode 0, and 6 the binding screen. Type 6 needs a second argument in sa[2].
					if (cmdint == 4) {
						DeviceSetTimeIntervalActivitys.deviceSetTimeIntervalActivity
								.runData(sa[1]);
					} else if (cmdint == 5) {
						// 查找孩子位置
						FindChildMapFragment.mapFragment.runData(sa[1], 0);
					} else if (cmdint == 6) {
						// 绑定手表
						BindingEquipmentActivitys.bindActivity.runData(sa[1],
								sa[2]);
					}
				}
			} else if (sa[0].equals("TLD")) {
				// 定位信息通用命令
				if ((sa.length > 1) && (!sa[1].equals("")))
					FindChildMapFragment.mapFragment.runData(sa[1], 2);
			}
		}

		/**
		 * Reuses one Toast and replaces its text, so repeated messages update the visible toast
		 * instead of stacking.
		 */
		public static void toastShow(String str) {
			if (toasts == null) {
				toasts = Toast.makeText(context, str, Toast.LENGTH_SHORT);
			} else {
				toasts.setText(str);
			}
			toasts.show();
		}
	}

	/**
	 * Maps a command name to a prototype that decode() copies through dup(). Only the login reply
	 * and the empty ping command are registered.
	 */
	private final static Map<String, Packet> PACKET_FACTORY = new TreeMap<String, Packet>();

	static {
		PACKET_FACTORY.put(ConnectRes.CMD, new ConnectRes());
		PACKET_FACTORY.put(PingReq.CMD, new PingReq());
	}

	private static final class Writer implements Runnable {
		private final ShakeAndVibrate sav;

		public Writer(ShakeAndVibrate sav) {
			this.sav = sav;
		}

		@Override
		public void run() {
			// Runs until sending() returns false, which happens on the NULL_PACKET sentinel, a
			// write error or an interrupt.
			while (sav.sending()) {
			}
		}
	}

}
