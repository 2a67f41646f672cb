/*
 * Runs the screen that binds a watch to the logged-in account. The user fills in a child nickname,
 * a device number (typed, or returned by the scan screen), the watch's phone number and their own
 * mobile number, then picks one of eight avatars. Requesting a code validates these fields, starts
 * a 60-second countdown (a Timer ticking into the Handler) and sends a random four-digit code to
 * the watch through ShakeAndVibrate. The watch's reply comes back through runData, which stores
 * the code and posts to the Handler. Submitting checks the typed code against the stored one and
 * posts the details with bindTracker; on success, bindingSuccess saves the device data and closes
 * the screen.
 */
package com.dradalio.firstwatch.findchildutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.BaseActivity;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.config.Global;
import com.dradalio.firstwatch.found.CaptureActivity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.svg.SvgImageView;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.CommonTools;
import com.dradalio.firstwatch.util.NetworkUtils;
import com.dradalio.firstwatch.util.UserPreference;
import com.dradalio.firstwatch.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingEquipmentActivitys extends BaseActivity implements View.OnClickListener {
	private Button bindingRequestBtn;// 绑定按钮
	private RelativeLayout requestCode;// 获取验证码按钮
	private ImageButton err1, err2, err3, err4;

	private HeaderLayout headerLayout;
	private SvgImageView head_1, head_2, head_3, head_4, head_5, head_6, head_7, head_8;
	private EditText childname, deviceImei, devicephoneNumber, userMobile, editCode;
	private ImageView head_selected_1, head_selected_2, head_selected_3, head_selected_4, head_selected_5, head_selected_6, head_selected_7, head_selected_8;
	/**
	 * The selected avatar number as a string ("1" to "8"), sent as markPicId in the bind request;
	 * it stays empty until selectHead runs.
	 */
	private String markPicId = "";
	/**
	 * Shared toast used by toastShow so that quick successive messages replace each other instead
	 * of queuing.
	 */
	private Toast toasts = null;
	/**
	 * Set true once an avatar is picked; bindOrRequestCode refuses both actions until it is.
	 */
	private boolean headflag = false;
	/**
	 * Selection overlays in avatar order, so avatar n is at index n - 1, as selectHead expects.
	 */
	private ArrayList<ImageView> imageArray = new ArrayList<ImageView>();
	CSBService csbService = new CSBService();
	private RelativeLayout qrcan_btn;
	private String loginResult;
	private String deviceid="";
	/**
	 * Code last sent to the watch, set by runData; it is empty until a code has been requested,
	 * and binding is refused while it is empty.
	 */
	private String codeStrs="";
	/**
	 * Seconds left on the resend countdown; the Handler shows it, then decrements it, and resets
	 * it to 60 when it reaches 0.
	 */
	int count = 60;
	private TextView request_btn_text_id;
	/**
	 * Drives the countdown; a cancelled Timer cannot be reused, so the Handler replaces it at the
	 * end of each countdown.
	 */
	public Timer timer = new Timer();
	private String uidstr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.binding_child);
		// Read once here; onClick compares it against one fixed uid to block binding for the trial
		// account.
		uidstr=UserPreference.getInstance(this).getUid();
		findViewById();
		// Exposes this instance through the static field so that code outside the activity can
		// reach it, for example to deliver the watch reply through runData.
		bindActivity = this;
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		 DisplayMetrics dm = new DisplayMetrics();       
		   getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int widthP = dm.widthPixels;
		// Forces the header's top bar to the full screen width in pixels, measured just above.
		headerLayout.set_top.setLayoutParams(new android.widget.LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTitle("绑定");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtonClickListener();
		bindingRequestBtn = (Button) findViewById(R.id.bangdingrequest);
		requestCode = (RelativeLayout) findViewById(R.id.request_btn);
		err1 = (ImageButton) findViewById(R.id.err1);
		err2 = (ImageButton) findViewById(R.id.err2);
		err3 = (ImageButton) findViewById(R.id.err3);
		err4 = (ImageButton) findViewById(R.id.err4);
		qrcan_btn = (RelativeLayout) findViewById(R.id.qrcan_btn);
		request_btn_text_id=(TextView) findViewById(R.id.request_btn_text_id);
		qrcan_btn.setOnClickListener(this);
		deviceImei = (EditText) findViewById(R.id.device_imei);
		childname = (EditText) findViewById(R.id.child_name);
		devicephoneNumber = (EditText) findViewById(R.id.device_phone_number);
		userMobile = (EditText) findViewById(R.id.device_usermobile);
		editCode = (EditText) findViewById(R.id.edit_code);
		head_1 = (SvgImageView) findViewById(R.id.head_1);
		head_1.setImageResource(R.drawable.child_head_1);
		head_2 = (SvgImageView) findViewById(R.id.head_2);
		head_2.setImageResource(R.drawable.child_head_2);
		head_3 = (SvgImageView) findViewById(R.id.head_3);
		head_3.setImageResource(R.drawable.child_head_3);
		head_4 = (SvgImageView) findViewById(R.id.head_4);
		head_4.setImageResource(R.drawable.child_head_4);
		head_5 = (SvgImageView) findViewById(R.id.head_5);
		head_5.setImageResource(R.drawable.child_head_5);
		head_6 = (SvgImageView) findViewById(R.id.head_6);
		head_6.setImageResource(R.drawable.child_head_6);
		head_7 = (SvgImageView) findViewById(R.id.head_7);
		head_7.setImageResource(R.drawable.child_head_7);
		head_8 = (SvgImageView) findViewById(R.id.head_8);
		head_8.setImageResource(R.drawable.child_head_8);
		head_1.setOnClickListener(this);
		head_2.setOnClickListener(this);
		head_3.setOnClickListener(this);
		head_4.setOnClickListener(this);
		head_5.setOnClickListener(this);
		head_6.setOnClickListener(this);
		head_7.setOnClickListener(this);
		head_8.setOnClickListener(this);
		head_selected_1 = (ImageView) findViewById(R.id.head_selected_1);
		head_selected_2 = (ImageView) findViewById(R.id.head_selected_2);
		head_selected_3 = (ImageView) findViewById(R.id.head_selected_3);
		head_selected_4 = (ImageView) findViewById(R.id.head_selected_4);
		head_selected_5 = (ImageView) findViewById(R.id.head_selected_5);
		head_selected_6 = (ImageView) findViewById(R.id.head_selected_6);
		head_selected_7 = (ImageView) findViewById(R.id.head_selected_7);
		head_selected_8 = (ImageView) findViewById(R.id.head_selected_8);
		imageArray.add(head_selected_1);
		imageArray.add(head_selected_2);
		imageArray.add(head_selected_3);
		imageArray.add(head_selected_4);
		imageArray.add(head_selected_5);
		imageArray.add(head_selected_6);
		imageArray.add(head_selected_7);
		imageArray.add(head_selected_8);
		err1.setOnClickListener(this);
		err2.setOnClickListener(this);
		err3.setOnClickListener(this);
		err4.setOnClickListener(this);
		
		bindingRequestBtn.setOnClickListener(this);
		requestCode.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.err1:
			childname.setText("");
			break;
		case R.id.err2:
			deviceImei.setText("");
			break;
		case R.id.qrcan_btn:// 扫码事件
			Intent intent = new Intent(BindingEquipmentActivitys.this,CaptureActivity.class);
			intent.putExtra("qrcan","qrcan");
			// Request code 40 starts the scan screen; onActivityResult reads the IMEI back when
			// the result code is 40.
			startActivityForResult(intent,40);
			break;
		case R.id.err3:
			devicephoneNumber.setText("");
			break;
		case R.id.err4:
			userMobile.setText("");
			break;
		case R.id.head_1:
			selectHead(1);
			break;
		case R.id.head_2:
			selectHead(2);
			break;
		case R.id.head_3:
			selectHead(3);
			break;
		case R.id.head_4:
			selectHead(4);
			break;
		case R.id.head_5:
			selectHead(5);
			break;
		case R.id.head_6:
			selectHead(6);
			break;
		case R.id.head_7:
			selectHead(7);
			break;
		case R.id.head_8:
			selectHead(8);
			break;
		case R.id.request_btn:// 获取验证码
			bindOrRequestCode(R.id.request_btn);
			break;
		case R.id.bangdingrequest:// 绑定
			// This one uid is treated as the trial account: it gets a toast and never reaches
			// validation or the bind request.
			if(uidstr!=null&&uidstr.equals("2fef7680-84c5-4835-beb8-a83183344032")){
				Toast.makeText(this, "当前为体验账号无法绑定", Toast.LENGTH_LONG).show();
			}else{
				bindOrRequestCode(R.id.bangdingrequest);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode rather than requestCode, so any result returning 40 with an "imei"
		// extra fills the device number field.
		if (40 == resultCode) {
			String imei=data.getStringExtra("imei");
			deviceImei.setText(imei);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared by both buttons: the same field checks run in a fixed order, and the first failure
	 * shows its toast and stops. Only after all pass does buttonId choose between verifying the
	 * code and binding, or sending a new code.
	 */
	private void bindOrRequestCode(int buttonId) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		if (childname.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,"亲，请输入昵称!", Toast.LENGTH_LONG);
			// The toast's default view is cast to LinearLayout so an icon can be inserted at
			// position 0, ahead of the message text; the same pattern repeats for the other field
			// errors.
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (deviceImei.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入设备号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (!deviceImei.getText().toString().equals("")&&deviceImei.getText().toString().length()<15) {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this,
					"您输入的设备号有误,请重新输入!", Toast.LENGTH_LONG);
			LinearLayout toastViews = (LinearLayout) toasts.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastViews.addView(imageCodeProject, 0);
			toasts.show();
		} else if (devicephoneNumber.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入手表手机号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (userMobile.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入本机手机号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (!headflag) {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this,
					"请选择孩子头像!", Toast.LENGTH_LONG);
			toasts.show();
		}  else {
			if (buttonId == R.id.bangdingrequest) {
				if (editCode.getText().toString().equals("")) {
					Toast toastf = Toast.makeText(BindingEquipmentActivitys.this,
							"请填写验证码!", Toast.LENGTH_LONG);
					toastf.show();
				} else if(!codeStrs.equals("")&&codeStrs.equals(editCode.getText().toString().trim())){
					Toast toastf = Toast.makeText(BindingEquipmentActivitys.this,
							"正在绑定，请稍等...", Toast.LENGTH_LONG);
					toastf.show();
					String codestrs=editCode.getText().toString().trim();
					bindTracker(codestrs);
				}else{
					Toast toastf = Toast.makeText(BindingEquipmentActivitys.this,
							"验证码错误，请重新输入!", Toast.LENGTH_LONG);
					toastf.show();
				}
			} else if (buttonId==R.id.request_btn) {
				if (NetworkUtils.isNetworkAvailable(BindingEquipmentActivitys.this)) {
					// The button stays disabled until the Handler's countdown reaches 0 and
					// re-enables it, which limits requests to one per countdown.
					requestCode.setEnabled(false);
					requestCode.setBackgroundResource(R.drawable.yzbtn_down);
					// First tick fires immediately, then once a second, each posting what 1 to the
					// Handler.
					timer.schedule(task,0,1000);
					// A fresh random code that the watch shows, so knowing the device number is not enough.
					String codestr = String.format("%04d", new SecureRandom().nextInt(10000));
					// Command type 6 carries the trimmed device number both inside the payload
					// prefix and as the last argument, along with the code to show on the watch.
					ShakeAndVibrate.sendCommand(6,
							"kt*yzm*" + deviceImei.getText().toString().trim()
									+ "*", codestr, deviceImei.getText().toString().trim());
				} else {
					CommonTools.showToast(BindingEquipmentActivitys.this,"网络连接不可用!");
				}
			}
		}
	}
	
	/**
	 * Stores the code that was sent and forwards the watch's status string to the Handler as what
	 * 2, so datahandle runs on the main thread.
	 */
	public void runData(final String data,String codestr) {
		this.codeStrs=codestr;
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * "0" means the code reached the watch, "2" means the watch is offline or the device number is
	 * wrong, and any other value is a failure.
	 */
	public void datahandle(String data) {
		if (data != null && data.equals("0")) {
			toastShow("验证码获取成功，请查看手表屏幕!");
		} else if (data != null && data.equals("2")) {
			toastShow("手表未在线或者设备号输入有误，请检查手表和设备号是否输入正确!");
		} else {
			toastShow("获取失败，请重新获取!");
		}
	}
	
	/**
	 * Shows the overlay only for index - 1 and hides all the others. An index outside 1 to 8 hides
	 * every overlay and leaves headflag and markPicId as they were.
	 */
	private void selectHead(int index) {
		try {
			for (int i = 0; i < imageArray.size(); i++) {
				ImageView imaV = imageArray.get(i);
				if (i == (index - 1)) {
					headflag=true;
					markPicId=""+index;
					imaV.setVisibility(View.VISIBLE);
				} else {
					imaV.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the trimmed device number, the server tracker id from bindTracker and both phone
	 * numbers, and sets Global.watchBound, then closes the screen.
	 */
	public void bindingSuccess() {
		Global.watchBound = true;
		UserPreference.getInstance(BindingEquipmentActivitys.this).storeDeviceNumber(deviceImei.getText().toString().trim());
		UserPreference.getInstance(BindingEquipmentActivitys.this).storeDeviceTrackerId(deviceid);
		UserPreference.getInstance(BindingEquipmentActivitys.this).storeDevicePhoneNumber(devicephoneNumber.getText().toString());
		UserPreference.getInstance(BindingEquipmentActivitys.this).storeUserMobile(userMobile.getText().toString());
		Toast toast = Toast.makeText(BindingEquipmentActivitys.this, "亲，设备绑定成功!", Toast.LENGTH_LONG);
		toast.show();
		finish();// 关闭activity
	}

	public void toastShow(String text) {
		// The toast is created once and then has its text replaced, so each message overwrites the
		// one on screen.
		if (toasts == null) {
			toasts = Toast.makeText(BindingEquipmentActivitys.this, text, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(text);
		}
		toasts.show();
	}

	// Derives the four-digit verification code from digits 11-14 of the device number
	public String ecode(String deviceNumber) {
		String s = "";
		try {
			String codestr = deviceNumber.substring(10, 14);
			String digit1 = codestr.substring(0, 1);
			String digit2 = codestr.substring(1, 2);
			String digit3 = codestr.substring(2, 3);
			String digit4 = codestr.substring(3, 4);
			int a1 = Integer.parseInt(digit1) + Integer.parseInt(digit2) + Integer.parseInt(digit3) + Integer.parseInt(digit4);
			int a3 = Integer.parseInt(digit2) + Integer.parseInt(digit4);
			int a4 = Integer.parseInt(digit3) + Integer.parseInt(digit4);
			int n1 = sfd(a1 % 10);
			int n2 = sfd(sfd(Integer.parseInt(digit4)));
			int n3 = sfd(a3 % 10);
			int n4 = sfd(a4 % 10);
			s = n1 + "" + n2 + "" + n3 + "" + n4;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Maps each digit 0 to 9 to another digit through the fixed switch; any value outside 0 to 9
	 * returns 0.
	 */
	public int sfd(int i) {
		int nn = 0;
		switch (i) {
		case 0:
			nn = 7;
			break;
		case 1:
			nn = 4;
			break;
		case 2:
			nn = 3;
			break;
		case 3:
			nn = 9;
			break;
		case 4:
			nn = 0;
			break;
		case 5:
			nn = 8;
			break;
		case 6:
			nn = 1;
			break;
		case 7:
			nn = 2;
			break;
		case 8:
			nn = 6;
			break;
		case 9:
			nn = 5;
			break;
		default:
			break;
		}
		return nn;
	}

	/**
	 * Created on the main thread, so timer ticks and watch replies posted from other threads run
	 * here, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginResult = (String) msg.obj;
				// A what 0 message counts as a successful bind when its string is non-empty.
				if (loginResult != null&& !loginResult.equals("")) {
					bindingSuccess();
				} else {
					Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络超时，请重新绑定!", Toast.LENGTH_LONG);
					toasts.show();
				}
				break;
			case 1:
				request_btn_text_id.setTextColor(getResources().getColor(R.color.black));
				// Shows the current value before decrementing, so the first tick shows 60 and the
				// last shows 1, after which count hits 0 and the reset below runs.
				request_btn_text_id.setText(count + "秒可再次获取");
				count--;
				if (count == 0) {
					count = 60;
					requestCode.setBackgroundResource(R.drawable.yzbtn);
					requestCode.setEnabled(true);
					request_btn_text_id.setText("获取验证码");
					request_btn_text_id.setTextColor(getResources().getColor(R.color.white));
					// The Timer and TimerTask are both cancelled and replaced with new ones,
					// because a cancelled task or timer cannot be scheduled again; the next code
					// request needs fresh instances for timer.schedule.
					task.cancel();
					timer.cancel();
					task = null;
					timer = null;
					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
				}
				break;
			case 2:
				String data = (String) msg.obj;
				if (data != null &&!data.equals("")) {
					datahandle(data);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Initial countdown task; the Handler swaps in an identical replacement after each completed
	 * countdown.
	 */
	public TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Authenticates with the stored uid as login name on the client shared through
	 * FindChildMapFragment. The persistent cookie store keeps the session cookies for later
	 * requests on that client. A timeout toast appears only when getASXId returns "0" and source
	 * is neither 0 nor 1; this class passes 2.
	 */
	public void loginDeviceASX(final int source) {
		if (NetworkUtils.isNetworkAvailable(BindingEquipmentActivitys.this)) {
			String url = "https://api.example/tracker-site/api/authentication";
			PersistentCookieStore myCookieStore = new PersistentCookieStore(BindingEquipmentActivitys.this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			RequestParams params = new RequestParams();
			params.put("loginName", UserPreference.getInstance(BindingEquipmentActivitys.this).getUid());
			params.put("password", "PASSWORD_PLACEHOLDER");
			FindChildMapFragment.client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					String username = csbService.getASXId(content);
					if (username.equals("0") && ((source != 0) && (source != 1))) {
						Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "请求操作超时，请再次确定!", Toast.LENGTH_LONG);
						toasts.show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "操作超时，请重新提交!", Toast.LENGTH_LONG);
					toasts.show();
				}
			});
		 } else {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();
		}
	}

	/**
	 * Posts the binding as JSON, with the typed code in the URL query, on the shared client. The
	 * server's "ret" field picks the outcome. "0" with a non-empty data.id records the tracker id
	 * and completes the bind. "100401" re-authenticates through loginDeviceASX without retrying.
	 * "200001" clears the device number and code fields. Anything else shows a generic failure.
	 */
	public void bindTracker(String codestrs) {
		if (NetworkUtils.isNetworkAvailable(BindingEquipmentActivitys.this)) {
			String url = "https://api.example/tracker-site/api/member/wearer?validateCode="+codestrs;
			PersistentCookieStore myCookieStore = new PersistentCookieStore(BindingEquipmentActivitys.this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			try {
				String oldstr = childname.getText().toString().trim();
				String namestr = new String(oldstr.getBytes("utf-8"));
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", namestr);
				jsonObject.put("imei", deviceImei.getText().toString().trim());
				jsonObject.put("mobile",devicephoneNumber.getText().toString().trim());
				jsonObject.put("markPicId", markPicId);
				jsonObject.put("userMobile",userMobile.getText().toString().trim());
				StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
				FindChildMapFragment.client.post(BindingEquipmentActivitys.this, url, stringEntity,"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									JSONObject jsonObj = new JSONObject(content);
									String ret = jsonObj.getString("ret");
									if (ret != null && ret.equals("0")) {
										String trackerid = jsonObj.getJSONObject("data").getString("id");
										// An empty or missing id leaves the screen open with no
										// message.
										if(trackerid!=null && !"".equals(trackerid)){
											deviceid=trackerid;
										    bindingSuccess();
										}
									} else if (ret.equals("100401")) {
										loginDeviceASX(2);
									} else if (ret.equals("200001")) {
										Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "你输入的的设备号已经被使用或者不存在，请重新输入!", Toast.LENGTH_LONG);
										toasts.show();
										deviceImei.setText("");
										editCode.setText("");
									} else {
										Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "操作失败,请重新操作!", Toast.LENGTH_LONG);
										toasts.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(BindingEquipmentActivitys.this, "操作失败,请重新操作!", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								CommonTools.showToast(BindingEquipmentActivitys.this,"网络连接不可用!");
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();
		}
	}

	public static BindingEquipmentActivitys bindActivity = null;
	private final String mPageName = "BindingEquipmentActivitys";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels the countdown Timer so no ticks reach the Handler after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

}
