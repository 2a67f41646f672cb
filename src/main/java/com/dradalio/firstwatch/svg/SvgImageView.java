package com.dradalio.firstwatch.svg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The avatar images of the binding screen. */
public class SvgImageView extends ImageView {

	/**
	 * Only the two-argument constructor that layout inflation uses.
	 */
	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
