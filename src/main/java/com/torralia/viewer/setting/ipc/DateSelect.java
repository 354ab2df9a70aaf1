/*
 * Holds a date and time that start at the current moment, writes them as text into two TextViews,
 * and exposes date and time picker listeners that store the picked values and refresh the matching
 * view. setTextView must be called before either update method runs or either listener fires,
 * because both write to the views it stores.
 */
package com.torralia.viewer.setting.ipc;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSelect {

	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	
	TextView set_date;
	TextView set_time;
	Context context;
	
	public DateSelect(Context context){
		this.context = context;
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so mMonth stays zero-based here and in onDateSet; only the
		// display adds one.
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}
	
	public void setTextView(TextView set_date,TextView set_time){
		this.set_date = set_date;
		this.set_time = set_time;
	}
	
	// updates the date we display in the TextView
	public void updateDateDisplay() {
		// Month and day are zero-padded to two digits, so mMonth 2 and mDay 5 give "-03-05" after
		// the year.
		set_date.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay));
	}

	// updates the time we display in the TextView
	public void updateTimeDisplay() {
		// Only the minute is padded and the hour is not, so mHour 9 and mMinute 5 display as
		// "9:05".
		set_time.setText(new StringBuilder()
		  .append(mHour).append(":")
		  .append((mMinute < 10) ? ("0" + mMinute) : mMinute));
	}
	
	public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	public TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	
}
