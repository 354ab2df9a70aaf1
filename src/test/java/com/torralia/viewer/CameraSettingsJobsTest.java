/*
 * Drives the camera settings screens end to end under Robolectric through AppDriver: each test
 * starts a new process, logs in with an account, a camera id and that camera's password, taps its
 * way by visible text, and checks the top activity, the screen texts, switch states and the latest
 * toast. Helpers wrap the repeated steps: opening a camera's settings, flipping a switch, picking
 * an hour, changing the password, reading SD sizes and waiting for a text. Relay.setPowered turns
 * a camera off to drive the failure paths. Each test that turns a camera off turns it back on
 * before its last checks.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltavik.rvs.viewer.Relay;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.setting.AlarmActivity;
import com.torralia.viewer.setting.EmailOtherActivity;
import com.torralia.viewer.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The jobs of a camera's settings screens, each from the start of the program, logged in to an
 * account that has a stand-in camera of this machine's LAN (stubs/.../lan-cameras.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {
    /**
     * Camera ids, passed as the cid to AppDriver.logIn and Relay.setPowered; each test pairs one
     * with that camera's password, such as "kitchen5" for KITCHEN.
     */
    private static final long FRONT_DOOR = 21000001, GARAGE = 21000004, KITCHEN = 21000005, OFFICE_PC = 21000022;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // commit writes synchronously, so the flag is stored before the test's first step.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }

    /**
     * Asserts the settings screen is on top, so a failed login or navigation stops the test here
     * rather than at a later cast of a view found on the wrong activity.
     */
    private AppDriver settingsOf(String email, long cid, String password) {
        AppDriver app = AppDriver.logIn(email, cid, password).tap(text(R.string.camera_list_row_settings));
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        return app;
    }

    private static ToggleButton toggle(AppDriver app, int id) {
        // Unchecked cast: the id must name a ToggleButton on the top activity, or the caller gets
        // a ClassCastException or a null.
        return (ToggleButton) app.top().findViewById(id);
    }

    /** Taps the switch with the view id. */
    private static AppDriver flip(AppDriver app, int id) {
        toggle(app, id).performClick();
        // Returns the settled driver so flips chain, as in flip(flip(app, a), b).
        return app.settle();
    }

    @Test
    public void alarmSettings() {
        AppDriver app = AppDriver.logIn("alarm@example.com", KITCHEN, "kitchen5");
        // Not set up yet: the row's alarm control offers the alarm settings.
        app.tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.alarm_settings_label));
        assertEquals(AlarmActivity.class, app.top().getClass());
        // Tapping "3" picks the third sensitivity option; the check further down reads it back as
        // child index 2 of the radio group.
        flip(app, R.id.open_btn1).tap("3");
        // Buzzer goes from off to on and push from on to off, as the reread below shows.
        flip(flip(app, R.id.buzzer_switch), R.id.push_switch).tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());

        app.tap(text(R.string.camera_list_row_settings));
        // Once saved, the settings screen no longer shows the not-set notice.
        assertFalse(app.texts().contains(text(R.string.camera_settings_alarm_not_set)));
        assertTrue(toggle(app, R.id.alarm_toggle).isChecked());
        app.tap(text(R.string.menu_alarm_settings_label));
        assertTrue(toggle(app, R.id.open_btn1).isChecked() && toggle(app, R.id.buzzer_switch).isChecked()
                && !toggle(app, R.id.push_switch).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) app.top().findViewById(R.id.time_card_sensitivity)).getChildAt(2)).isChecked());

        // Disarmed from the settings' switch, armed again from the camera row.
        flip(app.back(), R.id.alarm_toggle).back().tap(text(R.string.camera_list_row_settings));
        assertFalse(toggle(app, R.id.alarm_toggle).isChecked());
        // Now that the alarm is set up, the row's alarm control arms the camera directly instead
        // of offering the settings.
        app.back().tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.camera_list_row_settings));
        assertTrue(toggle(app, R.id.alarm_toggle).isChecked());

        // A camera without power takes no setting: the code's failure toast, and the old values stay.
        app.tap(text(R.string.menu_alarm_settings_label));
        Relay.setPowered(KITCHEN, false);
        // settle runs before the flip so the app has handled the power change first.
        flip(app.settle(), R.id.push_switch).tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_request_failed), ShadowToast.getTextOfLatestToast());
        // The settings switch is also flipped while the camera is off; the check after power
        // returns shows that this change was not kept either.
        flip(app.back(), R.id.alarm_toggle);
        Relay.setPowered(KITCHEN, true);
        app.back().settle().tap(text(R.string.camera_list_row_settings));
        assertTrue(toggle(app, R.id.alarm_toggle).isChecked());
        // Push is still off, the value saved earlier, not the flip made while the camera had no
        // power.
        assertFalse(toggle(app.tap(text(R.string.menu_alarm_settings_label)), R.id.push_switch).isChecked());
    }

    @Test
    public void emailAlarm() throws Exception {
        AppDriver app = settingsOf("mail@example.com", GARAGE, "garage77").tap(text(R.string.menu_alarm_settings_label));
        flip(app, R.id.email_switch).tap(text(R.string.select_mail_controller_title));
        // "nobody" has no address form, so confirm is refused with the validation toast and the
        // dialog stays for a second try.
        app.type(R.id.email_account_email, "nobody").tap(text(R.string.confirm));
        assertEquals(text(R.string.warnning_email_address_validation), ShadowToast.getTextOfLatestToast());
        app.type(R.id.email_account_email, "ann.settings@example.com").tap(text(R.string.confirm));
        assertTrue(app.texts().contains("ann.settings@example.com"));
        app.tap(text(R.string.send_test_email));
        assertEquals(text(R.string.warnning_send_test_mail_success), ShadowToast.getTextOfLatestToast());

        // A preset provider, then the account comes back to the alarm settings.
        app.tap(text(R.string.email_set)).tap("Gmail").type(R.id.et_email, "ann@gmail.com").type(R.id.et_email_smtp, "app-secret")
                .tap(text(R.string.save_btn));
        // Saving a preset provider returns straight to the alarm settings, which then offer
        // unbinding.
        assertEquals(AlarmActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("ann@gmail.com", text(R.string.setting_page_unbind))));
        app.tap(text(R.string.setting_page_unbind)).tap(text(R.string.confirm));
        // After unbinding, the unbind label shows in place of the account.
        assertTrue(app.texts().contains(text(R.string.unbind)));

        // Own SMTP server: a port typed in is taken, an address must be one.
        app.tap(text(R.string.email_set)).tap(text(R.string.email_other)).type(R.id.et_email, "ann").type(R.id.et_email_pwd, "pw")
                .type(R.id.et_email_smtp, "smtp.example.com").tap(text(R.string.email_port)).tap(text(R.string.email_other));
        // Port 2525 is typed and accepted; the save still fails because "ann" is not an address,
        // which is what the toast reports.
        app.type(R.id.et_input_port, "2525").tap(text(R.string.confirm)).tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_email_address_validation), ShadowToast.getTextOfLatestToast());
        // The preset port 465 changes nothing: the account name still fails validation.
        app.tap(text(R.string.email_port)).tap("465").tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_email_address_validation), ShadowToast.getTextOfLatestToast());
        // A camera without power takes no settings: the screen says so and stays.
        Relay.setPowered(GARAGE, false);
        app.type(R.id.et_email, "ann@example.org").tap(text(R.string.save_btn));
        Thread.sleep(1500);
        // With the camera unpowered the save leaves the screen open, shows the setting-failed
        // toast and leaves no dialog up.
        assertEquals(EmailOtherActivity.class, app.settle().top().getClass());
        assertEquals(text(R.string.warnning_setting_failed), ShadowToast.getTextOfLatestToast());
        assertNull(app.dialog());
        Relay.setPowered(GARAGE, true);
        // Same entries saved again once powered; this time the address shows.
        app.tap(text(R.string.save_btn));
        assertTrue(app.texts().contains("ann@example.org"));

        app.tap(text(R.string.save_btn)).tap(text(R.string.menu_alarm_settings_label));
        assertTrue(toggle(app, R.id.email_switch).isChecked());
        // The recipient confirmed at the start is still there: setting the sending account did not
        // replace it.
        assertTrue(app.texts().contains("ann.settings@example.com"));
    }

    /** Taps the shown time, and picks the hour in the time picker that opens. */
    private static AppDriver pickHour(AppDriver app, int timeId, int hour) {
        // Opens the picker by tapping the time's current text, so that text must appear only once
        // on screen.
        app.tap(((TextView) app.top().findViewById(timeId)).getText().toString());
        // The TimePicker is the first child of the first child of the sublime_picker view.
        ViewGroup picker = (ViewGroup) ((ViewGroup) app.dialog().findViewById(R.id.sublime_picker)).getChildAt(0);
        ((TimePicker) picker.getChildAt(0)).setHour(hour);
        // OK is tapped by the platform label read from the top activity's resources.
        return app.tap(app.top().getString(android.R.string.ok));
    }

    @Test
    public void scheduledRecording() {
        AppDriver app = settingsOf("record.settings@example.com", KITCHEN, "kitchen5").tap(text(R.string.menu_scheduled_recording_label));
        app.tap("OFF").tap(text(R.string.save_btn));
        // Saving with no time set is refused with the not-set toast.
        assertEquals(text(R.string.motion1_notSet_alert), ShadowToast.getTextOfLatestToast());
        List<String> set = pickHour(app, R.id.time_card_start, 8).texts();
        app.tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());
        app.back().tap(text(R.string.camera_list_row_settings)).tap(text(R.string.menu_scheduled_recording_label));
        assertTrue(((CompoundButton) app.top().findViewById(R.id.time_card_enable)).isChecked());
        // The whole list of screen texts must match after reopening, so every label, times
        // included, has to come back from the camera unchanged.
        assertEquals(set, app.texts());
    }

    @Test
    public void alarmScheduleWithWeekdays() {
        // A computer running the camera app has two alarm schedules, each with its hours and days.
        AppDriver app = settingsOf("schedule@example.com", OFFICE_PC, "office135").tap(text(R.string.menu_alarm_settings_label));
        String repeat = text(R.string.alarm_setting_cell_select_date);
        app.tap("OFF").tap(repeat).tap(text(R.string.week_monday)).tap(text(R.string.week_wednesday)).tap(text(R.string.ok_btn));
        // The first cell now reads the repeat label followed by Monday and Wednesday, so the bare
        // repeat label matches only the second schedule's cell.
        app.tap(repeat).tap(text(R.string.week_sunday)).tap(text(R.string.ok_btn));
        List<String> set = pickHour(app, R.id.time_card_start, 8).texts();
        String[] day = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays is indexed by Calendar constants (SUNDAY is 1, MONDAY 2, WEDNESDAY 4;
        // index 0 is empty), so with English symbols this gives the label followed by " Mon Wed".
        String monWed = repeat + " " + day[Calendar.MONDAY] + " " + day[Calendar.WEDNESDAY];
        assertTrue(set.containsAll(Arrays.asList(monWed, repeat + " " + day[Calendar.SUNDAY])));
        app.tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());
        app.tap(text(R.string.menu_alarm_settings_label));
        assertEquals(set, app.texts());
        assertTrue(((CompoundButton) app.top().findViewById(R.id.time_card_enable)).isChecked());

        // The picker opens with the days set: Monday comes off, Wednesday stays.
        app.tap(monWed).tap(text(R.string.week_monday)).tap(text(R.string.ok_btn));
        assertTrue(app.texts().contains(repeat + " " + day[Calendar.WEDNESDAY]));
    }

    @Test
    public void sdCard() {
        AppDriver app = settingsOf("sd@example.com", GARAGE, "garage77").tap(text(R.string.menu_sd_card_setting_label));
        // Total then free size, as the garage camera's card reports them.
        assertTrue(app.texts().containsAll(Arrays.asList("15218MB", "11122MB")));
        app.tap(text(R.string.sd_card_format)).tap(text(R.string.ok_btn));
        assertEquals(text(R.string.format_success), ShadowToast.getTextOfLatestToast());
        // After formatting, free space equals the total.
        assertEquals(Arrays.asList("15218MB", "15218MB"), sdSizes(app.tap(text(R.string.menu_sd_card_setting_label))));
    }

    @Test
    public void sdCardMissing() {
        AppDriver app = settingsOf("nosd@example.com", KITCHEN, "kitchen5").tap(text(R.string.menu_sd_card_setting_label));
        // A camera without a card reports 0MB for both, and formatting it fails.
        assertEquals(Arrays.asList("0MB", "0MB"), sdSizes(app));
        app.tap(text(R.string.sd_card_format)).tap(text(R.string.ok_btn));
        assertEquals(text(R.string.warnning_sd_card_format_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns total first, then free.
     */
    private static List<String> sdSizes(AppDriver app) {
        return Arrays.asList(((TextView) app.top().findViewById(R.id.sd_total)).getText().toString(),
                ((TextView) app.top().findViewById(R.id.sd_free)).getText().toString());
    }

    private static AppDriver changePassword(AppDriver app, String password, String again) {
        // The confirm label is read from the top activity, the change-password screen.
        return app.type(R.id.new_pass, password).type(R.id.new_pass_again, again).tap(app.top().getString(R.string.change_alert_ok_btn));
    }

    @Test
    public void cameraPassword() {
        AppDriver app = settingsOf("pwd@example.com", FRONT_DOOR, "door1234").tap(text(R.string.menu_change_password_label));
        // "abcdefg" is refused with the password instructions toast, while "newpass1" passes.
        changePassword(app, "abcdefg", "abcdefg");
        assertEquals(text(R.string.change_pwd_instruction_content), ShadowToast.getTextOfLatestToast());
        changePassword(app, "newpass1", "newpass2");
        assertEquals(text(R.string.warnning_member_password_different), ShadowToast.getTextOfLatestToast());
        changePassword(app, "newpass1", "newpass1");
        // An accepted change returns to the settings screen.
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        // The camera stays online in the list under the new password.
        assertTrue(app.back().texts().contains(text(R.string.online)));

        // The old password is wrong now, until the new one is entered.
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_cid));
        app.type(R.id.camera_add_by_cid_cid, String.valueOf(FRONT_DOOR)).type(R.id.camera_add_by_cid_pass, "door1234")
                .tap(text(R.string.camera_list_add));
        // Adding the camera again with its old password marks it as having a wrong password.
        assertTrue(app.texts().contains(text(R.string.member_cid_status_wrong_password)));
        // The settings screen offers a fix-password entry for such a camera; saving the new
        // password there brings it back online.
        app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.camera_settings_fix_password))
                .type(R.id.camera_add_by_cid_pass, "newpass1").tap(text(R.string.save_btn));
        assertTrue(app.texts().contains(text(R.string.online)));
        // The camera's first password again, as the other tests know it.
        changePassword(app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.menu_change_password_label)), "door1234", "door1234");
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
    }

    @Test
    public void timeZone() {
        AppDriver app = settingsOf("zone.settings@example.com", GARAGE, "garage77").tap(text(R.string.time_zone_select_label));
        // Automatic time is on when the screen opens.
        assertTrue(toggle(app, R.id.timesetting_switch).isChecked());
        app.tap(((TextView) app.top().findViewById(R.id.set_timezone)).getText().toString());
        ListView zones = (ListView) app.top().findViewById(R.id.zoneListview);
        // The chosen zone then shows as the row's GMT offset and its name joined by a comma.
        String zone = ((TextView) zones.getChildAt(0).findViewById(R.id.timezone_gmt)).getText() + ","
                + ((TextView) zones.getChildAt(0).findViewById(R.id.timezone_name)).getText();
        app.tap(((TextView) zones.getChildAt(0).findViewById(R.id.timezone_name)).getText().toString());
        assertTrue(app.texts().contains(zone));
        app.tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(app.tap(text(R.string.time_zone_select_label)).texts().contains(zone));

        // Set by hand: the camera keeps the time it is given.
        flip(app, R.id.timesetting_switch);
        // Switching to manual time shows a date; that shown date is what must come back after
        // saving.
        String date = ((TextView) app.top().findViewById(R.id.set_date)).getText().toString();
        app.tap(text(R.string.save_btn)).tap(text(R.string.time_zone_select_label));
        assertFalse(toggle(app, R.id.timesetting_switch).isChecked());
        assertTrue(app.texts().contains(date));
    }

    /** Lets the program run until the screen shows the text (the version check's HTTP request has its own thread). */
    private static AppDriver until(AppDriver app, String text) {
        // At most 50 waits of 100 ms, five seconds of program time; it returns either way and the
        // caller's assertion fails if the text never appeared.
        for (int i = 0; i < 50 && !app.texts().contains(text); i++) {
            app.waitFor(Duration.ofMillis(100));
        }
        return app;
    }

    @Test
    public void firmwareUpgrade() {
        AppDriver app = until(settingsOf("upgrade@example.com", FRONT_DOOR, "door1234"), text(R.string.check_new_version));
        // The version the camera reports before upgrading.
        assertTrue(app.texts().contains("v1.0.2"));
        app.tap(text(R.string.check_new_version));
        until(app, text(R.string.upgrade_confirm)).tap(text(R.string.confirm));
        assertTrue(app.texts().contains(text(R.string.upgrading_version)));
        // the camera's check five seconds on: still upgrading; five more: done
        assertTrue(app.waitFor(Duration.ofSeconds(5)).texts().contains(text(R.string.upgrading_version)));
        // Ten seconds after the upgrade started, the camera's check reports done.
        app.waitFor(Duration.ofSeconds(5));
        assertTrue(until(app, text(R.string.has_new_cur_version)).texts().contains("v1.0.3"));
        // Settings opened afresh read the new version from the camera.
        assertTrue(app.back().tap(text(R.string.camera_list_row_settings)).texts().contains("v1.0.3"));
        // Up to date: the camera's own check says so.
        assertTrue(until(app, text(R.string.has_new_cur_version)).texts().contains(text(R.string.has_new_cur_version)));
    }

    @Test
    public void hotspotMode() {
        AppDriver app = settingsOf("ap@example.com", GARAGE, "garage77");
        // Hotspot mode starts off.
        assertFalse(toggle(app, R.id.ap_toggle).isChecked());
        // In hotspot mode the camera leaves the relay and opens its hotspot, which the Hotspot tab shows.
        flip(app, R.id.ap_toggle).back();
        // Leaving the relay, the camera shows offline in the camera list.
        assertTrue(app.texts().containsAll(Arrays.asList("Garage", text(R.string.offline))));
        // The hotspot name is "IPC-" followed by the camera id, "IPC-21000004" for GARAGE.
        app.tap(text(R.string.main_tab_ap)).joinWifi("IPC-" + GARAGE);
        assertTrue(app.texts().containsAll(Arrays.asList("IPC-" + GARAGE, text(R.string.online))));
        // Switched back through its hotspot, it returns to the relay.
        app.tap(text(R.string.camera_list_row_settings));
        assertTrue(toggle(app, R.id.ap_toggle).isChecked());
        // Hotspot mode is turned off over the hotspot, then the phone joins the home network again
        // and the camera tab is checked.
        flip(app, R.id.ap_toggle).back().joinWifi("HomeNet").tap(text(R.string.main_tab_camera));
        assertTrue(app.texts().containsAll(Arrays.asList("Garage", text(R.string.online))));
        // The settings read back from the camera show hotspot mode off.
        assertFalse(toggle(app.tap(text(R.string.camera_list_row_settings)), R.id.ap_toggle).isChecked());
    }
}
