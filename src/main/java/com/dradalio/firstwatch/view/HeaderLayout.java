/*
 * Top bar built on demand. init inflates header_layout into this view and finds the title and both
 * buttons, which the other methods need, so init must run first. Listeners are stored apart from
 * the buttons and only reach them once leftButtonClickListener or rightButtonClickListener wires
 * the taps.
 */
package com.dradalio.firstwatch.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.firstwatch.R;

/**
 * The screens' top bar: a back button on the left, a title, and a text button on the right.
 */
public class HeaderLayout extends LinearLayout {

	public enum HeaderStyle {
		/**
		 * The only style; init accepts it and always builds the same bar.
		 */
		TITLE_LEFT_RIGHTBUTTON
	}

	public interface onLeftButtonClickListener {
		void onClick();
	}

	public interface onRightButtonClickListener {
		void onClick();
	}

	/**
	 * The inflated bar; init replaces it, along with the title and buttons, each time it runs.
	 */
	public View set_top;
	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private onLeftButtonClickListener leftListener;
	private onRightButtonClickListener rightListener;

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(HeaderStyle style) {
		// Clearing first keeps repeated init calls from stacking one bar under another.
		removeAllViews();
		set_top = LayoutInflater.from(getContext()).inflate(R.layout.header_layout, this, false);
		addView(set_top);
		title = (TextView) set_top.findViewById(R.id.header_title);
		leftButton = (Button) set_top.findViewById(R.id.header_left);
		rightButton = (Button) set_top.findViewById(R.id.header_right);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setLeftClickListener(onLeftButtonClickListener listener) {
		leftListener = listener;
	}

	public void setRightButtonTextAndListener(String text, Drawable icon, onRightButtonClickListener listener) {
		rightButton.setText(text);
		// The icon is placed left of the text, and the right button is made visible here.
		rightButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		rightButton.setVisibility(View.VISIBLE);
		rightListener = listener;
	}

	/** Hands taps on the left button to the listener set before. */
	public void leftButtonClickListener() {
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored listener is read at tap time, so it may be set before or after the
				// taps are wired; with none set, a tap does nothing.
				if (leftListener != null) {
					leftListener.onClick();
				}
			}
		});
	}

	/** Hands taps on the right button to the listener set before. */
	public void rightButtonClickListener() {
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick();
				}
			}
		});
	}
}
