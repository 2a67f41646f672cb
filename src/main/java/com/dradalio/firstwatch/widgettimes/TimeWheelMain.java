/*
 * Sets up year, month, day, hour and minute wheels from a starting time and formats the chosen
 * values as a timestamp whose seconds are always zero.
 */
package com.dradalio.firstwatch.widgettimes;

import android.view.View;

import com.dradalio.firstwatch.R;

import java.util.Locale;

/**
 * Date and time wheels of the timepicker layout.
 */
public class TimeWheelMain {
	public static final int START_YEAR = 2000;
	public int screenheight;
	public WheelView wv_year, wv_month, wv_day;
	private final WheelView wv_hours, wv_mins;

	public TimeWheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/** month is 0-based, as Calendar gives it. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year.setRange(START_YEAR, 2100, year);
		// Calendar's 0-based month is shifted, so month 0 shows as 1.
		wv_month.setRange(1, 12, month + 1);
		wv_day.setRange(1, 31, day);
		wv_hours.setRange(0, 23, hour);
		wv_mins.setRange(0, 59, minute);
	}

	/** The picked time as yyyy-MM-ddTHH:mm:ss. */
	public String getTime() {
		// Item indices are turned back into values: year 2024 is item 24, plus 2000; month 3 is
		// item 2, plus 1; day 9 is item 8, plus 1.
		return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:00",
				wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1, wv_hours.getValue(), wv_mins.getValue());
	}
}
