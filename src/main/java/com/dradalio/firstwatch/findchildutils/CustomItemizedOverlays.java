/*
 * Plays back a tracker's location history on a Baidu map. initStart logs in and opens a start-time
 * popup, whose next button opens an end-time popup; that popup's confirm button checks the chosen
 * range and calls getTrackerHistoryData. A successful reply fills devicedatalist with {lat, lon}
 * pairs, which are then thinned. A Timer posts message 5 to handler every 500 ms, and each message
 * draws the point at the shared index count and a line from the point before it, until the list
 * runs out and stopTrajectory resets the timer state. Every dot and line is kept in OverlayList so
 * stopTrajectoryAndRefresh can wipe the map, and a 100401 reply makes loginDeviceASX(1) log in
 * again and repeat the request with the stored times.
 */
package com.dradalio.firstwatch.findchildutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.CommonTools;
import com.dradalio.firstwatch.util.NetworkUtils;
import com.dradalio.firstwatch.util.UserPreference;
import com.dradalio.firstwatch.widgettimes.ScreenInfo;
import com.dradalio.firstwatch.widgettimes.TimeWheelMain;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomItemizedOverlays {
	/**
	 * Parses the login reply into a result code in loginDeviceASX.
	 */
	CSBService csbService = new CSBService();
	private String imei = "";
	private Activity activity;
	private Context context;
	private BaiduMap mBaiduMap = null;
	private MapView mMapView;
	public Overlay overlayMark;
	private Toast toasts = null;

	private PopupWindow startPopupWindow; // 开始
	private PopupWindow endPopupWindow; // 结束
	private TimeWheelMain timeWheelMain;
	LinearLayout timePicker1;
	private String startTime = "";
	private String endTime = "";
	private Dialog dialog;
	/**
	 * Each entry is a two-element {latitude, longitude} string array; getTrackerHistoryData fills
	 * it and handler reads it at index count.
	 */
	public List<String[]> devicedatalist = new ArrayList<String[]>();
	/**
	 * Holds year, month index plus one and day index plus one from the start wheel, so they can be
	 * compared field by field with endlist.
	 */
	public List<Integer> stalist = new ArrayList<Integer>();// 保存开始时间
	public List<Integer> endlist = new ArrayList<Integer>();// 保存结束时间
	/**
	 * Every dot and line added during playback, kept so stopTrajectoryAndRefresh can remove them
	 * from the map.
	 */
	public List<Overlay> OverlayList = new ArrayList<Overlay>();
	/**
	 * Set to 1 when playback is scheduled and back to 0 by stopTrajectoryAndRefresh.
	 */
	public int timerInt = 0;

	public Timer timer;
	public TimerTask task;
	/**
	 * Index into devicedatalist of the next point handler will draw; stopTrajectory resets it to
	 * 0.
	 */
	private int count = 0;

	/**
	 * @param cont
	 *            上下文
	 * @param imei
	 *            设备ID
	 */
	public CustomItemizedOverlays(Context cont, String imei, BaiduMap mBaiduM, MapView mMap, Activity act) {
		// The start picker casts context to Activity, so the caller must pass an Activity here.
		context = cont;
		this.imei = imei;
		mBaiduMap = mBaiduM;
		mMapView = mMap;
		activity = act;
	}

	/**
	 * 初始选择时间
	 */
	public void initStart() {
		// Logs in with mode 0, which only closes the loading dialog on success; the start popup
		// opens at once without waiting for the reply.
		loginDeviceASX(0);
		starttimepickerDate();// 选择起始点时间
	}

	public void stopTrajectory() {
		if (devicedatalist.size() > 0) {
			devicedatalist.clear();
		}
		// There is no null check here, so this must only run while playback is scheduled;
		// getTrackerHistoryData checks timer first, and handler calls it only from a running
		// timer. Overlays already drawn stay on the map.
		task.cancel();
		timer.cancel();
		task = null;
		timer = null;
		count = 0;
	}

	/**
	 * 停止当前轨迹并清除地图上的轨迹覆盖物
	 */
	public void stopTrajectoryAndRefresh() {
		if (devicedatalist.size() > 0) {
			devicedatalist.clear();
		}
		// Guarded so this can be called when nothing is playing, unlike stopTrajectory.
		if(task!=null && timer!=null){
		task.cancel();
		timer.cancel();
		task = null;
		timer = null;
		}
		timerInt = 0;
		count = 0;
		// Removes each overlay from the map before dropping the references, otherwise the old
		// track would stay visible.
		if(OverlayList.size()>0){
			for (int k = 0; k < OverlayList.size(); k++) {
				Overlay ovy = OverlayList.get(k);
				ovy.remove();
			}
			OverlayList.clear();
		}
	}

	/**
	 * 登录接口
	 */
	public void loginDeviceASX(final int a) {
		// Mode a decides what a successful login does: 0 just closes the dialog, any other value
		// fetches history with the stored startTime and endTime.
		if (NetworkUtils.isNetworkAvailable(context)) {
			// 发送请求数据到服务端,实例化AsyncHttpClient
			FindChildMapFragment.client = new AsyncHttpClient();
			String url = "https://tracker.example/tracker-site/api/authentication";
			// A persistent cookie store built from the same context is also set in
			// getTrackerHistoryData, so the session cookie from this login is sent with the
			// history request.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			// 请求头部
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			RequestParams params = new RequestParams();
			// 获取本地信息
			params.put("loginName", UserPreference.getInstance(context).getUid());
			params.put("password", "PASSWORD_PLACEHOLDER");
			FindChildMapFragment.client.post(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// A code of "0" means the login worked; every other code only closes
							// the dialog.
							String str = csbService.getASXId(content);
							if (str.equals("0")) {
								if (a == 0) {
									DialogManager.getInstance()
											.cancelDialog();
								} else {
									// Retry path used after a 100401 reply: repeats the history
									// request with the times last picked in the popups.
									getTrackerHistoryData(imei, startTime,
											endTime);
								}

							} else if (str.equals("100001")) {
								DialogManager.getInstance()
										.cancelDialog();
							} else {
								DialogManager.getInstance()
										.cancelDialog();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							DialogManager.getInstance()
									.cancelDialog();
							CommonTools.showToast(context, "系统繁忙,请重试！");
						}

					});
		} else {
			DialogManager.getInstance()
					.cancelDialog();
			Toast toasts = Toast.makeText(context, "网络连接不可用!",
					Toast.LENGTH_LONG);
			toasts.show();// 显示
		}
	}

	/**
	 * 获取轨迹信息
	 * 
	 * @param fromtime
	 * @param totime
	 */
	public void getTrackerHistoryData(String imei, String fromtime,
			String totime) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// 发送请求数据到服务端,实例化AsyncHttpClient
			FindChildMapFragment.client = new AsyncHttpClient();
			// The times are put into the query string as given by the wheel, after 'T' has been
			// replaced only in the local copies used for checking.
			String url = "https://tracker.example/tracker-site/api/member/tracker/"
					+ imei + "/location?fromTime=" + fromtime + "&toTime="
					+ totime + "&ignorePage=true";
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			// 请求头部
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			System.out.println("url====" + url);

			FindChildMapFragment.client.get(url,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							System.out.println("content------==" + content);
							try {
								JSONObject jsonObj = new JSONObject(content);
								String ret = jsonObj.getString("ret");
								// ret "0" means data came back; "100401" means the session is not
								// authenticated; any other value shows a no-location toast.
								if (ret.equals("0")) {
									// Only reached after the end popup was created, since requests
									// come from its confirm button or from the login retry it
									// started.
									endPopupWindow.dismiss(); // 取得轨迹数据后，关闭结束时间弹窗
									if (timer != null) {
										// Stopping first also clears devicedatalist and resets
										// count, so new points are not appended to the previous
										// track.
										stopTrajectory(); // 停止仍在播放的上一条轨迹
									}
									JSONArray datalist = jsonObj.getJSONObject(
											"data").getJSONArray("list");
									// Walks the list from last to first, so points are stored in
									// the reverse of the server's order.
									for (int i = datalist.length() - 1; i >= 0; i--) {
										JSONObject jsonOne = datalist
												.getJSONObject(i);
										String[] strdata = new String[] {
												jsonOne.getString("lat"),
												jsonOne.getString("lon") };
										devicedatalist.add(strdata);
									}
									// At least two points are needed to draw a line; with one or
									// none, a toast says there is no track.
									if (devicedatalist.size() > 1) {
										// 对数据进行筛选
										devicedatalist = getTrajectDataArrayUpdate(devicedatalist);
										// After stopTrajectory above, timer is null here, so a
										// fresh Timer and TimerTask are built for this playback.
										if (timer == null) {
											timer = new Timer();
											task = new TimerTask() {
												@Override
												public void run() {
													Message msg = handler
															.obtainMessage();
													msg.what = 5;
													handler.sendMessage(msg);
												}
											};
											timerInt = 1;
											DialogManager.getInstance()
													.cancelDialog();
											// The first tick fires after 1000 ms and then every
											// 500 ms; with 30 points, tick 30 (at 16 s) finds the
											// list exhausted and stops.
											timer.schedule(task, 1000, 500);
										} else {
											timerInt = 1;
											DialogManager.getInstance()
													.cancelDialog();
											timer.schedule(task, 1000, 500);
										}
									} else {
										DialogManager.getInstance()
												.cancelDialog();
										toastShow("暂无轨迹数据!");
									}
								} else if (ret.equals("100401")) {
									// 访问未认证
									loginDeviceASX(1);
								} else {
									DialogManager.getInstance()
											.cancelDialog();
									toastShow("未取得位置信息!");
								}
							} catch (Exception e) {
								// Any JSON error, such as a missing "data" or "list" key, just
								// closes the dialog.
								DialogManager.getInstance()
										.cancelDialog();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							DialogManager.getInstance()
									.cancelDialog();
							CommonTools.showToast(context, "系统繁忙请稍后再试!");
						}

					});
		} else {
			DialogManager.getInstance()
					.cancelDialog();
			Toast toasts = Toast.makeText(context, "网络连接不可用!",
					Toast.LENGTH_LONG);
			toasts.show();// 显示
		}
	}

	/**
	 * 绘制线条
	 */
	public void DrawLines(LatLng pointwei, LatLng pointwei1) {
		// One converter is reused for both ends; each point is turned from GPS coordinates into
		// the map's own coordinate system before drawing.
		CoordinateConverter coordinat = new CoordinateConverter();
		coordinat.coord(pointwei);
		coordinat.from(CoordType.GPS);
		pointwei = coordinat.convert();

		coordinat.coord(pointwei1);
		coordinat.from(CoordType.GPS);
		pointwei1 = coordinat.convert();

		List<LatLng> points = new ArrayList<LatLng>();
		points.add(pointwei);
		points.add(pointwei1);

		OverlayOptions ooPolyline = new PolylineOptions().width(8).color(
				context.getResources().getColor(R.color.fuchsia))
				.points(points);
		// overlayMark always holds the last overlay added; OverlayList keeps all of them for later
		// removal.
		overlayMark = mBaiduMap.addOverlay(ooPolyline);
		// Centres the map on the newer point so the view follows the playback.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointwei1);
		mBaiduMap.setMapStatus(u);
		OverlayList.add(overlayMark);
	}

	/**
	 * 创建标记点
	 */
	public void DrawPoint(LatLng pointwei1) {
		CoordinateConverter coordinat = new CoordinateConverter();
		coordinat.coord(pointwei1);
		coordinat.from(CoordType.GPS);
		pointwei1 = coordinat.convert();

		// Colour is an ARGB int; the dot is centred on the converted point with radius 16.
		OverlayOptions ooDotOptions = new DotOptions().color(0xAAFF0000)
				.center(pointwei1).radius(16);
		overlayMark = mBaiduMap.addOverlay(ooDotOptions);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointwei1);
		mBaiduMap.setMapStatus(u);
		OverlayList.add(overlayMark);
	}

	/**
	 * 时间选择器 显示 1
	 */
	private String starttimepickerDate() {
		// The popup and its views are built once and reused on later calls.
		if (startPopupWindow == null) {
			View timepickerview = LayoutInflater.from(mMapView.getContext())
					.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(activity);
			timeWheelMain = new TimeWheelMain(timepickerview);
			timeWheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			// 时间选择器
			timeWheelMain.initDateTimePicker(year, month, day, 0, 0);
			TextView title = (TextView) timepickerview.findViewById(R.id.title);
			title.setText("开始时间");
			timePicker1 = (LinearLayout) timepickerview
					.findViewById(R.id.timePicker1);
			// Tapping the area around the wheels closes the popup.
			timePicker1.setOnClickListener(new OnClickListener() {// 空白处
						@Override
						public void onClick(View v) {
							startPopupWindow.dismiss();
						}
					});
			Button cancel = (Button) timepickerview
					.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (startPopupWindow != null) {
						startPopupWindow.dismiss();
					}
				}
			});
			Button next = (Button) timepickerview
					.findViewById(R.id.next);
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the picked start time string and its year, month and day; START_YEAR
					// turns the year wheel index into a year, and the month and day indexes get
					// one added.
					startTime = timeWheelMain.getTime();
					stalist.clear();
					stalist.add(timeWheelMain.wv_year.getCurrentItem()
							+ TimeWheelMain.START_YEAR);
					stalist.add(timeWheelMain.wv_month.getCurrentItem() + 1);
					stalist.add(timeWheelMain.wv_day.getCurrentItem() + 1);
					startPopupWindow.dismiss();
					// The end popup is opened only after the start time is stored, since its
					// checks read startTime and stalist.
					endtimepickerDate(); // 显示结束时间

				}
			});
			startPopupWindow = new PopupWindow(activity);
			// A background drawable is set so that outside touches can close the popup.
			startPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			startPopupWindow.setFocusable(true);
			startPopupWindow.setTouchable(true);
			startPopupWindow.setOutsideTouchable(true);
			// 设置PopupWindow的View
			startPopupWindow.setContentView(timepickerview);
			// 设置PopupWindow弹出窗体的宽
			startPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			// 设置PopupWindow弹出窗体的高
			startPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			startPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores full window opacity when the popup closes.
					WindowManager.LayoutParams lp = ((Activity) context)
							.getWindow().getAttributes();
					lp.alpha = 1f;
					((Activity) context).getWindow().setAttributes(lp);
				}
			});
		}
		// Shows the popup centred over the first child of the activity's content view.
		startPopupWindow.showAtLocation(
				((ViewGroup) (((Activity) context)
						.findViewById(android.R.id.content))).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		((Activity) context).getWindow().setAttributes(lp);
		startPopupWindow.update();
		// Always returns null; callers ignore the result.
		return null;
	}

	/**
	 * 时间选择器 显示 2
	 */
	private String endtimepickerDate() {
		// Built once like the start popup, but it assigns a new TimeWheelMain to the shared
		// timeWheelMain field.
		if (endPopupWindow == null) {
			View timepickerview = LayoutInflater.from(mMapView.getContext())
					.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(activity);
			timeWheelMain = new TimeWheelMain(timepickerview);
			timeWheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			timeWheelMain.initDateTimePicker(year, month, day, 0, 0);
			TextView title = (TextView) timepickerview.findViewById(R.id.title);
			timePicker1 = (LinearLayout) timepickerview.findViewById(R.id.timePicker1);
			title.setText("结束时间");
			timePicker1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					endPopupWindow.dismiss();
				}
			});
			Button cancel = (Button) timepickerview.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (endPopupWindow != null) {
						endPopupWindow.dismiss();
					}
				}
			});
			Button next = (Button) timepickerview.findViewById(R.id.next);
			next.setText("确定");
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears endlist first so it holds exactly three values for each confirm tap.
					deltime();
					endTime = timeWheelMain.getTime();
					endlist.add(timeWheelMain.wv_year.getCurrentItem()
							+ TimeWheelMain.START_YEAR);
					endlist.add(timeWheelMain.wv_month.getCurrentItem() + 1);
					endlist.add(timeWheelMain.wv_day.getCurrentItem() + 1);
					// Replaces 'T' with a space in the local copies so timeDifference can split
					// them by fixed positions.
					String st = startTime.replace('T', ' ');
					String et = endTime.replace('T', ' ');
					// Integer objects are compared both by == and equals, so the test holds
					// whenever the values match, cached or not.
					if (endlist.get(0) == stalist.get(0)
							|| endlist.get(0).equals(stalist.get(0))) {
						// Same year and a later month: only the 24-hour check in timeDifference
						// decides.
						if (endlist.get(1) > stalist.get(1)) {
							if (timeDifference(st, et)) {
								//开启对话框
								DialogManager.getInstance()
								.createLoadingDialog(context, "正在准备数据...")
								.show();
								timePicker1.setBackgroundResource(R.color.transparent); // 背景变透明
								getTrackerHistoryData(imei, startTime, endTime);
							} else {
								toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
							}
						} else if (endlist.get(1) == stalist.get(1)
								|| endlist.get(1).equals(stalist.get(1))) {
							// Same month: the end day must be at least the start day, e.g. start
							// day 10 and end day 11 passes to timeDifference, while end day 9
							// shows the error toast.
							if (endlist.get(2) >= stalist.get(2)
									|| endlist.get(2).equals(stalist.get(2))) {
								if (timeDifference(st, et)) {
									//开启对话框
									DialogManager.getInstance()
									.createLoadingDialog(context, "正在准备数据...")
									.show();
									timePicker1.setBackgroundResource(R.color.transparent); // 背景变透明
									getTrackerHistoryData(imei, startTime, endTime);
								} else {
									toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
								}
							} else {
								toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
							}

						} else {
							toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
						}
					} else if (endlist.get(0) > stalist.get(0)) {
						if (timeDifference(st, et)) {
							//开启对话框
							DialogManager.getInstance()
							.createLoadingDialog(context, "正在准备数据...")
							.show();
							timePicker1.setBackgroundResource(R.color.transparent); // 背景变透明
							getTrackerHistoryData(imei, startTime, endTime);
						} else {
							toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
						}
					} else {
						toastShow("请选择正确的时间顺序与时间差，时间差为24小时");
					}

				}
			});
			endPopupWindow = new PopupWindow(activity);
			endPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			endPopupWindow.setFocusable(true);
			endPopupWindow.setTouchable(true);
			endPopupWindow.setOutsideTouchable(true);
			endPopupWindow.setContentView(timepickerview);
			endPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			endPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			endPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = activity
							.getWindow().getAttributes();
					lp.alpha = 1f;
					activity.getWindow()
							.setAttributes(lp);

				}
			});
		}
		endPopupWindow.showAtLocation(((ViewGroup) (activity
				.findViewById(android.R.id.content))).getChildAt(0),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		activity.getWindow().setAttributes(lp);
		endPopupWindow.update();
		return null;
	}

	/*
	 * 判断时间是否满足24小时
	 */
	public boolean timeDifference(String str, String etr) {
		// Rebuilds both strings from fixed positions: year 0–3, month 5–6, day 8–9, hour 11–12,
		// minute 14–15, seconds from 17 on. Shorter input throws from substring, which this method
		// does not catch.
		String st = str.substring(0, 4) + "-" + str.substring(5, 7) + "-"
				+ str.substring(8, 10) + " " + str.substring(11, 13) + ":"
				+ str.substring(14, 16) + ":" + str.substring(17);
		String et = etr.substring(0, 4) + "-" + etr.substring(5, 7) + "-"
				+ etr.substring(8, 10) + " " + etr.substring(11, 13) + ":"
				+ etr.substring(14, 16) + ":" + etr.substring(17);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dsta;
		Date dend;
		boolean b;
		try {
			dsta = format.parse(st);
			dend = format.parse(et);
			long l = dend.getTime() - dsta.getTime();
			// Integer division drops the rest, so 24 h 30 min (88,200,000 ms) gives 24 and passes,
			// while 25 h (90,000,000 ms) gives 25 and fails.
			long hours = l / (1000 * 60 * 60); // 时difference
			// A negative difference, with the end before the start, is rejected; a parse error
			// also returns false.
			b = l >= 0 && hours <= 24;
		} catch (ParseException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/*
	 * 删除鼠标滑动时所记录的月日
	 */
	public void deltime() {
		// Called before the end fields are added so older picks do not stay in the list.
		endlist.clear();
	}

	/*
	 * 筛选轨迹数据
	 */
	public List<String[]> getTrajectDataArrayUpdate(List<String[]> datalist) {
		int size;
		List<String[]> dlist = new ArrayList<String[]>();
		size = datalist.size();
		// Up to 30 points returns the same list object; 31–100 keeps every 2nd, 101–200 every 4th,
		// and over 200 every 10th, always starting at index 0.
		if (size <= 30) {
			dlist = datalist;
		} else if (size > 30 && size <= 100) {// 30,40,50,60,70,80,90
			for (int i = 0; i < size; i += 2) {
				dlist.add(datalist.get(i));
			}
		} else if (size > 100 && size <= 200) {// 100,120,140,160,180,200
			// For example, 150 points keep indices 0, 4, …, 148, which is 38 points; 250 points in
			// the next branch keep 0, 10, …, 240, which is 25 points.
			for (int i = 0; i < size; i += 4) {
				dlist.add(datalist.get(i));
			}
		} else if (size > 200) {
			for (int i = 0; i < size; i += 10) {
				dlist.add(datalist.get(i));
			}
		}
		return dlist;
	}

	/*
	 * toast提示
	 */
	public void toastShow(String str) {
		// One Toast is reused so a new message replaces the text shown instead of queuing another
		// toast.
		if (toasts == null) {
			// 显示
			toasts = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object; timer ticks from the Timer thread are handed over here for map drawing.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				try {
					if (count < devicedatalist.size()) {
						String strdata[] = devicedatalist.get(count);
						LatLng pointwei1 = new LatLng(Double
								.parseDouble(strdata[0]), Double
								.parseDouble(strdata[1]));
						DrawPoint(pointwei1);
						// The first point has no earlier point, so only a dot is drawn for it.
						if (count >= 1) {
							String strdata1[] = devicedatalist.get(count - 1);
							LatLng pointwei2 = new LatLng(Double
									.parseDouble(strdata1[0]), Double
									.parseDouble(strdata1[1]));
							DrawLines(pointwei2, pointwei1);
						}
						count++;
					} else {
						stopTrajectory();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
