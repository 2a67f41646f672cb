/*
 * Shows, edits, saves and clears up to eight family (alarm) numbers for one watch, identified by
 * the TrackerObjectEntity passed in the intent. onCreate binds the eight fields and sends a read
 * request with ShakeAndVibrate mode 1. A reply string enters through setEditViewText, which posts
 * it to the handler, and the handler passes it to datahandle. datahandle either shows a status
 * toast or fills the fields from JSON. keep() checks and sends the non-blank numbers with mode 0,
 * and the delete button sends an empty list with the same mode; deOrupdate and count are the state
 * shared between these requests and the replies.
 */
package com.dradalio.firstwatch.findchildutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalio.firstwatch.AppManager;
import com.dradalio.firstwatch.BaseActivity;
import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.manager.AlertDialogManager;
import com.dradalio.firstwatch.manager.DialogManager;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.socket.ShakeAndVibrate;
import com.dradalio.firstwatch.util.CSBService;
import com.dradalio.firstwatch.util.CommonTools;
import com.dradalio.firstwatch.util.NetworkUtils;
import com.dradalio.firstwatch.view.HeaderLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SoswebActivitys
 * @Description: 亲情号码设置(报警号码)
 */

public class SoswebActivitys extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the live instance in onCreate, so code outside the activity can reach it, for example
     * to call setEditViewText with a reply.
     */
    public static SoswebActivitys soswebActivityContext = null;
    private final String mPageName = "SoswebActivitys";
    /* 亲情号码view属性 */
    public EditText num_view1, num_view2, num_view3, num_view4, num_view5, num_view6, num_view7, num_view8;
    private Button deleteBtn;
    /**
     * Trimmed text of all eight fields from the last keep() call, in slot order, with blanks kept
     * as "" so index i always maps to slot i + 1.
     */
    private ArrayList<String> NumberList = new ArrayList<String>();
    private int count = 0;
    CSBService csbService = new CSBService();
    /**
     * One toast reused by toastShow, so a new message replaces the text of the current one instead
     * of queueing another toast.
     */
    private Toast toasts = null;
    /**
     * True when the last mode-0 request was a save from keep(), false when it was a clear from the
     * delete button.
     */
    private boolean deOrupdate = false;
    /**
     * The watch's own mobile number, copied from trackerObject in findViewById; keep() refuses any
     * entry equal to it.
     */
    private String phonemobile = "";
    private HeaderLayout headerLayout;
    private TrackerObjectEntity trackerObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加Activity到堆栈
        AppManager.getInstance()
                .addActivity(this);
        setContentView(R.layout.sosseting);
        // Has to run before getAffectionNumberSocket, because it sets trackerObject, whose imei
        // and id the read request uses.
        findViewById();
        soswebActivityContext = this;
        getAffectionNumberSocket();
    }

    // 删除按钮
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sosset_delete_btn:
                // A count of zero means no numbers are stored on the watch, so no clear request
                // is sent.
                if (count == 0) {
                    CommonTools.showToast(SoswebActivitys.this, "无号码可以清除!");
                    break;
                } else {
                    AlertDialogManager.getInstance()
                            .createAlertDialog(SoswebActivitys.this, "确定清除亲情号？", "取消", "確定", (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialogManager.getInstance()
                                            .cancelAlertDialog();
                                }
                            }), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialogManager.getInstance()
                                            .cancelAlertDialog();
                                    // A clear is sent as the same mode-0 payload as a save, only
                                    // with an empty "fns" array, so the watch is left with no
                                    // numbers.
                                    JSONArray setFNumArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("imei", trackerObject.imei);
                                        jsonObject.put("fns", setFNumArray);

                                        DialogManager.getInstance()
                                                .createLoadingDialog(SoswebActivitys.this, "正在删除中...")
                                                .show();
                                        deOrupdate = false;
                                        ShakeAndVibrate.sendCommand(0, jsonObject
                                                .toString(), trackerObject.id, trackerObject.imei);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The fields are blanked at once, before any reply; count only
                                    // drops to zero when datahandle later receives "0".
                                    num_view1.setText("");
                                    num_view2.setText("");
                                    num_view3.setText("");
                                    num_view4.setText("");
                                    num_view5.setText("");
                                    num_view6.setText("");
                                    num_view7.setText("");
                                    num_view8.setText("");

                                }
                            })
                            .show();
                    break;
                }
        }
    }

    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        // 获取屏幕宽度，设置顶部布局的宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(dm);
        int widthP = dm.widthPixels;
        // The header bar is given the full screen width in pixels and a height that wraps its
        // content.
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTitle("设置亲情号码");

        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.setRightButtonTextAndListener("保存", null, new HeaderLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                keep();
            }
        });
        headerLayout.leftButtonClickListener();
        headerLayout.rightButtonClickListener();

        // The intent must carry a Serializable "trackerObject" extra; its mobile, imei and id are
        // read straight away and by every request.
        trackerObject = (TrackerObjectEntity) this.getIntent()
                .getSerializableExtra("trackerObject");
        phonemobile = trackerObject.mobile;
        num_view1 = (EditText) findViewById(R.id.num_view1);
        num_view2 = (EditText) findViewById(R.id.num_view2);
        num_view3 = (EditText) findViewById(R.id.num_view3);
        num_view4 = (EditText) findViewById(R.id.num_view4);
        num_view5 = (EditText) findViewById(R.id.num_view5);
        num_view6 = (EditText) findViewById(R.id.num_view6);
        num_view7 = (EditText) findViewById(R.id.num_view7);
        num_view8 = (EditText) findViewById(R.id.num_view8);
        deleteBtn = (Button) findViewById(R.id.sosset_delete_btn);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    public void getAffectionNumberSocket() {
        if (NetworkUtils.isNetworkAvailable(SoswebActivitys.this)) {
            DialogManager.getInstance()
                    .createLoadingDialog(SoswebActivitys.this, "正在获取中...")
                    .show();
            // Mode 1 is the read request; the imei is passed both as the payload and as the device
            // identifier.
            ShakeAndVibrate.sendCommand(1, trackerObject.imei,
                    trackerObject.id, trackerObject.imei);

        } else {
            Toast toasts = Toast.makeText(SoswebActivitys.this, "网络连接不可用!", Toast.LENGTH_LONG);
            toasts.show();
        }
    }

    /**
     * Can be called from any thread; the worker thread only posts message 0 with the data, so
     * datahandle runs on the handler's thread and can update the views.
     */
    public void setEditViewText(final String data) {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * With several calls in a row, only the latest text stays on screen, because the same toast
     * object is updated and shown again.
     */
    public void toastShow(String str) {
        if (toasts == null) {
            toasts = Toast.makeText(SoswebActivitys.this, str, Toast.LENGTH_SHORT);
        } else {
            toasts.setText(str);
        }
        toasts.show();
    }

    /**
     * Dismisses the loading dialog first, then checks fixed reply codes in order: "0" success,
     * "timeout", "1" failure, "2" watch offline, "W001" offline (worded by deOrupdate), "" no
     * data. Anything else is parsed as the number list.
     */
    public void datahandle(String data) {
        DialogManager.getInstance()
                .cancelDialog();
        if (data != null && data.equals("0")) {
            if (deOrupdate) {
                toastShow("亲情号码设置成功!");
                // Count is rebuilt from what was saved, for example NumberList ["a", "", "b", "",
                // "", "", "", ""] gives 8 - 6 = 2.
                count = NumberList.size() - Collections.frequency(NumberList, "");
            } else {
                toastShow("亲情号码删除成功!");
                count = 0;
            }
        } else if (data != null && data.equals("timeout")) {
            toastShow("服务器繁忙,未加载到数据!");
        } else if (data != null && data.equals("1")) {
            toastShow("亲情号码设置失败,请重试!");
        } else if (data != null && data.equals("2")) {
            toastShow("手表暂未上线,请检查手表!");
        } else if (data != null && data.equals("W001")) {
            if (deOrupdate) {
                toastShow("手表未在线,未能提交数据!");
            } else {
                toastShow("手表未在线,未能清除!");
            }
        } else if (data != null && data.equals("")) {
            toastShow("暂未获取到数据!");
        } else {
            try {
                // Expected shape is [{"fns":[{"no":"1","mobile":"..."}, ...]}]; only the first
                // element of the outer array is read.
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONArray jsonFnsArray = jsonArray.getJSONObject(0)
                            .getJSONArray("fns");
                    if (jsonFnsArray != null)
                        if (jsonFnsArray.length() > 0) {
                            // Each entry goes into the field matching its "no" value "1" to "8";
                            // any other value is skipped. count is added to, not reset, so a
                            // second list would add to the earlier total.
                            for (int i = 0; i < jsonFnsArray.length(); i++) {
                                JSONObject jsonObject = jsonFnsArray.getJSONObject(i);
                                // getString throws JSONException when "no" or "mobile" is missing;
                                // that ends the loop at that entry, and the fields filled before
                                // it keep their values.
                                if (jsonObject.getString("no")
                                        .equals("1")) {
                                    num_view1.setText(jsonObject.getString("mobile"));
                                    // count tracks how many numbers the watch holds, from the
                                    // server and from each confirmed save or clear. The delete
                                    // button relies on it to decide whether there is anything
                                    // to clear.
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("2")) {
                                    num_view2.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("3")) {
                                    num_view3.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("4")) {
                                    num_view4.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("5")) {
                                    num_view5.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("6")) {
                                    num_view6.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("7")) {
                                    num_view7.setText(jsonObject.getString("mobile"));
                                    count++;
                                    continue;
                                } else if (jsonObject.getString("no")
                                        .equals("8")) {
                                    num_view8.setText(jsonObject.getString("mobile"));
                                    count++;
                                }
                            }
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during field initialisation on the main thread with the no-argument constructor, so
     * it is bound to the main looper and its messages run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    // Null replies are dropped here; an empty one reaches datahandle as "no data".
                    if (data != null) {
                        datahandle(data);
                    }
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Steps run in order, and each check can stop the save: collect the eight trimmed fields,
     * require at least one number, reject duplicates, build the payload, reject the watch's own
     * number, then send.
     */
    public void keep() {
        if (NumberList.size() > 0) {
            // Emptied so that the list holds exactly the eight values of this attempt, keeping
            // index and slot aligned.
            NumberList.clear();
        }
        String num1 = num_view1.getText()
                .toString()
                .trim();
        String num2 = num_view2.getText()
                .toString()
                .trim();
        String num3 = num_view3.getText()
                .toString()
                .trim();
        String num4 = num_view4.getText()
                .toString()
                .trim();
        String num5 = num_view5.getText()
                .toString()
                .trim();
        String num6 = num_view6.getText()
                .toString()
                .trim();
        String num7 = num_view7.getText()
                .toString()
                .trim();
        String num8 = num_view8.getText()
                .toString()
                .trim();
        // When all eight are blank, NumberList stays empty and only the hint toast at the end is
        // shown.
        if (!num1.equals("") || !num2.equals("") || !num3.equals("") || !num4.equals("") || !num5.equals("")
                || !num6.equals("") || !num7.equals("") || !num8.equals("")) {
            NumberList.add(num1);
            NumberList.add(num2);
            NumberList.add(num3);
            NumberList.add(num4);
            NumberList.add(num5);
            NumberList.add(num6);
            NumberList.add(num7);
            NumberList.add(num8);

            // Compares every pair (i, j) with j > i, and a blank value at j is skipped, so any
            // number of empty slots is allowed. Example: "x" in slots 2 and 5 matches at i = 1, j
            // = 4, shows the toast and returns before anything is sent.
            for (int i = 0; i < NumberList.size() - 1; i++) {
                for (int j = NumberList.size() - 1; j > i; j--) {
                    if ("".equals(NumberList.get(j))) {
                        continue;
                    }
                    if (NumberList.get(j)
                            .equals(NumberList.get(i))) {
                        CommonTools.showToast(SoswebActivitys.this, "不能设置两个相同的亲情号码!");
                        return;
                    }

                }
            }
            JSONArray setFNumArray = new JSONArray();
            // 把非空号码及其序号放入JSON中
            for (int i = 0; i < NumberList.size(); i++) {
                if (!"".equals(NumberList.get(i))) {
                    JSONObject jSONObject = new JSONObject();
                    try {
                        // "no" is the 1-based slot as a string, so gaps are kept: numbers in slots
                        // 1 and 3 are sent as "1" and "3", with nothing for slot 2.
                        jSONObject.put("no", i + 1 + "");
                        jSONObject.put("mobile", NumberList.get(i));
                        setFNumArray.put(jSONObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Always true at this point, since the earlier check ensured at least one non-blank
            // number.
            if (setFNumArray.length() > 0) {
                boolean flag = true;
                // Every non-blank entry is compared with the watch's own number. A single match
                // blocks the whole save, and nothing is sent.
                for (int i = 0; i < NumberList.size(); i++) {
                    if (!"".equals(NumberList.get(i)) && NumberList.get(i)
                            .equals(phonemobile)) {
                        flag = false;
                    }
                }
                if (!flag) {
                    toastShow("亲情号码不能与手表手机号相同!");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("imei", trackerObject.imei);
                        jsonObject.put("fns", setFNumArray);
                        CommonTools.showProgressDialog(SoswebActivitys.this, "", "正在提交中...");
                        // The flag has to be set before the request goes out. datahandle reads it
                        // to tell a save reply from a clear reply, because both use the same
                        // sendCommand mode 0.
                        deOrupdate = true;
                        ShakeAndVibrate.sendCommand(0, jsonObject.toString(),
                                trackerObject.id, trackerObject.imei);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            // Reached only when every field is blank after trimming; no request is sent.
            toastShow("至少输入一个亲情号码!");
        }
    }

}
