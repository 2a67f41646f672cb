/*
 * Android service that keeps a ShakeAndVibrate listener running on an AsyncTask and reacts to
 * network changes sent as a noNetwork intent extra. createTask builds the listener and its task
 * only when no task exists. onStartCommand starts that task, then on "n" stops and drops both
 * objects, or on "y" signals a reconnect. onDestroy cancels the task and stops the listener, and
 * nulling both fields lets a later start build fresh ones.
 */
package com.dradalio.firstwatch.socket;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

/**
 * 监听服务端的指令；
 *
 */
public class SavService extends Service {

	private SavTask task;
	private ShakeAndVibrate sav;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand (Intent intent, int flags, int startId) {
		System.out.println("hhhhhhhhhh");
		createTask();
		//开始接收信息
		if (task != null && task.getStatus() != AsyncTask.Status.RUNNING) {
			SocketUtils.lock(SavService.this);
			task.execute();
		}
		if (sav != null && intent != null
				&& intent.hasExtra("noNetwork") && sav.isRunning()) {
			if ("n".equals(intent.getStringExtra("noNetwork"))) {
				sav.onDisconnected();
				try {
					Log.e("stopNetwork", "stopnetwork");
					sav.stop();
					sav = null;
				} catch (InterruptedException e) {
				}
				if (task != null) {
					task.cancel(true);
					task = null;
				}
				// Returns early so the "y" branch is skipped; START_STICKY asks the system to
				// restart the service after it is killed.
				return START_STICKY;
			} else if ("y".equals(intent.getStringExtra("noNetwork"))
					&& ShakeAndVibrate.isConnected.get()) {
				sav.onConnected();
			}
		}
		return START_STICKY;
	}
	
	public void onCreate(){
		super.onCreate();
		//开辟子线程，监听消息
		createTask();
	}
	
	/**
	 * 创建一个开辟子线程的方法
	 */
	private void createTask(){
		final String user = "user";
		Log.e("SavService_user", user);
		if (!"".equals(user) && task == null) {
			String passwd = "123456";
			sav = new ShakeAndVibrate(SavService.this, user, passwd);
			task = new SavTask(SavService.this, sav);
		}
	}
	
	
	@Override
	public void onDestroy() {
		//关闭线程
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (sav != null) {
			try {
				sav.stop();
			} catch (InterruptedException e) {
			}
			sav = null;
		}
		super.onDestroy();
	}
	
	
	
}
