/*
 * Map screen of the selected watch. On creation it logs in over the shared HTTP client. On
 * success, loadTrackers fills the host activity's watch list, selects the first watch, refreshes
 * the right-hand menu and asks for the latest locations, and showLocation marks and centres only
 * the entry that matches the selected watch. Buttons locate the watch through a socket command,
 * draw or clear its trajectory, switch or add watches, and toggle the menu. Socket replies arrive
 * in runData, and the handler moves them to the main thread.
 */
package com.dradalio.firstwatch.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.config.Global;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.socket.SocketUtils;
import com.dradalio.firstwatch.util.AsyncHttpClientTools;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.CommonTools;
import com.dradalio.firstwatch.util.ShowPopupWindowUtils;
import com.dradalio.firstwatch.util.UserPreference;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The map: the selected watch's latest location, locating it now, its trajectory, switching and
 * adding watches, and the menu.
 */
public class FindChildMapFragment extends Fragment implements View.OnClickListener {
	/**
	 * One client is shared by every instance, and prepareClient sets its cookie store and headers
	 * again before calls, so the login cookie carries over to later requests.
	 */
	public static AsyncHttpClient client = AsyncHttpClientTools.getInstance().getAsyncHttpClient();
	/**
	 * Holds "FindChildMapFragment" while this fragment is resumed and is empty after onPause; it
	 * stays null until a view is first created.
	 */
	public static String curactivity = null;
	/**
	 * Points at the latest fragment whose view was created, which lets static callers reach
	 * runData, alarmAreaFence and cancelBinding.
	 */
	public static FindChildMapFragment mapFragment = null;
	private static final String API = "https://tracker.example/tracker-site/api/";
	private final CSBService csbService = new CSBService();
	/**
	 * Bound to the main looper, so runData can be called from any thread and still touch views and
	 * toasts.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The dot drawn for the selected watch; it is removed before a new one is added, so the map
	 * holds at most one.
	 */
	private Overlay childMark;
	/**
	 * The trajectory being shown, kept so it can be stopped before a new one starts or when the
	 * user clears it.
	 */
	private CustomItemizedOverlays trajectory;
	/**
	 * The popup opened most recently; the item listeners dismiss whichever popup this field holds
	 * when they run.
	 */
	private ShowPopupWindowUtils popup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.findchild_map, container, false);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		view.findViewById(R.id.locate_btn).setOnClickListener(this);
		view.findViewById(R.id.trajectory_btn).setOnClickListener(this);
		view.findViewById(R.id.children_btn).setOnClickListener(this);
		view.findViewById(R.id.menu_btn).setOnClickListener(this);
		mapFragment = this;
		curactivity = "FindChildMapFragment";
		// login() is asynchronous, so the view is returned before the watch list arrives.
		SocketUtils.startSavService(getActivity());
		login();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		curactivity = "FindChildMapFragment";
		// The flag is reset before reloading, so one binding causes exactly one reload.
		if (Global.watchBound) {
			Global.watchBound = false;
			loadTrackers();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so that code checking curactivity sees the map is no longer in front.
		curactivity = "";
	}

	private FindChildActivityFragmentActivity host() {
		return (FindChildActivityFragmentActivity) getActivity();
	}

	private TrackerObjectEntity selected() {
		// childId is 1-based: childId 2 returns trackerList.get(1), and 0 means no watch, which
		// gives null.
		return host().childId == 0 ? null : host().trackerList.get(host().childId - 1);
	}

	private void prepareClient() {
		// A PersistentCookieStore keeps the session cookie the login sets, for the requests that
		// follow.
		client.setCookieStore(new PersistentCookieStore(getActivity()));
		client.addHeader("connection", "keep-alive");
		client.addHeader("Accept", "application/json");
	}

	private void toast(String text) {
		// Response callbacks can run after the fragment is detached, when getActivity() is null
		// and no toast can be built.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	private void login() {
		if (getActivity() == null) {
			return;
		}
		prepareClient();
		RequestParams params = new RequestParams();
		// The stored uid serves as the login name.
		params.put("loginName", UserPreference.getInstance(getActivity()).getUid());
		params.put("password", "PASSWORD_PLACEHOLDER");
		client.post(API + "authentication", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Only ret "0" counts as success; a reply that is not JSON makes getASXId return
				// "", which fails here.
				if (csbService.getASXId(content).equals("0")) {
					loadTrackers();
				} else {
					toast("登录失败!");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("系统繁忙,请重试！");
			}
		});
	}

	/** Loads the watch list, selects the first watch and shows it in the menu and on the map. */
	private void loadTrackers() {
		prepareClient();
		client.get(API + "member/tracker", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String ret = csbService.getASXId(content);
				if (getActivity() == null) {
					return;
				} else if (ret.equals("100401")) {
					login();
					return;
				} else if (!ret.equals("0")) {
					toast("获取手表列表失败!");
					return;
				}
				List<TrackerObjectEntity> list = host().trackerList;
				// The list is cleared before parsing, so a JSONException partway through leaves
				// only the watches parsed up to that point.
				list.clear();
				StringBuilder imeis = new StringBuilder();
				try {
					JSONArray data = new JSONObject(content).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject one = data.getJSONObject(i);
						TrackerObjectEntity tracker = new TrackerObjectEntity();
						tracker.id = one.optString("id");
						tracker.imei = one.optString("imei");
						tracker.markPicId = one.optString("markPicId");
						tracker.mobile = one.optString("mobile");
						tracker.name = one.optString("name");
						tracker.userMobile = one.optString("userMobile");
						tracker.areasId = one.optString("areasId");
						tracker.st = one.optString("st");
						list.add(tracker);
						// Builds imei,name,areasId records joined by ';'. For example, two watches
						// give "imeiA,nameA,areaA;imeiB,nameB,areaB".
						imeis.append(i == 0 ? "" : ";").append(tracker.imei).append(',')
								.append(tracker.name).append(',').append(tracker.areasId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every reload selects the first watch again, or none when the list is empty.
				host().childId = list.isEmpty() ? 0 : 1;
				UserPreference.getInstance(getActivity()).storeImeiString(imeis.toString());
				RightFragment.rightFragment.initView();
				showLatest();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("系统繁忙,请重试！");
			}
		});
	}

	/** Shows the selected watch's latest location. */
	private void showLatest() {
		// The old dot is cleared first, so a newly chosen watch with no location shows no dot
		// rather than the previous watch's.
		if (childMark != null) {
			childMark.remove();
			childMark = null;
		}
		if (selected() == null) {
			return;
		}
		// The request names no watch; showLocation is called for each entry in the reply and draws
		// only the selected watch's.
		client.get(API + "member/tracker/data/latest", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONArray data = new JSONObject(content).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						showLocation(data.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Marks and centres a location {"imei","lct":{"u","o"}} when it is the selected watch's. */
	private void showLocation(JSONObject location) throws JSONException {
		// Checking getActivity() first keeps host() from running on a detached fragment. Locations
		// for other watches, or any location when no watch is selected, are ignored.
		TrackerObjectEntity tracker = getActivity() == null ? null : selected();
		if (tracker == null || !tracker.imei.equals(location.getString("imei"))) {
			return;
		}
		JSONObject lct = location.getJSONObject("lct");
		// "u" is passed as latitude and "o" as longitude, the order LatLng takes them.
		LatLng point = new LatLng(lct.getDouble("u"), lct.getDouble("o"));
		if (childMark != null) {
			childMark.remove();
		}
		childMark = mBaiduMap.addOverlay(new DotOptions().color(0xFF1565C0).center(point).radius(20));
		// Centres the map on the point and leaves the zoom level as it is.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	public void onClick(View v) {
		// Read once per tap, so the trajectory listeners keep this watch even if the selection
		// changes later.
		final TrackerObjectEntity tracker = selected();
		switch (v.getId()) {
		case R.id.locate_btn:
			if (tracker == null) {
				toast("您还未绑定设备,暂无法使用此功能!");
				break;
			}
			CommonTools.showProgressDialog(getActivity(), "", "正在定位...");
			// The answer comes back through runData, and the progress dialog stays open until
			// runData closes it.
			ShakeAndVibrate.sendCommand(5, "kt*dw*" + tracker.imei + "*", tracker.id, tracker.imei);
			break;
		case R.id.trajectory_btn:
			if (tracker == null) {
				toast("您还未绑定设备,暂无法使用此功能!");
				break;
			}
			popup = new ShowPopupWindowUtils(getActivity(), v, 4);
			popup.popMean.findViewById(R.id.traj_show).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					if (trajectory != null) {
						// A running trajectory is stopped before a new one replaces it.
						trajectory.stopTrajectoryAndRefresh();
					}
					trajectory = new CustomItemizedOverlays(getActivity(), tracker.imei, mBaiduMap, mMapView, getActivity());
					trajectory.initStart();
				}
			});
			popup.popMean.findViewById(R.id.traj_clear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					if (trajectory != null) {
						trajectory.stopTrajectoryAndRefresh();
					}
				}
			});
			break;
		case R.id.children_btn:
			popup = new ShowPopupWindowUtils(getActivity(), v, 6);
			LinearLayout listView = (LinearLayout) popup.popMean.findViewById(R.id.child_list);
			for (int i = 0; i < host().trackerList.size(); i++) {
				// Each button captures its own 1-based id: the third button sets childId 3, which
				// is trackerList index 2.
				final int childId = i + 1;
				Button item = new Button(getActivity());
				item.setText(host().trackerList.get(i).name);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popup.dismiss();
						host().childId = childId;
						RightFragment.rightFragment.initView();
						showLatest();
					}
				});
				listView.addView(item);
			}
			popup.popMean.findViewById(R.id.child_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					startActivity(new Intent(getActivity(), BindingEquipmentActivitys.class));
				}
			});
			break;
		case R.id.menu_btn:
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Shows or hides the menu fragment that the host activity added hidden.
			if (RightFragment.rightFragment.isHidden()) {
				transaction.show(RightFragment.rightFragment);
			} else {
				transaction.hide(RightFragment.rightFragment);
			}
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * A reply from the socket thread: 1 a timeout, 0 the watch's answer to locating it, 2 a
	 * location.
	 */
	public void runData(final String data, final int type) {
		// Callers may be on the socket thread, so all dialog and toast work is posted to the main
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (type == 1) {
					CommonTools.dismissProgressDialog();
					toast("定位超时，请重试!");
				} else if (type == 0 && data.equals("0")) {
					toast("正在定位，请等待手表回应...");
				} else if (type == 0) {
					CommonTools.dismissProgressDialog();
					toast(data.equals("2") ? "手表不在线，请检查手表是否开机!" : "定位失败，请重试!");
				} else if (type == 2) {
					CommonTools.dismissProgressDialog();
					try {
						// A location reply goes through showLocation, so it is drawn only when it
						// belongs to the selected watch.
						showLocation(new JSONObject(data));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** Switches the selected watch's fence alarm on or off. */
	public void alarmAreaFence() {
		// The popup is anchored to the fragment's root view. Both buttons use fenceListener and
		// differ only in the on flag.
		popup = new ShowPopupWindowUtils(getActivity(), getView(), 2);
		popup.popMean.findViewById(R.id.fence_on).setOnClickListener(fenceListener(true));
		popup.popMean.findViewById(R.id.fence_off).setOnClickListener(fenceListener(false));
	}

	private View.OnClickListener fenceListener(final boolean on) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				UserPreference preference = UserPreference.getInstance(getActivity());
				// Only childId 1 to 3 have their own stored flag. The overall flag is on when any
				// of the three is: turning off watch 2 while watch 1 is on leaves it true.
				if (host().childId == 1) {
					preference.storeFenceAlarmOne(on);
				} else if (host().childId == 2) {
					preference.storeFenceAlarmTwo(on);
				} else if (host().childId == 3) {
					preference.storeFenceAlarmThree(on);
				}
				preference.storeFenceAlarm(preference.getFenceAlarmOne() || preference.getFenceAlarmTwo()
						|| preference.getFenceAlarmThree());
				toast(on ? "围栏报警已开启!" : "围栏报警已关闭!");
			}
		};
	}

	/** Unbinds the selected watch and reloads the list. */
	public void cancelBinding() {
		prepareClient();
		// Deletes by the selected watch's id; on success the reload selects the first watch again.
		client.delete(API + "member/wearer/" + selected().id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String ret = csbService.getASXId(content);
				if (ret.equals("0")) {
					toast("取消绑定成功!");
					loadTrackers();
				} else if (ret.equals("100401")) {
					// A new login reloads the list once it succeeds.
					login();
				} else {
					toast("取消绑定失败!");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("系统繁忙,请重试！");
			}
		});
	}
}
