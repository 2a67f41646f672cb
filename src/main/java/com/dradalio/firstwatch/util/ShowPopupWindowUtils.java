/*
 * A popup window whose layout and placement depend on an integer type. Types 2 to 6 each inflate
 * one layout; any other value leaves popMean null. Constructing it shows it at once, so callers
 * never call a show method themselves.
 */
package com.dradalio.firstwatch.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dradalio.firstwatch.R;

public class ShowPopupWindowUtils extends PopupWindow{
	public View popMean=null;

	/**
	 * @param context	上下文
	 * @param view		弹窗依附的视图
	 * @param type		弹窗类型，决定加载的布局和显示方式
	 */
	@SuppressWarnings("deprecation")
	public ShowPopupWindowUtils(Context context,View view,int type) {
		super(context);
		switch (type) {
		case 2:
			popMean=LayoutInflater.from(context).inflate(R.layout.fencepopmean, null);
			break;
		case 3:
			popMean=LayoutInflater.from(context).inflate(R.layout.mapfence_popupwindow, null);
			break;
		case 4:
			popMean=LayoutInflater.from(context).inflate(R.layout.navigation_trajectory, null);
			break;
		case 5:
			popMean=LayoutInflater.from(context).inflate(R.layout.activity_locationoverlaypop, null);
			break;
		case 6:
			popMean=LayoutInflater.from(context).inflate(R.layout.childheard_popupwindow, null);
			break;
		default:
			break;
		}
		// Every type except 5 becomes focusable and dismisses on outside touches; the empty
		// BitmapDrawable background is what lets outside touches reach the popup.
		if (type!=5) {
			// 设置背景
			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置可触摸
			this.setTouchable(true);
			//设置可以获取焦点
			this.setFocusable(true);
			//设置在Touch之外可以点击
			this.setOutsideTouchable(true);
			//设置内容视图
			this.setContentView(popMean);

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// Type 6 drops down under the anchor view with a fade style. Type 8 takes the same
			// branch but inflates no layout. All other types slide up from the bottom of the
			// anchor's window.
			if (type==6) {
				this.setWidth(LayoutParams.MATCH_PARENT);
				this.setHeight(LayoutParams.WRAP_CONTENT);
				this.setAnimationStyle(R.style.animationchildpopupFadeStyle);
				this.showAsDropDown(view);
			}else if (type==8) {
				this.setWidth(LayoutParams.MATCH_PARENT);
				this.setHeight(LayoutParams.WRAP_CONTENT);
				this.setAnimationStyle(R.style.animationchildpopupFadeStyle);
				this.showAsDropDown(view);
			}else {
				this.setWidth(LayoutParams.MATCH_PARENT);
				this.setHeight(LayoutParams.WRAP_CONTENT);
				this.setAnimationStyle(R.style.popuStyle);
				this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			this.update();
		}else {
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setTouchable(true);
			this.setOutsideTouchable(true);
			//设置内容视图
			this.setContentView(popMean);

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.popuStyle);
			this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			this.update();
		}
	}

	
	
}
