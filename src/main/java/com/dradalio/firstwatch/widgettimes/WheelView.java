package com.dradalio.firstwatch.widgettimes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A scrolling wheel of consecutive numbers; the current item counts from the first value.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The value is set last, once the range that bounds it is in place.
	 */
	void setRange(int from, int to, int value) {
		setMinValue(from);
		setMaxValue(to);
		setValue(value);
	}

	public int getCurrentItem() {
		// Example: range 1-12 at value 3 gives item 2.
		return getValue() - getMinValue();
	}
}
