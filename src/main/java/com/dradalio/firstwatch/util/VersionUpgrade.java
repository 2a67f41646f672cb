/*
 * Checks the installed app version against the latest version the server reports. It then either
 * continues to the main screen, offers an optional update or forces one. getVersion sends an
 * asynchronous GET on the client shared through FindChildMapFragment; its callback either runs
 * only the minimum-version check or passes the parsed VersionInfo to upgradeinfo, which compares
 * versions through versionKey and opens one of two dialogs or calls login. login shows a loading
 * dialog, then after a delay on mHandler, enter starts the main activity and finishes the current
 * one, so context must be an Activity whenever that path runs.
 */
package com.dradalio.firstwatch.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.EXXApplication;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.findchildutils.FindChildMapFragment;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.model.VersionInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;

public class VersionUpgrade {

	/**
	 * Read only by the decline button of showUpdateDialog: a value of 1 means declining still
	 * calls login. The one-argument constructor leaves it at 0.
	 */
	public int flag;
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * 版本信息
	 */
	public VersionInfo versionData;
	/**
	 * uid
	 */
	private String uid = "";
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public VersionUpgrade(Context context) {
		// uid stays "" with this constructor, so enter would pass an empty uid.
		this.context = context;
		mHandler = new Handler();
	}
	
	
	private Handler mHandler;
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param uid
	 * @param flag
	 */
	public VersionUpgrade(Context context, String uid,int flag) {
		this.context = context;
		this.uid = uid;
		this.flag = flag;
		// Handler() binds to the Looper of the constructing thread. The object must therefore be
		// built on a thread with a Looper, normally the main thread, for login's delayed step to
		// run there.
		mHandler = new Handler();
	}

	/**
	 * 得到本地版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {

		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Returns a name such as "1.2.3", which the comparison code splits on dots.
		return packInfo.versionName;

	}

	/**
	 * k selects the mode. With k == 1 a failed request only shows a toast, and an up-to-date
	 * version only shows the latest-version toast. With k == 2 only the minimum version is
	 * enforced. Any value other than 1 calls login when the request fails, and values other than 1
	 * and 2 also call login when no update is needed.
	 */
	public void getVersion(final int k) {
		// Without a network the only effect is a toast; no request, dialog or login follows.
		if (NetworkUtils.isNetworkAvailable(context)) {
			String url = "https://api.appserver.example/api/v2/latestversion";
			// The headers and cookie store are set on a client shared through a static field, so
			// they stay on it for later requests made with that client.
			FindChildMapFragment.client.addHeader("Source", "107");
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			FindChildMapFragment.client.get(context, url,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							versionData = JsonUtil.getAppVersion(json);
							// If parsing returns null, the callback ends with no toast and no
							// login.
							if (versionData != null) {
								// In mode 2 the only possible result is a forced update. Nothing
								// happens if minVersion is blank, if either version lacks exactly
								// three parts, or if the installed version is not older than the
								// minimum.
								if (k == 2) {
									String minVersion = versionData.minVersion;
									if (minVersion != null
											&& !(minVersion.equals(""))) {
										// 本地版本
										String version = VersionUpgrade
												.getVersionName(context);
										String[] versionArray = version
												.split("\\.");
										// 服务器min版本
										String[] minVersionArray = minVersion
												.split("\\.");
										// Example: installed "1.2.3" gives 1002003 and minimum
										// "1.3.0" gives 1003000. Since 1003000 > 1002003, the
										// forced-update dialog opens.
										if (versionArray.length == 3
												&& minVersionArray.length == 3) {
											// 进行版本强制更新
											int versionint = Integer
													.parseInt(versionKey(versionArray));
											int minVersionint = Integer
													.parseInt(versionKey(minVersionArray));
											if (minVersion != null
													&& !(minVersion
															.equals(""))
													&& minVersionint > versionint) {
												showUpdateKillDialog(context,
														versionData);
											}
										}
									}
								} else {
									upgradeinfo(context, versionData, k);
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							CommonTools.showToast(context, R.string.version_failed);
							// With k == 1 a failed request only shows the toast. Other modes still
							// call login so the flow continues past the check.
							if (k != 1) {
								login();
							}
						}
					});
		} else {
			CommonTools.showToast(context, R.string.useless_network);
		}
	}

	/**
	 * 返回版本信息
	 * 
	 * @param context
	 * @param versionData
	 * @param k
	 */
	private void upgradeinfo(final Context context, final VersionInfo versionData,
			int k) {
		try {
			// 本地版本
			String versionN = getVersionName(context);
			// 服务器版本
			String versionV = versionData.versionNumber;

			// versionKey needs at least three parts. A shorter string throws inside versionKey and
			// falls into the catch below, which shows the wrong-data toast.
			String[] versionNs = versionN.split("\\.");
			String[] versionVs = versionV.split("\\.");
			String curversion = versionKey(versionNs);
			String serversion = versionKey(versionVs);
			int curversionint = Integer.parseInt(curversion);
			int serversionint = Integer.parseInt(serversion);
			// An installed version equal to or newer than the server's counts as current. For
			// example, local "2.0.0" (2000000) against server "1.9.9" (1009009) takes this branch.
			if (curversionint >= serversionint) {
				if (k == 1) {
					CommonTools.showToast(context, R.string.lastest_version);
				} else {
					login();
				}

			} else {
				String minVersion = versionData.minVersion;
				// When the server sends no minimum version, the update is always optional.
				if (minVersion == null || minVersion.equals("")) {
					showUpdateDialog(context, versionData);
				} else {
					String version = getVersionName(context);
					String[] versionArray = version.split("\\.");
					String[] minVersionArray = minVersion.split("\\.");
					// Unlike the comparison above, which only needs at least three parts, here a
					// version without exactly three parts is reported as bad data instead of being
					// compared.
					if (versionArray.length == 3 && minVersionArray.length == 3) {
						// 进行版本强制更新
						int versionint = Integer.parseInt(versionKey(versionArray));
						int minVersionint = Integer.parseInt(versionKey(minVersionArray));
						if (minVersion != null && !(minVersion.equals(""))
								&& minVersionint > versionint) {
							showUpdateKillDialog(context, versionData);
						} else {
							showUpdateDialog(context, versionData);
						}
					} else {
						CommonTools.showToast(context, R.string.wrong_data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonTools.showToast(context, R.string.wrong_data);
		}
	}

	/** The three parts of a version, each padded to three digits, so "1.10.0" sorts above "1.9.0". */
	private static String versionKey(String[] parts) {
		// Ordering holds only while each part is 0 to 999; a part of 1000 prints four digits and
		// shifts the later slots. The nine-digit result, at most 999999999, fits in an int for the
		// callers' parseInt.
		return String.format("%03d%03d%03d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]));
	}

	/**
	 * 版本升级提示框
	 */
	public void showUpdateDialog(final Context context,
			final VersionInfo versionData) {
		CustomAlertDialog
				.getInstance()
				.createAlertDialog(
						context,
						"最新版本" + versionData.versionNumber + "特征：\n"
								+ versionData.desc,
						"暂不升级",
						"现在升级",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The decline button cancels the dialog itself, and with flag 1 it
								// then continues to login.
								CustomAlertDialog.getInstance().cancelAlertDialog();
								if (flag == 1) {
									login();
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// If versionUrl is empty, the upgrade button does nothing.
								if (!TextUtils.isEmpty(versionData.versionUrl)) {
									Intent it = new Intent(Intent.ACTION_VIEW,
											Uri.parse(versionData.versionUrl));
									context.startActivity(it);
								}
							}
						}).show();
	}

	/**
	 * 版本升级强制提示框
	 */
	private void showUpdateKillDialog(final Context context,
			final VersionInfo versionData) {
		UpdateAlertDialog
				.getInstance()
				.createAlertUpDateDialog(
						context,
						"最新版本" + versionData.versionNumber + "特征：\n"
								+ versionData.desc, "马上升级",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Offline, this button only shows a toast and the app keeps
									// running.
									if (NetworkUtils.isNetworkAvailable(context)) {
										NotificationManager mgr = (NotificationManager) context
												.getSystemService(Context.NOTIFICATION_SERVICE);
										// Cleanup runs before the exit: notifications are cleared,
										// the auto-login value is stored as 0, and the message
										// service is stopped.
										mgr.cancelAll();
										UserPreference.getInstance(context)
												.storeAutoLogin(0);
										context.stopService(EXXApplication
												.getInstance().getMsgService());
										if (!TextUtils
												.isEmpty(versionData.versionUrl)) {
											Intent it = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(versionData.versionUrl));
											// The view intent is started before the process is
											// killed, so the link is handed on first.
											context.startActivity(it);
										}
										// The cast requires context to be an Activity. Otherwise
										// the ClassCastException is caught below, after the
										// earlier cleanup steps have already run.
										AppManager
												.getInstance()
												.AppExit(
														((Activity) context)
																.getApplication());
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									} else {
										CommonTools
												.showToast(
														context,
														R.string.useless_network);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).show();
	}
	
	
	public void login() {
		DialogManager.getInstance().createLoadingDialog(context, "正在登录中...")
				.show();
		// The loading dialog stays up for 1500 ms. Then it is cancelled and enter runs on
		// mHandler's thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().cancelDialog();
				enter();
			}
		}, 1500);
	}

	private void enter() {
		Intent intent = new Intent(context,
				FindChildActivityFragmentActivity.class);
		// uid comes from the three-argument constructor, or is "" otherwise.
		intent.putExtra("uid", uid);
		context.startActivity(intent);
		// Finishing the caller takes it off the back stack. context must be an Activity here, or
		// the cast throws.
		Activity activity = (Activity) context;
		activity.finish();
	}
}
