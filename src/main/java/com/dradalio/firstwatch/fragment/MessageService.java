/*
 * Runs a background loop that, every five minutes while auto-login and the fence alarm preference
 * are on, logs in to the tracker server and checks up to three watches against their fence
 * polygons. The chain is asynchronous: loginASX fills trackerObject1-3 from the saved watch list
 * and calls getTrackerObjectData, which reads each watch's latest position and either tests it
 * against a cached polygon in geoPoints1-3 or fetches the polygon through getAreas and tests it
 * there. Watches found outside are gathered in the shared name and outsideFence fields, one
 * notification is shown, and both fields are reset.
 */
package com.dradalio.firstwatch.fragment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.findchildutils.FindChildMapFragment;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.util.AreaLine;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.NetworkUtils;
import com.dradalio.firstwatch.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息后台Service
 */
public class MessageService extends Service {
	/**
	 * Set in onCreate and used as the Context for every UserPreference lookup, including those
	 * made in the worker thread and in the HTTP callbacks.
	 */
	public static MessageService messageService = null;
	
	/**
	 * Cached fence polygon for watch slot 1, with slots 2 and 3 below working the same way;
	 * getAreas fills it, and getTrackerObjectData only fetches a polygon while its slot is still
	 * null, so once set it is reused on later passes.
	 */
	public static LatLng[] geoPoints1 = null;	//电子围栏数据1
	public static LatLng[] geoPoints2 = null;	//电子围栏数据2
	public static LatLng[] geoPoints3 = null;	//电子围栏数据3
	
	
	private Intent msgIntent = null;
	private PendingIntent msgPendingintent = null;
	private Notification msgNotification = null;
	private Notification msgNotificationMapWeilan = null;	//围栏
	private Notification msgNotificationMapBiaoDai = null;	//脱落
	private NotificationManager msgNotificationManager = null;
	private int msgNotificationid = 1000;
	/**
	 * Fixed ids, one per alert kind, so a new fence alert replaces the previous fence alert in the
	 * status bar, and the same holds for detachment alerts.
	 */
	private int msgNotificationidWeiLan = 998; //围栏
	private int msgNotificationidBiaoDai = 997; //脱落

	protected String templemsgXml = "";
	protected boolean isNewMsg = false;

	private boolean isContain = false;

	private boolean disflag = false;
	private String uid = "";

	CSBService csbService = new CSBService();

	/**
	 * Watch slots filled from the saved IMEI string after each successful login; slots beyond the
	 * number of saved entries keep whatever values they held before.
	 */
	public TrackerObjectEntity trackerObject1 = new TrackerObjectEntity();
	public TrackerObjectEntity trackerObject2 = new TrackerObjectEntity();
	public TrackerObjectEntity trackerObject3 = new TrackerObjectEntity();

	/**
	 * name collects the comma-joined names of watches found outside a fence, and outsideFence
	 * becomes -1 when any is; both go back to empty and 0 right after a notification is shown.
	 */
	public String name = "";
	public int outsideFence = 0;

	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;
	private Thread newThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		messageService = this;
		// The loop sleeps first, so the first check runs five minutes after creation; onDestroy
		// interrupts it, and the InterruptedException from sleep ends the thread.
		newThread = new Thread() {
			@Override
			public void run() {

				while (true) {
					try {
						sleep(5 * 60 * 1000); // 5分钟一次

						// Both the auto-login value of 1 and the fence alarm switch must hold,
						// otherwise this pass does nothing and the loop sleeps again.
						if (UserPreference.getInstance(messageService).getAutoLogin() == 1) { // 后台登陆
							if(UserPreference.getInstance(messageService).getFenceAlarm()){
								//登录.用来刷新服务器端session.
								loginASX(1);
							}
								
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		newThread.start();
		msgNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d("MessageService", "MessageService msg onDestroy");
		// Without this interrupt the loop thread would keep running after the service stops.
		newThread.interrupt();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("MessageService", "MessageService msg onStart");
		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 显示电子围栏通知消息
	 * typ 1：围栏，其它：脱落
	 */
	public void showNotificationMap(int typ,String name) {
		// Each kind gets a new Notification with auto-cancel, the app icon and the sound or
		// vibration chosen by setAlarmParams; typ 1 means the child left the fence, and any other
		// value means the watch came off.
		if(typ == 1){
			msgNotificationMapWeilan = new Notification();
			msgNotificationMapWeilan.flags |= Notification.FLAG_AUTO_CANCEL;
			msgNotificationMapWeilan.icon = R.drawable.icont;
			msgNotificationMapWeilan.tickerText = "你有新消息";
			setAlarmParams(msgNotificationMapWeilan);
		}
		else{
			msgNotificationMapBiaoDai = new Notification();
			msgNotificationMapBiaoDai.flags |= Notification.FLAG_AUTO_CANCEL;
			msgNotificationMapBiaoDai.icon = R.drawable.icont;
			msgNotificationMapBiaoDai.tickerText = "你有新消息";
			setAlarmParams(msgNotificationMapBiaoDai);
		}
		
  
		msgIntent = new Intent(this, FindChildActivityFragmentActivity.class);
		// Request code 0 with no flags, so every alert uses the same PendingIntent, which opens
		// FindChildActivityFragmentActivity.
		msgPendingintent = PendingIntent.getActivity(this, 0, msgIntent, 0);
		if(typ == 1){
			msgNotificationMapWeilan.setLatestEventInfo(this,"消息通知", "你的孩子"+"\""+name+"\""+"已经离开电子围栏区域!",msgPendingintent);
		}
		else{
			// With a null or empty name the message falls back to a generic "your watch" text.
			if(name !=null && !"".equals(name)){
				msgNotificationMapBiaoDai.setLatestEventInfo(this,"消息通知", name+"的手表已经处于脱落状态!",msgPendingintent);
			}
			else{
				msgNotificationMapBiaoDai.setLatestEventInfo(this,"消息通知", "您的手表已经处于脱落状态!",msgPendingintent);
			}
			
		}
		
		if(typ == 1){
			msgNotificationManager.notify(msgNotificationidWeiLan, msgNotificationMapWeilan);
		}
		else{
			msgNotificationManager.notify(msgNotificationidBiaoDai, msgNotificationMapBiaoDai);
		}
		

	}
	// 通知栏声音设置
	private void setAlarmParams(Notification notification) {
		// The audio preference is a numeric string: 0 silent, 1 vibrate only, 2 sound only, 3
		// both; a null or empty value leaves the notification unchanged, and a non-numeric value
		// makes parseInt throw NumberFormatException.
		String ifvoice = UserPreference.getInstance(messageService).getAudio();
		if (ifvoice != null && !ifvoice.equals("")) {
			int audioMode = Integer.parseInt(ifvoice);
			switch (audioMode) {
			case 0:
				notification.sound = null;
				notification.vibrate = null;
				break;
			case 1:
				notification.sound = null;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				break;
			case 2:
				// Plain assignment here replaces any other default bits with sound alone, unlike
				// the |= used in cases 1 and 3.
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.vibrate = null;
				break;
			case 3:
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;

				break;
			// Any other number leaves the notification as built.
			default:
				break;
			}
		}
	}

	// type 1 刷新session (定时器调用) 2:电子围栏
	private void loginASX(final int source) {
		// With no network no request is sent, so this pass is skipped until the next timer tick.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				String url = "https://tracker.example/tracker-site/api/authentication";

				// 存储Cookie信息
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						this);
				FindChildMapFragment.client.setCookieStore(myCookieStore);// 每次请求时都会取出Cookie信息每次响应时都会存储Cookie信息

				FindChildMapFragment.client.addHeader("connection", "keep-alive");
				FindChildMapFragment.client.addHeader("Accept", "application/json"); // 返回json

				RequestParams params = new RequestParams();
				// Logs in with the saved uid as loginName; the session cookie is kept in the
				// persistent cookie store set above, which the later requests reuse.
				params.put("loginName", UserPreference.getInstance(messageService).getUid());
				params.put("password", "PASSWORD_PLACEHOLDER");

				FindChildMapFragment.client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);

						// Only a result of "0" goes on; for source 1 it reloads the watch slots
						// and starts the position check, while source 2, the re-login from
						// getAreas, stops after logging in.
						String ret = csbService.getASXId(json);
						if (ret.equals("0")) {
							if (source == 1) {

								String imeiNames = UserPreference
										.getInstance(messageService)
										.getImeiString();

								if (imeiNames != null && !imeiNames.equals("")) {
									// Entries are split by ';', each being "imei,name" with an
									// optional third field for areasId, e.g. "A,Tom;B,Amy,7" gives
									// slot 1 areasId "" and slot 2 areasId "7"; each entry needs
									// at least two fields for objArray[1], and entries past the
									// third are ignored.
									String imeiArray[] = imeiNames.split(";");
									for (int i = 0; i < imeiArray.length; i++) {
										String objArray[] = imeiArray[i]
												.split(",");
										int len = objArray.length;
										if (i == 0) {
											trackerObject1.imei = objArray[0];
											trackerObject1.name = objArray[1];
											if (len < 3) {
												trackerObject1.areasId = "";
											} else {
												trackerObject1.areasId = objArray[2];
											}

										}

										else if (i == 1) {
											trackerObject2.imei = objArray[0];
											trackerObject2.name = objArray[1];
											if (len < 3) {
												trackerObject2.areasId = "";
											} else {
												trackerObject2.areasId = objArray[2];
											}
										}

										else if (i == 2) {
											trackerObject3.imei = objArray[0];
											trackerObject3.name = objArray[1];
											if (len < 3) {
												trackerObject3.areasId = "";
											} else {
												trackerObject3.areasId = objArray[2];
											}
										}										
										
									}
								}
								// 获取手表最新数据
								getTrackerObjectData(trackerObject1.imei,
										trackerObject2.imei, trackerObject3.imei);
							}

						} else if (ret.equals("100001")) {

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

						super.onFailure(error, content);
					}
				});
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}
	
	
	// 查询所有手表，获取最新数据（电子围栏）
	private void getTrackerObjectData(final String imei1, final String imei2, final String imei3) {
		// Fetches the latest data for every watch on the account and picks out each slot's "lct"
		// object by IMEI; a slot whose IMEI is empty never matches.
		if (NetworkUtils.isNetworkAvailable(this)) {
			
			
			String url = "https://tracker.example/tracker-site/api/member/tracker/data/latest";

			// 存储Cookie信息
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);// 每次请求时都会取出Cookie信息每次响应时都会存储Cookie信息

			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json"); // 返回json

			FindChildMapFragment.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);

					try {
						JSONObject jsonObj = new JSONObject(json);
						String ret = jsonObj.getString("ret");
						if (ret != null && ret.equals("0")) {

							JSONArray jsonArray = jsonObj.getJSONArray("data");
							if (jsonArray != null && jsonArray.length() > 0) {
								JSONObject son1 = null;
								JSONObject son2 = null;
								JSONObject son3 = null;
								// The else-if chain checks each entry against slot 1, then 2, then
								// 3, so an entry goes to at most one slot, and a later entry with
								// the same IMEI overwrites an earlier one.
								for (int j = 0; j < jsonArray.length(); j++) {
									// 手表1
									if (jsonArray.getJSONObject(j).get("imei").equals(imei1) && !imei1.equals("")) {
										son1 = jsonArray.getJSONObject(j).getJSONObject("lct");
									}
									// 手表2
									else if (jsonArray.getJSONObject(j).get("imei").equals(imei2) && !imei2.equals("")) {
										son2 = jsonArray.getJSONObject(j).getJSONObject("lct");
									}
									// 手表3
									else if (jsonArray.getJSONObject(j).get("imei").equals(imei3) && !imei3.equals("")) {
										son3 = jsonArray.getJSONObject(j).getJSONObject("lct");
									}
								}
								if (son1 != null && 
										UserPreference.getInstance(messageService).getFenceAlarmOne()) {			
									// Field "u" is passed to LatLng as latitude and "o" as
									// longitude.
									LatLng geoPoint1 = new LatLng(
											son1.getDouble("u"),
											son1.getDouble("o"));
									
									// With a cached polygon the check runs now; otherwise getAreas
									// fetches the polygon for this slot's areasId and does the
									// check in its own callback, which notifies on its own.
									if(geoPoints1 != null){
										int a = fenceJudge(geoPoint1, geoPoints1);
										System.out.println("a=========="+a); 
										// A result of -1 from fenceJudge is treated as outside the
										// fence.
										if (a == -1) {
											outsideFence = -1;
											if(name.equals("")){
												name = trackerObject1.name;
											}
											else{
												// Names are comma-joined so one notification can
												// list several watches, e.g. "Tom" then "Tom,Amy".
												name = name+","+trackerObject1.name;
											}
										}
									}
									else{
										if(UserPreference.getInstance(messageService).getFenceAlarmOne()){
											getAreas(geoPoint1, trackerObject1.areasId,trackerObject1.name,1);
										}
									}
								}

								if (son2 != null && 
										UserPreference.getInstance(messageService).getFenceAlarmTwo()) {								
									LatLng geoPoint2 = new LatLng(
											son2.getDouble("u"),
											son2.getDouble("o"));
									
									if(geoPoints2 != null){
										if (fenceJudge(geoPoint2, geoPoints2) == -1) {
											outsideFence = -1;
											if(name.equals("")){
												name = trackerObject2.name;
											}
											else{
												name = name+","+trackerObject2.name;
											}
										}
									}
									else{
										if(UserPreference.getInstance(messageService).getFenceAlarmTwo()){
											getAreas(geoPoint2, trackerObject2.areasId,trackerObject2.name,2);
										}
									}
								}
								

								if (son3 != null && 
										UserPreference.getInstance(messageService).getFenceAlarmThree()) {								
									LatLng geoPoint3 = new LatLng(
											son3.getDouble("u"),
											son3.getDouble("o"));
									if(geoPoints3 != null){
										if (fenceJudge(geoPoint3, geoPoints3) == -1) {
											outsideFence = -1;
											if(name.equals("")){
												name = trackerObject3.name;
											}
											else{
												name = name+","+trackerObject3.name;
											}
										}
									}
									else{
										if(UserPreference.getInstance(messageService).getFenceAlarmThree()){
											getAreas(geoPoint3, trackerObject3.areasId,trackerObject3.name,3);
										}
									}
								}
								
								// One notification covers every watch found outside a cached
								// polygon in this pass; the reset keeps the next pass from
								// repeating these names.
								if (outsideFence == -1 ) {							
									showNotificationMap(1,name);
									outsideFence = 0;
									name="";
								}
								

							}

						} else if (ret != null && ret.equals("100401")) {
							// On ret code 100401 the service logs in again with source 1, which
							// restarts the whole check after login.
							loginASX(1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {

					super.onFailure(error, content);
				}
			});
		}

	}
	
	
	
	// 获取电子围栏区域并判断位置
	private void getAreas(final LatLng geopoint, String  areasId,final String childname,final int fenceIndex) {
		// Downloads the fence for areasId, turns the first geometry's coordinate pairs into a
		// polygon, caches it in the slot given by fenceIndex (1 to 3), then tests geopoint against
		// it.
		if (NetworkUtils.isNetworkAvailable(this)) {

			String url = "https://tracker.example/tracker-site/api/member/alert_area/"+areasId;

			// 存储Cookie信息
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);// 每次请求时都会取出Cookie信息每次响应时都会存储Cookie信息

			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json"); // 返回json

			 
			FindChildMapFragment.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);

					try {
						JSONObject jsonObj = new JSONObject(json);
						String ret = jsonObj.getString("ret");
						if (ret.equals("0")) {
							JSONObject jsonObjectData = jsonObj
									.getJSONObject("data");
							if (jsonObjectData != null) {
								JSONArray jSONArrayGeometries = jsonObjectData
										.getJSONArray("geometries");
								if (jSONArrayGeometries != null
										&& jSONArrayGeometries.length() > 0) {
									JSONObject jSONObjectGeometries = jSONArrayGeometries
											.getJSONObject(0);
									if (jSONObjectGeometries != null) {
										JSONArray jSONArraycoordinates = jSONObjectGeometries
												.getJSONArray("coordinates");
										if (jSONArraycoordinates != null
												&& jSONArraycoordinates.length() > 0) {

											LatLng[] gpoint = new LatLng[jSONArraycoordinates
													.length()];
											for (int i = 0; i < jSONArraycoordinates
													.length(); i++) {
												JSONArray coordinates = jSONArraycoordinates
														.getJSONArray(i);
												// The first value of each pair goes to LatLng as
												// latitude and the second as longitude, e.g. [31.2,
												// 121.5] becomes LatLng(31.2, 121.5).
												double x = coordinates
														.getDouble(0);
												double y = coordinates
														.getDouble(1);
												LatLng geoPoint = new LatLng(x,
														y);
												gpoint[i] = geoPoint;
											}
											// A fenceIndex outside 1 to 3 caches nothing, but the
											// point is still tested.
											if(fenceIndex == 1){
												geoPoints1 = gpoint; //电子围栏区域
											}
											else if(fenceIndex == 2){
												geoPoints2 = gpoint; //电子围栏区域
											}
											else if(fenceIndex == 3){
												geoPoints3 = gpoint; //电子围栏区域
											}
											
											
											// 判断
											int a = fenceJudge(geopoint, gpoint);
											if (a == -1) {
												outsideFence = -1;

												if(name.equals("")){
													name = childname;
												}
												else{
													name = name+","+childname;
												}
												
											}
											// Each fetched fence notifies on its own, so two
											// watches without cached polygons can raise two fence
											// alerts, the second replacing the first under the
											// same id.
											if (outsideFence == -1) {
												showNotificationMap(1, name);
												outsideFence = 0;
												name = "";
											}

										}

									}
								}
							}

						} else if (ret != null && ret.equals("100401")) {
						
							// Source 2 only logs in again; the check resumes on a later timer
							// pass.
							loginASX(2); //刷新session
							
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);				
				}
			});
		}

	}
	
	
	// 电子围栏判断位置所在区域
	private int fenceJudge(LatLng pos, LatLng[] posArray) {
		// Delegates to AreaLine.isPointInPolygon; callers treat -1 as outside.
		return AreaLine.isPointInPolygon(pos, posArray);
	}
	
	
	

}
