// Stand-in for com.appeaser.sublimepickerlibrary.datepicker.SelectedDate (SublimePicker 2.1.x,
// not served): the type of the date argument. The stand-in picker has no date picker, so it
// reports no date.
package com.appeaser.sublimepickerlibrary.datepicker;

public class SelectedDate {
}
