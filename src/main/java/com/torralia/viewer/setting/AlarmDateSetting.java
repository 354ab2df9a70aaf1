/*
 * Lets the user pick alarm weekdays as a bit mask and returns the mask to the caller. Monday is
 * bit 0x1 and each following day doubles, up to Sunday at 0x40. checkContent only unchecks the
 * toggle of each cleared bit, so the toggles for set bits keep the state the layout gives them.
 * Each row click flips its toggle and adds or subtracts that day's bit in dayVlaue. The confirm
 * row rejects an empty mask with a toast and otherwise finishes with RESULT_OK and the mask in the
 * dayVlaue extra.
 */
package com.torralia.viewer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class AlarmDateSetting extends BaseActivity {

    ToggleButton mon_toggle, tue_toggle, wed_toggle, thu_toggle, fri_toggle,
            sat_toggle, sun_toggle;
    /**
     * Running sum of the bits of the selected days; 0 means no day is selected.
     */
    int dayVlaue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or Android rejects the custom
        // title request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmdatesetting);

        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.alarm_setting_cell_select_date,
                R.string.back_nav_item, R.string.ok_btn, 0);
        initView();
    }

    private void initView() {
        sun_toggle = (ToggleButton) findViewById(R.id.sun_toggle);
        mon_toggle = (ToggleButton) findViewById(R.id.mon_toggle);
        tue_toggle = (ToggleButton) findViewById(R.id.tue_toggle);
        wed_toggle = (ToggleButton) findViewById(R.id.wed_toggle);
        thu_toggle = (ToggleButton) findViewById(R.id.thu_toggle);
        fri_toggle = (ToggleButton) findViewById(R.id.fri_toggle);
        sat_toggle = (ToggleButton) findViewById(R.id.sat_toggle);
        this.findViewById(R.id.sun_layout).setOnClickListener(this);
        this.findViewById(R.id.mon_layout).setOnClickListener(this);
        this.findViewById(R.id.tue_layout).setOnClickListener(this);
        this.findViewById(R.id.wed_layout).setOnClickListener(this);
        this.findViewById(R.id.thu_layout).setOnClickListener(this);
        this.findViewById(R.id.fri_layout).setOnClickListener(this);
        this.findViewById(R.id.sat_layout).setOnClickListener(this);
        findViewById(R.id.opt_linlayout).setOnClickListener(this);
        // A missing extra defaults to 0, so every toggle is unchecked.
        checkContent(getIntent().getIntExtra("dayFlag", 0));
    }

    void checkContent(int dayFlag) {
        // The mask is read from the intent again rather than from the parameter; here both hold
        // the same value.
        dayVlaue = getIntent().getIntExtra("dayFlag", 0);
        // Example: dayFlag 0x15 = 0x1 + 0x4 + 0x10 keeps Monday, Wednesday and Friday, and
        // unchecks the other four days.
        if ((dayFlag & 0x1) == 0) {
            mon_toggle.setChecked(false);
        }
        if ((dayFlag & 0x2) == 0) {
            tue_toggle.setChecked(false);
        }
        if ((dayFlag & 0x4) == 0) {
            wed_toggle.setChecked(false);
        }
        if ((dayFlag & 0x8) == 0) {
            thu_toggle.setChecked(false);
        }
        if ((dayFlag & 0x10) == 0) {
            fri_toggle.setChecked(false);
        }
        if ((dayFlag & 0x20) == 0) {
            sat_toggle.setChecked(false);
        }
        if ((dayFlag & 0x40) == 0) {
            sun_toggle.setChecked(false);
        }

    }

    @Override
    protected void setCid(String cid) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.opt_linlayout: {
                // The result is returned only when at least one day bit is set.
                if (dayVlaue == 0) {
                    showToast(R.string.no_weekly_flag_warning_tips);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("dayVlaue", dayVlaue);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
            case R.id.mon_layout: {
                setCheck(mon_toggle, 0x1);
                break;
            }
            case R.id.tue_layout: {
                setCheck(tue_toggle, 0x2);
                break;
            }
            case R.id.wed_layout: {
                setCheck(wed_toggle, 0x4);
                break;
            }
            case R.id.thu_layout: {
                setCheck(thu_toggle, 0x8);
                break;
            }
            case R.id.fri_layout: {
                setCheck(fri_toggle, 0x10);
                break;
            }
            case R.id.sat_layout: {
                setCheck(sat_toggle, 0x20);
                break;
            }
            case R.id.sun_layout: {
                setCheck(sun_toggle, 0x40);
                break;
            }

        }

    }

    /**
     * Adding or subtracting the bit stays exact because the toggle state says whether the bit is
     * already in the sum. Example: with 0x5, tapping an unchecked Tuesday gives 0x7, and tapping
     * it again gives back 0x5.
     */
    void setCheck(ToggleButton toggleBtn, int value) {
        if (toggleBtn.isChecked()) {
            toggleBtn.setChecked(false);
            dayVlaue = dayVlaue - value;
        } else {
            toggleBtn.setChecked(true);
            dayVlaue = dayVlaue + value;
        }
    }
}
