/*
 * Lets the user view, edit, submit and clear up to three daily mute periods for one tracked
 * device, exchanging them with the device through ShakeAndVibrate commands. On creation it reads
 * the tracker from the intent, wires the header and the six time fields, then asks for the current
 * periods with command 3. Edits and clears go out as command 2 with a JSON body holding an "mrs"
 * array and the imei. Replies come back as strings through runData, which hands them to the main
 * thread via handler so that datahandle can update the fields. Six boolean flags, one per time
 * field, record which fields hold a real time, and sendTime only sends a row whose start and end
 * flags are both set.
 */
package com.dradalio.firstwatch.findchildutils;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.BaseActivity;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.NetworkUtils;
import com.dradalio.firstwatch.view.HeaderLayout;
import com.dradalio.firstwatch.widgettimes.ScreenInfo;
import com.dradalio.firstwatch.widgettimes.SilenceTimeWheelMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetMuteTimerActivitys extends BaseActivity implements View.OnClickListener {

	private TextView startTimer1,startTimer2,startTimer3,endTimer1,endTimer2,endTimer3,cancle_timer;
	private HeaderLayout headerLayout;
	private TrackerObjectEntity trackerObject;
	private Toast toasts = null;
	private PopupWindow startPopupWindow;
	/**
	 * One flag per time field, paired as start1/end1 for row 1 and so on. A flag becomes true when
	 * the picker is confirmed or a reply fills its row, and becomes false on picker cancel, on
	 * clear, or after a submit.
	 */
	private Boolean start1 = false ; 
	private Boolean start2 = false ; 
	private Boolean start3 = false ; 
	private Boolean end1 = false ; 
	private Boolean end2 = false ; 
	private Boolean end3  = false; 
	/**
	 * Holds the instance assigned in onCreate, which gives code outside the activity a way to
	 * reach it.
	 */
	public static DeviceSetMuteTimerActivitys deviceSetMuteTimerActivity = null ; 
	private final String mPageName = "DeviceSetMuteTimerActivitys";
	CSBService csbService = new CSBService();
	/**
	 * Read by datahandle when the reply is "0" to choose between the saved and the cleared
	 * message. sendTime sets it true and the clear action sets it false just before each command.
	 */
	private Boolean deleOrUpdate = false ; //true:是保存, false:即是删除 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.devicer_set_center_time);
		// Must run before getTimerSocket, because this is where trackerObject is read from the
		// intent, and getTimerSocket needs its imei and id.
		findViewById(); // 初始化控件
		deviceSetMuteTimerActivity = this ; 
		
		getTimerSocket();  //获得当前静音时间段的套接字服务
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_timer:
			// Clearing goes through a confirm dialog, and only its positive button sends anything.
			AlertDialogManager.getInstance().createAlertDialog(this, "确定清除静音时间段吗？", "取消", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    AlertDialogManager.getInstance().cancelAlertDialog();
				  }
				}, new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  toastShow("正在发送指令");
					  DialogManager.getInstance().createLoadingDialog(DeviceSetMuteTimerActivitys.this, "正在清除...").show();
					  deleOrUpdate = false;
				       JSONObject jSONObjectData = null;
				      	 // An empty mrs array in a command 2 request clears the periods, while the
				      	 // same command with rows saves them.
				      	 JSONArray setFNumArray = new JSONArray();
			         	try {          		
			         		jSONObjectData = new JSONObject();
			         		jSONObjectData.put("mrs", setFNumArray);
			         		jSONObjectData.put("imei", trackerObject.imei);
			         	     ShakeAndVibrate.sendCommand(2, jSONObjectData.toString(), trackerObject.id, trackerObject.imei);   //清除静音时间段
			         	} catch (JSONException e) {
			         		e.printStackTrace();
			         	}
			         	// Fields and flags are reset at once, without waiting for the reply, so a
			         	// submit straight after a clear finds no complete row and sends nothing.
			         	startTimer1.setText("00:00");
			         	startTimer2.setText("00:00");
			         	startTimer3.setText("00:00");
			         	endTimer1.setText("00:00");
			         	endTimer2.setText("00:00");
			         	endTimer3.setText("00:00");
			        
			         	start1=false;
			         	start2=false;
			         	start3=false;
			         	end1=false;
			         	end2=false;
			         	end3=false ;
			         	AlertDialogManager.getInstance().cancelAlertDialog();
				}
				}).show();
			break;
			//三组时间
		case R.id.start_time1:  
			dialogwheelMain(startTimer1,false,0,"开始时间");
			break;
		case R.id.end_time1:
			dialogwheelMain(endTimer1,true,1,"结束时间");
			break;
		case R.id.start_time2:
			dialogwheelMain(startTimer2,false,2,"开始时间");
			break;
		case R.id.end_time2:
			dialogwheelMain(endTimer2,true,3,"结束时间");
			break;
		case R.id.start_time3:
			dialogwheelMain(startTimer3,false,4,"开始时间");
			break;
		case R.id.end_time3:
			dialogwheelMain(endTimer3,true,5,"结束时间");
			break;
		}

	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		//设置底部头部适配手机
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels ; // 获取手机的宽度
		// Forces the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		headerLayout.setTitle("静音时段");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.setRightButtonTextAndListener("提交",  null, new HeaderLayout.onRightButtonClickListener() {
			@Override
			public void onClick() {
				sendTime() ; //提交静音时间段
			}
		});
		headerLayout.leftButtonClickListener();
		headerLayout.rightButtonClickListener() ; 
		// The tracker must arrive as a Serializable extra under "trackerObject", because its id
		// and imei are used by every command this screen sends.
		trackerObject = (TrackerObjectEntity) this.getIntent().getSerializableExtra("trackerObject");
		//三组时间
		startTimer1 = (TextView)findViewById(R.id.start_time1);
		startTimer2 = (TextView)findViewById(R.id.start_time2);
		startTimer3 = (TextView)findViewById(R.id.start_time3);
		endTimer1 = (TextView)findViewById(R.id.end_time1);
		endTimer2 = (TextView)findViewById(R.id.end_time2);
		endTimer3 = (TextView)findViewById(R.id.end_time3);
		cancle_timer = (TextView) findViewById(R.id.cancle_timer);
		
		startTimer1.setOnClickListener(this);
		startTimer2.setOnClickListener(this);
		startTimer3.setOnClickListener(this);
		endTimer1.setOnClickListener(this);
		endTimer2.setOnClickListener(this);
		endTimer3.setOnClickListener(this);
		cancle_timer.setOnClickListener(this);
	}
	/**
	 * Reuses one Toast, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	public void toastShow(String str){
    	if(toasts == null ){
    		toasts = Toast.makeText(DeviceSetMuteTimerActivitys.this, str, Toast.LENGTH_SHORT);
    	}else{
    		toasts.setText(str);
    	}
       	toasts.show();
    }
	@Override
	protected void initView() {
		
	}
	
	//弹出选择时间的popwindow
	public void dialogwheelMain(final TextView view , Boolean flg , final int index,String title){
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.silence_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final SilenceTimeWheelMain wheelMain = new SilenceTimeWheelMain(timepickerview);
		 wheelMain.screenheight =screenInfo.getHeight();
		 wheelMain.initDateTimePicker(0,0); 
		TextView titlet = (TextView) timepickerview.findViewById(R.id.title);
		titlet.setText(title);
		Button cancel = (Button) timepickerview.findViewById(R.id.cancel);  
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel marks the field unset: it shows 00:00 and clears its flag, so sendTime
				// leaves that row out.
				view.setText("00:00");
				if(index ==0)
				{
					start1=false;
				}else if(index == 1)
				{
					end1=false;
				}else if(index ==2)
				{
					start2=false;
				}else if(index == 3)
				{
					end2=false;
				}else if(index ==4)
				{
					start3=false;
				}else if(index ==5)
				{
					end3=false;
				}
				startPopupWindow.dismiss();
			}
		});
		Button next = (Button)timepickerview.findViewById(R.id.next);
		next.setText("确定");
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm copies the wheel's time into the field and sets its flag. sendTime later
				// strips every colon from this text to build the range.
				view.setText(wheelMain.getTime());
				if(index ==0)
				{
					start1=true;
				}else if(index == 1)
				{
					end1=true;
				}else if(index ==2)
				{
					start2=true;
				}else if(index == 3)
				{
					end2=true;
				}else if(index ==4)
				{
					start3=true;
				}else if(index ==5)
				{
					end3=true;
				}
				
				
				startPopupWindow.dismiss();
			}
		});
		// The field is overwritten on each call, and it is the popup that both buttons dismiss.
		startPopupWindow = new PopupWindow(DeviceSetMuteTimerActivitys.this);
		// A background drawable is set so that outside touches and back presses can close the
		// focusable popup.
		startPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		startPopupWindow.setFocusable(true);
		startPopupWindow.setTouchable(true);
		startPopupWindow.setOutsideTouchable(true);
		startPopupWindow.setContentView(timepickerview);
		startPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT );
		startPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		startPopupWindow.showAtLocation(timepickerview, Gravity.CENTER, 0, 0);
		startPopupWindow.update();
	}
	
	//发送静音的时间段
	private void sendTime()
	{
		// i numbers only the rows actually sent, so if only rows 1 and 3 are complete, row 3 goes
		// out with no 2.
		int i = 1 ;
		 JSONObject jSONObjectData = null;
      	 JSONArray setFNumArray = new JSONArray();
      	 JSONObject object = null;
      	 // A row is sent only when both its start and end were confirmed in the picker or filled
      	 // from the server reply, so the periods the watch keeps are sent again with a new one.
      	 if(start1&& end1)
      	 {
      		object = new JSONObject();
      		try {
      			// For example, 22:00 to 07:30 becomes range "22000730": start digits, then end
      			// digits.
      			object.put("range", startTimer1.getText().toString().replace(":", "")+endTimer1.getText().toString().replace(":", ""));
      			object.put("no", i);
      			object.put("enable",true);
      			setFNumArray.put(object);
      			i++;
      		} catch (JSONException e1) {
      			e1.printStackTrace();
      		}
      	 }
      	 if(start2&& end2)
      	 {
      		object = new JSONObject();
      		try {
      			object.put("range", startTimer2.getText().toString().replace(":", "")+endTimer2.getText().toString().replace(":", ""));
      			object.put("no", i);
      			object.put("enable",true);
      			setFNumArray.put(object);
      			i++;
      		} catch (JSONException e1) {
      			e1.printStackTrace();
      		}
      	 }
      	 if(start3&& end3)
      	 {
      		object = new JSONObject();
      		try {
      			object.put("range", startTimer3.getText().toString().replace(":", "")+endTimer3.getText().toString().replace(":", ""));
      			object.put("no", i);
      			object.put("enable",true);
      			setFNumArray.put(object);
      			i++;
      		} catch (JSONException e1) {
      			e1.printStackTrace();
      		}
      	 }
         	 
         	if(setFNumArray != null && setFNumArray.length() > 0)
         	{
         		try {          		
                 	jSONObjectData = new JSONObject();
					jSONObjectData.put("mrs", setFNumArray);
					jSONObjectData.put("imei", trackerObject.imei);
					DialogManager.getInstance().createLoadingDialog(DeviceSetMuteTimerActivitys.this, "正在提交...").show();
					// Set before sending so that the later "0" reply is reported as a save rather
					// than a clear.
					deleOrUpdate = true;
					 ShakeAndVibrate.sendCommand(2, jSONObjectData.toString(), trackerObject.id, trackerObject.imei);   //跟服务器通信
				} catch (JSONException e) {
						e.printStackTrace();
				}
         		
         		// After a submit all flags are cleared, so submitting again needs each row picked
         		// again or refilled by a reply.
         		start1=false;
	         	start2=false;
	         	start3=false;
	         	end1=false;
	         	end2=false;
	         	end3=false ;
	         	 
         	}else
         	{
         		// Reached when no row has both its start and end set.
         		toastShow("请设置正确的时间段!");
         	}
         	
	}
	
	//得到套接字的静音时间段
		public void getTimerSocket()
		{
			// Only the fetch checks the network; sendTime and the clear action send without this
			// check.
			if(NetworkUtils.isNetworkAvailable(DeviceSetMuteTimerActivitys.this))
			{
				DialogManager.getInstance().createLoadingDialog(DeviceSetMuteTimerActivitys.this, "正在获取中...").show(); 
				// Command 3 takes the imei as its payload and asks for the stored periods. The
				// answer arrives later through runData.
				ShakeAndVibrate.sendCommand(3, trackerObject.imei, trackerObject.id, trackerObject.imei); 
			}else
			{
				toastShow("网络连接不可用!");
			}
			
		}
		
		//处理静音时间段
		public void runData(final String data)
		{
			// The thread only posts the reply to handler. Because handler is created with the
			// activity on the main thread, datahandle runs there and can touch the views.
			Thread thread = new Thread(){
				@Override  
				public void run() {
					Message msg = handler.obtainMessage();  
					msg.what =0 ;
					msg.obj = data;
					handler.sendMessage(msg);  
				}
			};
			thread.start();
		}
		
		//处理返回的
		public void datahandle(String data)
		{
			// Any reply that reaches here closes the loading dialog shown by the fetch, submit or
			// clear.
			DialogManager.getInstance().cancelDialog(); 
			JSONArray jsonArray = null;
			String str = null ; 
			// Short status strings are checked first: "0" is success for a save or clear, and
			// W001, E500 and timeout each map to their own message. Anything else is parsed as a
			// JSON array whose first object holds the mrs list.
			if(data != null && data.equals("0"))
			{
				if(deleOrUpdate)
				{
					toastShow("时间段设置成功!");
				}else
				{
					toastShow("时间段清除成功!");
				}
					
			}else if(data != null && data.equals("W001"))
			{
				toastShow("手表暂未上线,请检查手表!");
			}else if(data != null && data.equals("E500"))
			{
				toastShow("请求失败,请重试!");
			}else if(data != null && data.equals("timeout"))
			{
				toastShow("服务器繁忙!");
			}else 
			{
				JSONArray jsonMrsArray = null ; 
				try {
					 jsonArray = new JSONArray(data);
					 if(jsonArray != null && jsonArray.length() >0)
					 {
						jsonMrsArray = jsonArray.getJSONObject(0).getJSONArray("mrs");
						if(jsonMrsArray != null && jsonMrsArray.length() >0)
						{
							if(jsonMrsArray.length() == 1 )
							{
								//一组
								String first ,second ;
								str= jsonMrsArray.getJSONObject(0).getString("range");
								// A range holds start then end, so "22000730" gives "22:00" and
								// "07:30". substring(6) takes every remaining character as the end
								// minutes.
								first = str.subSequence(0,2)+":"+str.substring(2, 4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer1.setText(first);
								endTimer1.setText(second);
							}else if(jsonMrsArray.length() == 2 )
							{
								String first ,second ;
								str= jsonMrsArray.getJSONObject(0).getString("range");
								first = str.subSequence(0,2)+":"+str.substring(2,4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer1.setText(first);
								endTimer1.setText(second);
								
								str= jsonMrsArray.getJSONObject(1).getString("range");
								first = str.subSequence(0,2)+":"+str.substring(2,4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer2.setText(first);
								endTimer2.setText(second);
								
							}else if(jsonMrsArray.length() == 3 )
							{
								String first ,second ;
								str= jsonMrsArray.getJSONObject(0).getString("range");
								first = str.subSequence(0,2)+":"+str.substring(2,4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer1.setText(first);
								endTimer1.setText(second);
								
								str= jsonMrsArray.getJSONObject(1).getString("range");
								first = str.subSequence(0,2)+":"+str.substring(2,4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer2.setText(first);
								endTimer2.setText(second);
								
								str= jsonMrsArray.getJSONObject(2).getString("range");
								first = str.subSequence(0,2)+":"+str.substring(2,4);
								second = str.subSequence(4,6)+":"+str.substring(6);
								startTimer3.setText(first);
								endTimer3.setText(second);
								
							}
							// Flags are only raised here, never lowered. A 2-row reply marks rows
							// 1 and 2 complete and leaves row 3's flags as they were, while more
							// than 3 rows fills no field and sets no flag.
							int rows = jsonMrsArray.length() <= 3 ? jsonMrsArray.length() : 0;
							start1 |= rows >= 1; end1 |= rows >= 1;
							start2 |= rows >= 2; end2 |= rows >= 2;
							start3 |= rows >= 3; end3 |= rows >= 3;
						}
					 }else if(jsonArray != null && jsonArray.length() == 0)
					 {
						 toastShow("您还未设置静音时间段!");
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	 //  在主线程处理返回数据
	 Handler handler = new Handler()
		{
			 @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case 0: //套接字获得静音时间段的
					// Null or empty replies are dropped before datahandle, so the loading dialog
					// is not closed for them.
					if(msg.obj != null && !msg.obj.equals(""))
					{
						String str = (String) msg.obj ; 
						datahandle(str);
					}
					break;
				}
			}
			
		};

	/**
	 * Only defers to BaseActivity; the periods are fetched once, in onCreate, not on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
