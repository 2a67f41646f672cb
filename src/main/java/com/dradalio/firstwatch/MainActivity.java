/*
 * Acts as an entry screen that depends on whether a fixed external package is installed. Its
 * launch intent, looked up once in onCreate, decides whether the trial entry is shown and what the
 * login button does. A uid passed in as an extra, when non-empty, is stored in UserPreference and
 * triggers a version check through VersionUpgrade. The login button hands control to the external
 * app's splash screen, while the trial entry runs a version check under a fixed uid.
 */
package com.dradalio.firstwatch;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;
import com.dradalio.firstwatch.util.UserPreference;
import com.dradalio.firstwatch.util.VersionUpgrade;

public class MainActivity extends BaseActivity  implements View.OnClickListener{
	private RelativeLayout button,tiyan_layout_id;
	private StringBuilder stringBuilder;
	private String mPhoneNumber;
	private String mPassword;
	private String uid ="";
	private VersionUpgrade versionupgrade;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A null result means the package is not installed, and both the trial-entry visibility
		// and start() rely on this field.
		intent = getPackageManager().getLaunchIntentForPackage("com.juziwl.xiaoxin");
		button = (RelativeLayout) findViewById(R.id.btn_login);
		tiyan_layout_id = (RelativeLayout) findViewById(R.id.tiyan_layout_id);
		tiyan_layout_id.setOnClickListener(this);
		button.setOnClickListener(this);
		//目标应用已安装
		if(intent != null){
			//不显示体验入口
			tiyan_layout_id.setVisibility(View.GONE);
		}
		mPhoneNumber = getIntent().getStringExtra("username");
		mPassword=getIntent().getStringExtra("password");
		uid=getIntent().getStringExtra("uid");
		System.out.println("uid====="+uid);
		versionupgrade = new VersionUpgrade(MainActivity.this,uid, 1);
		// A missing or empty uid skips storing it and the version check, so only the trial entry
		// can trigger one.
		if(uid != null && !uid.equals("")){
			UserPreference.getInstance(MainActivity.this).storeUid(uid);
			versionupgrade.getVersion(0);			
		}
		
	}
		
	private void enter(){
		Intent intent=new Intent(MainActivity.this,FindChildActivityFragmentActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
		MainActivity.this.finish();
	}
	@Override
	protected void initView() {
		
	}
	@Override
	protected void findViewById() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			//点击进入
			start();
			break;
		case R.id.tiyan_layout_id:
			//点击体验
			versionupgrade = new VersionUpgrade(MainActivity.this,"2fef7680-84c5-4835-beb8-a83183344032", 1);
			versionupgrade.getVersion(0);	
			break;
		default:
			break;
		}
		
	}
	private void start(){
		if(intent!=null){
			//可以通过意图在一个应用里去启动其他应用的某一个界面
			//要跳的界面的包名和类名
			Intent intent2 = new Intent(Intent.ACTION_MAIN,null);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starts the other app in a fresh task that clears any existing one, then this
			// activity finishes so Back does not return here.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ComponentName comp = new ComponentName("com.juziwl.xiaoxin", "com.juziwl.xiaoxin.splash.main.SplashActivity");
			intent2.setComponent(comp);
			//传参数  appname：  e校信天使
			intent2.putExtra("appname", "e校信天使");
			intent2.putExtra("type", "1");
			intent2.putExtra("packageName", "com.dradalio.firstwatch");
			startActivity(intent2);
			finish();
		}else{
			Toast.makeText(MainActivity.this, "你暂时没有安装e学软件", Toast.LENGTH_LONG).show();
		}
	}
}
