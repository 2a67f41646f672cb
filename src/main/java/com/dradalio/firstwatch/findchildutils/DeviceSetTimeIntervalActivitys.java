/*
 * Lets the user pick a location interval of 1 to 30 minutes for one tracker and send it to the
 * device. onCreate builds the screen through findViewById, which reads the tracker passed in the
 * intent, sets the seek bar from its settings string st and wires the header buttons. Submitting
 * asks for confirmation, keeps the chosen minutes in timeMessage and sends a command. A reply
 * string that reaches datahandle, directly or through runData and the handler, then patches st.
 * The back button returns st to the caller with result code 20 under the extra "strst".
 */
package com.dradalio.firstwatch.findchildutils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.BaseActivity;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.view.HeaderLayout;
import com.dradalio.firstwatch.widgettimes.SilenceTimeWheelMain;

/**
 * 家人守护定位时间间隔界面
 */
public class DeviceSetTimeIntervalActivitys extends BaseActivity implements
        View.OnClickListener {
    private HeaderLayout headerLayout;
    /**
     * Set in onCreate so other code can reach the running instance.
     */
    public static DeviceSetTimeIntervalActivitys deviceSetTimeIntervalActivity = null;
    private SilenceTimeWheelMain wheelMain;
    private Toast toasts=null;
    /**
     * Device settings string taken from the tracker; characters 16–17 hold the interval in minutes
     * as two digits, read when the screen opens and rewritten after a successful change.
     */
    private String st="";
    private SeekBar seekBar;
    private TextView timeText;
    private TrackerObjectEntity trackerObject;
    private final String mPageName = "DeviceSetTimeIntervalActivitys";
    /**
     * Minutes chosen at the last confirmed submit, kept until datahandle uses them to patch st and
     * then reset to empty.
     */
    String timeMessage="";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.device_time_select_one);
        findViewById();
        deviceSetTimeIntervalActivity=this;
    }

    @Override
    protected void findViewById() {

        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		int widthP=dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTitle("时间间隔");

        headerLayout
                .setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
                    @Override
                    public void onClick() {
                    	Intent intenest=new Intent();
                    	// Hands back st, including any interval patched by datahandle, so the
                    	// caller can update its own copy; RightFragment checks for result code 20.
                    	intenest.putExtra("strst", st);
                        setResult(20, intenest);
                        finish();
                    }
                });
        headerLayout.setRightButtonTextAndListener("提交", null,
                new HeaderLayout.onRightButtonClickListener() {

                    @Override
                    public void onClick() {
                    	submit();
                    }
                });
        headerLayout.leftButtonClickListener();
        headerLayout.rightButtonClickListener();
        
        trackerObject=(TrackerObjectEntity) getIntent().getSerializableExtra("trackerObject");
        // The intent must carry the tracker under "trackerObject", because st, imei and id are all
        // read from it.
        st=trackerObject.st;
        
        seekBar=(SeekBar)findViewById(R.id.timeline);
        timeText=(TextView)findViewById(R.id.timer_title);
        
        // Progress runs from 0 to 29 and is shown as progress+1, giving 1 to 30 minutes.
        seekBar.setMax(29);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				timeText.setText((progress+1)+"分钟");
			}
		});
        /**设置seekbar的位置**/
        if(st!=null&&!st.equals("")){
        	try {
        		// Example: "05" gives k=5 and progress 4, which is shown as 5 minutes. Values
        		// above 30 fall back to progress 0 (1 minute). A string that is too short or not
        		// numeric throws, and the bar stays at its default.
        		String	str=st.substring(16, 18);
            	int k=Integer.parseInt(str);
            	if(k>30){
            		seekBar.setProgress(0);
            	}else{
                	seekBar.setProgress(k-1);
            	}
			} catch (Exception e) {
			}
        }
		
    }


	@Override
	protected void initView() {
		
	}

    @Override
    public void onClick(View v) {

    }

	// handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the activity, so datahandle can touch the UI; only
			// what==0 with a non-empty string is passed on.
			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				if (data != null && !data.equals("")) {
					datahandle(data);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * thread
	 * 
	 * @param data
	 */
	public void runData(final String data) {
		// Posts the reply to handler from a background thread, so a caller on any thread ends up
		// in datahandle on the main thread.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 处理服务器返回结果 **/
	public void datahandle(String data) {
		// The loading dialog opened by submit is closed for every reply, including unrecognised
		// ones, which show no message.
		DialogManager.getInstance().cancelDialog();
		if (data != null && data.equals("0")) {
			Toast toasts = Toast
					.makeText(
							DeviceSetTimeIntervalActivitys.this,
							"时间间隔修改成功!",
							Toast.LENGTH_LONG);
			// Only a string long enough to contain the interval field is patched; a missing or
			// shorter string is left unchanged.
			if(st!=null&&st.length()>=18){
				// Pads one digit so the field keeps two characters: timeMessage "7" turns
				// characters 16–17 into "07", while "15" is written as is, so the rest of st keeps
				// its positions.
				if(timeMessage.length()<2){
					st=st.substring(0, 16)+"0"+timeMessage+st.substring(18);
				}else{
					st=st.substring(0, 16)+timeMessage+st.substring(18);
				}
			}
			timeMessage="";
			toasts.show();
		}else if(data != null && data.equals("1")){
			Toast toasts = Toast
					.makeText(DeviceSetTimeIntervalActivitys.this,
							"修改失败，请重试!",
							Toast.LENGTH_LONG);
			toasts.show();
		}else if(data != null && data.equals("2")){
			Toast toasts = Toast
					.makeText(DeviceSetTimeIntervalActivitys.this,
							"手表不在线，请检测手表是否开机或者状态是否良好!",
							Toast.LENGTH_LONG);
			toasts.show();
		}
	}
	
	
	public void toastShow(String str){
		// One Toast is reused, so repeated calls replace its text instead of queuing new toasts.
		if(toasts==null){
			toasts=Toast.makeText(DeviceSetTimeIntervalActivitys.this, str, Toast.LENGTH_SHORT);
		}else{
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
    public void submit() {
		
		AlertDialogManager.getInstance().createAlertDialog(DeviceSetTimeIntervalActivitys.this, "确定修改时间间隔吗？", "取消", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					 
						AlertDialogManager.getInstance().cancelAlertDialog();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Read when the user confirms, so the value sent is whatever the bar shows
						// at that moment.
						int	progress=seekBar.getProgress();
						
						timeMessage=""+(progress+1);
						
						/** 这里是发送给服务器的信息 **/
		    			final String strecode = "kt*wzgz*jg*"+timeMessage+"*"+trackerObject.imei+"*";
		
		    			DialogManager.getInstance()
		    					.createLoadingDialog(DeviceSetTimeIntervalActivitys.this, "正在提交...").show();
		    			// The confirmation dialog is closed only after the command has been handed
		    			// to ShakeAndVibrate with the tracker's id and imei.
		    			ShakeAndVibrate.sendCommand(4, strecode, trackerObject.id, trackerObject.imei);
						AlertDialogManager.getInstance().cancelAlertDialog();
					}
				}).show();
		
	}
}
