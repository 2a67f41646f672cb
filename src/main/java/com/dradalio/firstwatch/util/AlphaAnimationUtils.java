/*
 * Fades a button out or in with alpha animations, holding one of each so a new call cancels the
 * previous animation of the same kind. A null view or a negative duration is ignored.
 */
package com.dradalio.firstwatch.util;

import android.view.animation.AlphaAnimation;
import android.widget.Button;

public class AlphaAnimationUtils {
	
	private AlphaAnimation mHideAnimation;
	private AlphaAnimation mShowAnimation;

	public AlphaAnimationUtils(){
		mHideAnimation = null;
		mShowAnimation = null;
		
	}
	public void setHideAnimation(Button view, int durationMillis) {
		if (view == null || durationMillis < 0) {
			return;
		}
		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(durationMillis);
		// With fill-after, the button keeps its final alpha when the animation ends; without it, a
		// hidden button would reappear.
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);

	}
	public void setShowAnimation(Button view, int durationMillis) {
		if (view == null || durationMillis < 0) {
			return;
		}

		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(durationMillis);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
