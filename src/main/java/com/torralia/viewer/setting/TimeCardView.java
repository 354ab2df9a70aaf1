package com.torralia.viewer.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.ScheduleSetting;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.Constants;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Card editing one schedule slot (index) of camera iCam: on/off, start and end time of day, and
 * for alarms (mode 0) also the weekdays and the sensitivity (interval value 1..3). Timed
 * recording (mode 1) has no weekdays, its owner sends every day. Alarms of IPC Linux cameras get
 * their on/off, hours and days from AlarmActivity, so that card shows only the sensitivity.
 * Edits stay in the card until setConfig writes them into the slot.
 */
public class TimeCardView extends LinearLayout implements View.OnClickListener,
        SublimePickerDialog.DateTimeRecurrenceCallback {

    /** Request code AlarmActivity answers by calling checkContent on the card whose start flag is set. */
    private static final int REQUEST_WEEK = 4;

    private TextView mTitle, mStart, mEnd, mWeek;
    private ToggleButton mEnable;
    private RadioGroup mSensitivity;
    private SublimePickerDialog mPicker;

    private ScheduleSetting mSetting;
    private int mMode;
    private int mStartSecond, mEndSecond, mWeekFlag;
    private boolean mPickingStart;
    private boolean mStartFlag;

    public TimeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.time_card_view, this);
        mTitle = (TextView) findViewById(R.id.time_card_title);
        mEnable = (ToggleButton) findViewById(R.id.time_card_enable);
        mStart = (TextView) findViewById(R.id.time_card_start);
        mEnd = (TextView) findViewById(R.id.time_card_end);
        mWeek = (TextView) findViewById(R.id.time_card_week);
        mSensitivity = (RadioGroup) findViewById(R.id.time_card_sensitivity);
        mStart.setOnClickListener(this);
        mEnd.setOnClickListener(this);
        mWeek.setOnClickListener(this);
        mPicker = new SublimePickerDialog(context);
        mPicker.setDateTimeRecurrenceCallback(this);
    }

    /**
     * Shows slot index of alarm[iCam] (mode 0) or timed[iCam] (mode 1); the other array is null.
     * A missing slot is created in the record. Without a record for iCam the card hides itself.
     */
    public void setData(RvsAlarmRecordInfo[] alarm, RvsTimeRecordInfo[] timed, int iCam, int index,
            String label, int mode, int avsType) {
        mMode = mode;
        Object[] infos = mode == 0 ? alarm : timed;
        if (infos == null || infos.length <= iCam || infos[iCam] == null) {
            setVisibility(GONE);
            return;
        }
        ScheduleSetting[] settings = mode == 0 ? alarm[iCam].getScheduleSettings()
                : timed[iCam].getScheduleSettings();
        if (settings == null) {
            settings = new ScheduleSetting[index + 1];
        } else if (settings.length <= index) {
            settings = Arrays.copyOf(settings, index + 1);
        }
        if (settings[index] == null) {
            settings[index] = new ScheduleSetting();
        }
        if (mode == 0) {
            alarm[iCam].setScheduleSettings(settings);
        } else {
            timed[iCam].setScheduleSettings(settings);
        }
        mSetting = settings[index];

        mTitle.setText(label + " " + (index + 1));
        mEnable.setChecked(mSetting.isEnable());
        mStartSecond = mSetting.getStartSecond();
        mEndSecond = mSetting.getEndSecond();
        mWeekFlag = mSetting.getWeekFlag();
        showTimes();
        showWeek();
        int level = mSetting.getIntervalValue();
        if (level >= 1 && level <= 3) {
            ((RadioButton) mSensitivity.getChildAt(level - 1)).setChecked(true);
        }

        boolean linuxAlarm = mode == 0 && avsType == Constants.SER_TYPE_IPC_LINUX;
        mEnable.setVisibility(linuxAlarm ? GONE : VISIBLE);
        findViewById(R.id.time_card_times).setVisibility(linuxAlarm ? GONE : VISIBLE);
        mWeek.setVisibility(mode == 0 && !linuxAlarm ? VISIBLE : GONE);
        findViewById(R.id.time_card_sensitivity_zone).setVisibility(mode == 0 ? VISIBLE : GONE);
    }

    /** Writes the card's values into its schedule slot. */
    public void setConfig() {
        if (mSetting == null) {
            return;
        }
        mSetting.setEnable(mEnable.isChecked());
        mSetting.setStartSecond(mStartSecond);
        mSetting.setEndSecond(mEndSecond);
        if (mMode == 0) {
            mSetting.setWeekFlag(mWeekFlag);
            View checked = mSensitivity.findViewById(mSensitivity.getCheckedRadioButtonId());
            if (checked != null) {
                mSetting.setIntervalValue(mSensitivity.indexOfChild(checked) + 1);
            }
        }
    }

    /** True while this card waits for the weekday picker it started. */
    public boolean getStartFlag() {
        return mStartFlag;
    }

    public void setStartFlag(boolean startFlag) {
        mStartFlag = startFlag;
    }

    /** Takes the weekday mask returned by AlarmDateSetting (Monday 0x1 .. Sunday 0x40). */
    public void checkContent(int dayFlag) {
        mWeekFlag = dayFlag;
        showWeek();
    }

    @Override
    public void onClick(View v) {
        if (v == mWeek) {
            mStartFlag = true;
            ((Activity) getContext()).startActivityForResult(
                    new Intent(getContext(), AlarmDateSetting.class).putExtra("dayFlag", mWeekFlag),
                    REQUEST_WEEK);
        } else {
            mPickingStart = v == mStart;
            mPicker.show();
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
        if (mPickingStart) {
            mStartSecond = hourOfDay * 3600 + minute * 60;
        } else {
            mEndSecond = hourOfDay * 3600 + minute * 60;
        }
        showTimes();
    }

    /** Seconds of the day are shown through the picker's GMT+0 formatter, e.g. 3600 as 1:00. */
    private void showTimes() {
        mStart.setText(getContext().getString(R.string.time_card_start,
                mPicker.mTimeFormatter.format(new Date(mStartSecond * 1000L))));
        mEnd.setText(getContext().getString(R.string.time_card_end,
                mPicker.mTimeFormatter.format(new Date(mEndSecond * 1000L))));
    }

    /** Lists the short names of the days set in the mask, Monday first. */
    private void showWeek() {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder days = new StringBuilder();
        for (int bit = 0; bit < 7; bit++) {
            if ((mWeekFlag & (1 << bit)) != 0) {
                // bit 0 is Monday and bit 6 Sunday, which Calendar numbers 2..7 and 1.
                days.append(' ').append(names[bit == 6 ? Calendar.SUNDAY : Calendar.MONDAY + bit]);
            }
        }
        mWeek.setText(getContext().getString(R.string.alarm_setting_cell_select_date) + days);
    }
}
