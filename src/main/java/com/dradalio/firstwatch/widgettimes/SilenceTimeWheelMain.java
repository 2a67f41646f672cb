/*
 * Sets up the hour and minute wheels found in a view and reads them back as a zero-padded time.
 */
package com.dradalio.firstwatch.widgettimes;

import android.view.View;

import com.dradalio.firstwatch.R;

import java.util.Locale;

/**
 * Hour and minute wheels of the silence_timepicker layout.
 */
public class SilenceTimeWheelMain {
	public int screenheight;
	private final WheelView wv_hours, wv_mins;

	public SilenceTimeWheelMain(View view) {
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	public void initDateTimePicker(int hour, int minute) {
		// Hours span 0 to 23 and minutes 0 to 59, starting at the given time.
		wv_hours.setRange(0, 23, hour);
		wv_mins.setRange(0, 59, minute);
	}

	/** The picked time as HH:mm. */
	public String getTime() {
		// Zero-padded: hour 7 and minute 5 give "07:05", and Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d", wv_hours.getValue(), wv_mins.getValue());
	}
}
