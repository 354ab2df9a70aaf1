// Stand-in for com.appeaser.sublimepickerlibrary.helpers.SublimeOptions (SublimePicker 2.1.x,
// not served): the options the app sets. The stand-in picker has only a time picker and no date
// ranges, which is all the app asks for, so the choices are accepted without being stored.
package com.appeaser.sublimepickerlibrary.helpers;

public class SublimeOptions {

    public static final int ACTIVATE_TIME_PICKER = 0x02;

    public enum Picker {
        TIME_PICKER
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        return this;
    }
}
