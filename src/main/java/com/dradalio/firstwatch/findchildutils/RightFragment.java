/*
 * Builds the side menu for the locating screen: it shows the current child's picture and name and
 * opens features for the selected device. The host FindChildActivityFragmentActivity owns the
 * tracker list and the 1-based childId. initView picks the selected tracker from them and hands
 * off to handler, which fills the header on the main thread. onClick checks for a selected tracker
 * before the device entries, and onActivityResult copies an interval change back into both the
 * fragment's tracker and the host's list.
 */
package com.dradalio.firstwatch.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.util.VersionUpgrade;

/**
 * 说明:定位界面 右部下拉菜单
 * 
 */
public class RightFragment extends Fragment implements View.OnClickListener {

	private VersionUpgrade versionupgrade;
	private ImageView childIcon;
	private TextView childName;
	private RelativeLayout right_meau_1, right_meau_2, right_meau_3,
			right_meau_4, right_meau_5, right_meau_6, right_meau_7;
	/**
	 * Set in onCreateView so other code can reach this instance.
	 */
	public static RightFragment rightFragment = null;
	private Toast toasts = null;
	/**
	 * 1-based position of the selected tracker in the host's trackerList; 0 means none is
	 * selected.
	 */
	private int childId;
	/**
	 * Head pictures indexed by markPicId-1; with eight entries, markPicId values from 0 to 8 map
	 * to a picture.
	 */
	private int[] headIds = { R.drawable.child_head_1,
			R.drawable.child_head_2, R.drawable.child_head_3,
			R.drawable.child_head_4, R.drawable.child_head_5,
			R.drawable.child_head_6, R.drawable.child_head_7,
			R.drawable.child_head_8, };

	/**
	 * Stays null until initView finds a selected tracker; the menu actions check it before using
	 * the device.
	 */
	private TrackerObjectEntity trackerObject = null;
	private String imei = "";
	private final String mPageName = "RightFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registers the host activity with AppManager, not the fragment itself.
		AppManager.getInstance().addActivity(getActivity());
		View view = inflater.inflate(R.layout.childslisemenu, null);

		childIcon = (ImageView) view.findViewById(R.id.childicon_one);
		childName = (TextView) view.findViewById(R.id.child_right_name);

		right_meau_1 = (RelativeLayout) view.findViewById(R.id.right_meau_1);
		right_meau_2 = (RelativeLayout) view.findViewById(R.id.right_meau_2);
		right_meau_3 = (RelativeLayout) view.findViewById(R.id.right_meau_3);
		right_meau_4 = (RelativeLayout) view.findViewById(R.id.right_meau_4);
		right_meau_5 = (RelativeLayout) view.findViewById(R.id.right_meau_5);
		right_meau_6 = (RelativeLayout) view.findViewById(R.id.right_meau_6);
		right_meau_7 = (RelativeLayout) view.findViewById(R.id.right_meau_7);

		right_meau_1.setOnClickListener(this);
		right_meau_2.setOnClickListener(this);
		right_meau_3.setOnClickListener(this);
		right_meau_4.setOnClickListener(this);
		right_meau_5.setOnClickListener(this);
		right_meau_6.setOnClickListener(this);
		right_meau_7.setOnClickListener(this);

		rightFragment = this;
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initView() {

		// Must be called while attached to a FindChildActivityFragmentActivity, because the cast
		// and its fields are used directly. childId 1 selects trackerList[0]; with childId 0 or an
		// empty list, trackerObject keeps its previous value and handler decides what to show.
		childId = ((FindChildActivityFragmentActivity) getActivity()).childId;
		if (childId != 0
				&& ((FindChildActivityFragmentActivity) getActivity()).trackerList
						.size() > 0) {
			trackerObject = ((FindChildActivityFragmentActivity) getActivity()).trackerList
					.get(childId - 1);
			imei = trackerObject.imei;
		}
		// The header is updated by posting to handler, so the view changes run on the main thread
		// wherever initView is called from.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = trackerObject;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// No tracker, or an empty host list, resets trackerObject to null, so the menu
				// actions then treat the device as unbound.
				if (trackerObject == null
						|| ((FindChildActivityFragmentActivity) getActivity()).trackerList
								.size() <= 0) {
					trackerObject = null;
					childIcon.setImageResource(R.drawable.bigfalseimg);
					childName.setText("未绑定!");
				} else {
					// markPicId is a 1-based picture number, with 0 treated like 1: "3" shows
					// child_head_3 and "0" shows child_head_1.
					int headIndex = Integer.parseInt(trackerObject.markPicId);
					if (headIndex == 0) {
						childIcon.setImageResource(headIds[headIndex]);
					} else {
						childIcon.setImageResource(headIds[headIndex - 1]);
					}
					childName.setText(trackerObject.name);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 一键求助
		case R.id.right_meau_1:
			// Without a selected tracker the entry only shows a toast; otherwise the tracker
			// travels as the serializable "trackerObject" extra.
			if (trackerObject != null) {
				Intent intentsos = new Intent(getActivity(),
						SoswebActivitys.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trackerObject", trackerObject);
				intentsos.putExtras(bundle);
				startActivity(intentsos);
			} else {
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		// 静音模式
		case R.id.right_meau_2:
			if (trackerObject != null) {
				Intent intentMutetime = new Intent(getActivity(),
						DeviceSetMuteTimerActivitys.class);
				Bundle bundleMute = new Bundle();
				bundleMute.putSerializable("trackerObject", trackerObject);
				intentMutetime.putExtras(bundleMute);
				startActivity(intentMutetime);

			} else {
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		// 时间间隔
		case R.id.right_meau_3:
			if (trackerObject != null) {
				Intent intentTimeInterval = new Intent(getActivity(),
						DeviceSetTimeIntervalActivitys.class);
				Bundle bundleTimeInterval = new Bundle();
				bundleTimeInterval.putSerializable("trackerObject",
						trackerObject);
				intentTimeInterval.putExtras(bundleTimeInterval);
				// Request code 20 pairs with the result code 20 that
				// DeviceSetTimeIntervalActivitys sets on back, which carries the updated settings
				// string.
				startActivityForResult(intentTimeInterval, 20);
			} else {
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		case R.id.right_meau_4:
			if (trackerObject != null) {
				try {
					// Delegates to the map fragment's static instance; any exception thrown is
					// swallowed, and the tap then has no effect.
					FindChildMapFragment.mapFragment.alarmAreaFence();
				} catch (Exception e) {
				}
			} else {
				toastShow("您还未绑定设备,暂无法使用此功能!");
			}
			break;
		// 取消绑定
		case R.id.right_meau_6:
			AlertDialogManager.getInstance()
					.createAlertDialog(getActivity(),
							"你确定要取消绑定吗?", "取消", "确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialogManager.getInstance()
											.cancelAlertDialog();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog is closed first, and the tracker is checked only
									// on confirmation, so an unbound user sees the dialog before
									// the toast.
									AlertDialogManager.getInstance()
											.cancelAlertDialog();
									if (trackerObject != null) {
										try {
											FindChildMapFragment.mapFragment
													.cancelBinding();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										toastShow("您还未绑定设备,无设备可取消绑定!");
									}
								}
							}).show();
			break;
		// 版本升级
		case R.id.right_meau_7:
			// A new VersionUpgrade bound to the host activity is created on every tap.
			versionupgrade=new VersionUpgrade(getActivity());
			versionupgrade.getVersion(1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 is handled, whatever the request code. The new string goes into both
		// trackerObject and the host's list entry at childId-1, so the next initView or screen
		// launch sees the changed interval. This relies on a tracker having been selected when the
		// interval screen was opened.
		if (resultCode == 20) {
			trackerObject.st = data.getStringExtra("strst");
			((FindChildActivityFragmentActivity) getActivity()).trackerList
					.get(childId - 1).st = trackerObject.st;
		}
	}

	public void toastShow(String str) {
		// One Toast is reused, so repeated taps replace its text instead of stacking messages.
		if (toasts == null) {
			toasts = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
