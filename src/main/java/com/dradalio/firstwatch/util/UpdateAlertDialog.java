/*
 * Builds a modal prompt with a message and one confirm button from a fixed layout, through a
 * lazily created shared instance. The back key and outside touches cannot dismiss the dialog, so
 * the caller's click listener must close it. The caller must also call show.
 */
package com.dradalio.firstwatch.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.firstwatch.R;

public class UpdateAlertDialog {
	private Dialog alertDialog;
	private static UpdateAlertDialog alertDialogUpdateManager=null;
	
	
    public  static UpdateAlertDialog  getInstance(){
    	if(alertDialogUpdateManager==null){
			alertDialogUpdateManager=new UpdateAlertDialog();
		}
		return alertDialogUpdateManager;
    }
    
    public Dialog createAlertUpDateDialog(Context context,String msg,String sureBtnMsg,View.OnClickListener surelistener){

		View v = LayoutInflater.from(context).inflate(R.layout.layout_version_dialog, null);
		// The content view is this inner RelativeLayout found by id, not the inflated root; views
		// outside it in the layout are not shown.
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.alertdialog);
		TextView tv_title = (TextView) v.findViewById(R.id.tvPromptMsg);
		Button btnSure = (Button) v.findViewById(R.id.btnSure);
		btnSure.setText(sureBtnMsg);
		tv_title.setText(msg);
		btnSure.setOnClickListener(surelistener);
		// Each call replaces the stored dialog, so the field only refers to the most recently
		// built one.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCanceledOnTouchOutside(false);//用户不能点击对话框之外的区域退出
		alertDialog.setCancelable(false);//用户不能通过返回键关闭
		alertDialog.setContentView(layout);
		return alertDialog;
    }
}
