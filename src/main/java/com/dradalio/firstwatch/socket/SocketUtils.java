/*
 * Keeps a background socket service alive: it holds a partial wake lock, plus a Wi-Fi lock when on
 * Wi-Fi, and sets a repeating wakeup alarm aimed at SavReceiver. It also starts or restarts
 * SavService and checks network state. Both locks are created lazily, once per process, in static
 * fields that lock and unlock share. onReceive is the entry point for broadcasts: a connectivity
 * change restarts the service, and any other intent registers the alarm.
 */
package com.dradalio.firstwatch.socket;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.dradalio.firstwatch.findchildutils.FindChildMapFragment;
import com.dradalio.firstwatch.fragment.SavReceiver;
import com.dradalio.firstwatch.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketUtils {
	/**
	 * Created by getWakeLock and shared by lock and unlock; stays null until the first call that
	 * has the WAKE_LOCK permission.
	 */
	private static volatile PowerManager.WakeLock WAKE_LOCK = null;
	private static volatile WifiManager.WifiLock WIFI_LOCK = null;
	// 闹钟action
	private static final String ALARM_ACTION = "cn.stkj.friend.alarm";
	// 唤醒锁定权限
	private static final String PERMISSION_WAKE_LOCK = "android.permission.WAKE_LOCK";
	// 唤醒锁定名称
	private static final String WAKE_LOCK_NAME = "cn.stkj.friend.wake_lock";
	// WiFi锁定名称
	private static final String WIFI_LOCK_NAME = "cn.stkj.friend.wifi_lock";
	// 注册标识
	private static final AtomicBoolean isRegisterAlarm = new AtomicBoolean(false);

	// 获取唤醒锁，WiFi连接时同时获取WiFi锁
	static void lock(Context context) {
		boolean hasPermission = context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
		if (hasPermission) {
			PowerManager.WakeLock lock = getWakeLock(context.getApplicationContext());
			if (!lock.isHeld()) {
				lock.acquire();
			}
			// The Wi-Fi lock is taken only when the active network is Wi-Fi; on mobile data only
			// the CPU wake lock is held.
			if (isWifi(context)) {
				WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			}
		}
	}
	
	// 释放唤醒锁和WiFi锁
	static void unlock(Context context) {
		boolean hasPermission = context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
		if (hasPermission) {
			PowerManager.WakeLock lock = getWakeLock(context.getApplicationContext());
			if (lock.isHeld()) {
				lock.release();
			}
			WifiManager.WifiLock wifiLock = getWifiLock(context.getApplicationContext());
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}
	
	// 注册闹钟
	private static void registerAlarm(Context context) {
		if (!isRegisterAlarm.get()) {
			isRegisterAlarm.set(true);
			Intent intent = new Intent(context, SavReceiver.class);
			intent.setAction(ALARM_ACTION);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			final AlarmManager  alarm = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
			// Cancelling the matching PendingIntent (same receiver, action and request code 0)
			// first prevents a second schedule. The first alarm fires at once, then roughly every
			// fifteen minutes, and wakes the device.
			alarm.cancel(pendingIntent);
			// 每15分钟触发一次
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
		}
	}
	
	// 获取WiFi锁
	private  static final synchronized WifiManager.WifiLock getWifiLock(Context context) {
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		if (WIFI_LOCK == null)
		{
			final WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WIFI_LOCK = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_NAME);
			WIFI_LOCK.setReferenceCounted(true);
 		}
		return(WIFI_LOCK);
	}
	
	static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	// 获取唤醒锁
	private  static final synchronized PowerManager.WakeLock getWakeLock(Context context) {
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		if (WAKE_LOCK == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			WAKE_LOCK = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
			WAKE_LOCK.setReferenceCounted(true);
		}
		return(WAKE_LOCK);
	}
	
	// 存在活动网络但该网络不可用时返回true
	static boolean hasNetwork(Context context) {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && !ni.isAvailable();
	}
	/**
	 * SavService reads the "noNetwork" extra: "n" when NetworkUtils reports no network, "y"
	 * otherwise.
	 */
	public static void startSavService(Context context){
		Intent intent= new  Intent(context, SavService.class);
		if(!NetworkUtils.isNetworkAvailable(context)){
			intent.putExtra("noNetwork", "n");
		}else{
			intent.putExtra("noNetwork", "y");
		}
		System.out.println("socket-----222222222222");
		context.startService(intent);
	}
	
	public static void stopSavService(Context context){
		Intent intent= new  Intent(context, SavService.class);
		context.stopService(intent);
	}
	
	
	public static void onReceive(Context context,Intent intent){
        // A connectivity change restarts the service (stop, then start, so it picks up the new
        // "noNetwork" value), but only while FindChildMapFragment.curactivity equals
        // "FindChildMapFragment". A null intent or any other action falls to the alarm branch.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 处理网络状态改变
        	if(FindChildMapFragment.curactivity!=null){
        		if (FindChildMapFragment.curactivity.equals("FindChildMapFragment")) {
        			stopSavService(context);
        			startSavService(context);
				}
        		
        	}
        } else {
        	registerAlarm(context);
        }
	}

	// 判断Service是否运行
	public static  boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(30);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
