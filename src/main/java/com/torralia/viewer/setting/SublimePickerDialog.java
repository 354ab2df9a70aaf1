/*
 * Dialog that hosts a SublimePicker set up to show only its time picker. It forwards the user's
 * choice or cancellation to an optional callback and then dismisses itself in both cases. The
 * callback can be set at any time before the user acts; without one, the dialog simply closes.
 */
package com.torralia.viewer.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.torralia.viewer.R;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SublimePickerDialog extends Dialog {
    SublimePicker mSublimePicker;

    DateFormat mDateFormatter;
    DateFormat mTimeFormatter;

    DateTimeRecurrenceCallback mCallback;
    /**
     * Both handlers check mCallback for null, so the dialog works without a callback and still
     * dismisses itself.
     */
    SublimeListenerAdapter mListener = new SublimeListenerAdapter() {
        @Override
        public void onCancelled() {
            if (mCallback != null)
                mCallback.onCancelled();
            dismiss();
        }

        @Override
        public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate, int
                hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            if (mCallback != null) {

                mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute, recurrenceOption,
                        recurrenceRule);
            }
            dismiss();
        }
    };

    public SublimePickerDialog(Context context) {
        super(context);
        // The title bar is removed in the constructor, before onCreate sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // The short time format is fixed to GMT+0 rather than the device's time zone.
        mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void setDateTimeRecurrenceCallback(DateTimeRecurrenceCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sublime_picker);

        SublimeOptions options = new SublimeOptions();
        // Only the time-picker bit is set, so the picker is activated only for time.
        int displayOptions = 0;
        displayOptions |= SublimeOptions.ACTIVATE_TIME_PICKER;
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(displayOptions);
        // Single values only; no date range can be picked.
        options.setCanPickDateRange(false);

        mSublimePicker = (SublimePicker) findViewById(R.id.sublime_picker);
        mSublimePicker.initializePicker(options, mListener);
    }

    /**
     * Receives the chosen hour and minute plus whatever recurrence data the picker reports.
     */
    public interface DateTimeRecurrenceCallback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }
}
