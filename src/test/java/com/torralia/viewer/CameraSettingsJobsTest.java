package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltavik.rvs.viewer.Account;
import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.setting.AlarmActivity;
import com.torralia.viewer.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The jobs of a camera's settings screens, each from the start of the program, logged in to an
 * account that has a stand-in camera of this machine's LAN (stubs/.../lan-cameras.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {
    private static final String PASSWORD = "secret1";
    private static final long FRONT_DOOR = 21000001, GARAGE = 21000004, KITCHEN = 21000005;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** Logs in to a new account that has the camera, on the main screen. */
    private AppDriver logIn(String email, long cid, String password) {
        Viewer.getViewer().getAccount().registerByEmail(email, PASSWORD);
        Account phone = new Account();
        phone.loginByEmail(email, PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        phone.addCid(cid, "admin", password, null);
        AppDriver app = new AppDriver().launch();
        app.type(R.id.emailaccount, email).type(R.id.password, PASSWORD).tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        return app;
    }

    private AppDriver settingsOf(String email, long cid, String password) {
        AppDriver app = logIn(email, cid, password).tap(text(R.string.camera_list_row_settings));
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        return app;
    }

    private static ToggleButton toggle(AppDriver app, int id) {
        return (ToggleButton) app.top().findViewById(id);
    }

    /** Taps the switch with the view id. */
    private static AppDriver flip(AppDriver app, int id) {
        toggle(app, id).performClick();
        return app.settle();
    }

    @Test
    public void alarmSettings() {
        AppDriver app = logIn("alarm@example.com", GARAGE, "garage77");
        // Not set up yet: the row's alarm control offers the alarm settings.
        app.tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.alarm_settings_label));
        assertEquals(AlarmActivity.class, app.top().getClass());
        flip(app, R.id.open_btn1).tap("3");
        flip(flip(app, R.id.buzzer_switch), R.id.push_switch).tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());

        app.tap(text(R.string.camera_list_row_settings));
        assertFalse(app.texts().contains(text(R.string.camera_settings_alarm_not_set)));
        assertTrue(toggle(app, R.id.alarm_toggle).isChecked());
        app.tap(text(R.string.menu_alarm_settings_label));
        assertTrue(toggle(app, R.id.open_btn1).isChecked() && toggle(app, R.id.buzzer_switch).isChecked()
                && toggle(app, R.id.push_switch).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) app.top().findViewById(R.id.time_card_sensitivity)).getChildAt(2)).isChecked());

        // Disarmed from the settings' switch, armed again from the camera row.
        flip(app.back(), R.id.alarm_toggle).back().tap(text(R.string.camera_list_row_settings));
        assertFalse(toggle(app, R.id.alarm_toggle).isChecked());
        app.back().tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.camera_list_row_settings));
        assertTrue(toggle(app, R.id.alarm_toggle).isChecked());
    }

    @Test
    public void emailAlarm() {
        AppDriver app = settingsOf("mail@example.com", GARAGE, "garage77").tap(text(R.string.menu_alarm_settings_label));
        flip(app, R.id.email_switch).tap(text(R.string.select_mail_controller_title));
        app.type(R.id.email_account_email, "nobody").tap(text(R.string.confirm));
        assertEquals(text(R.string.warnning_email_address_validation), ShadowToast.getTextOfLatestToast());
        app.type(R.id.email_account_email, "ann@example.com").tap(text(R.string.confirm));
        assertTrue(app.texts().contains("ann@example.com"));
        app.tap(text(R.string.send_test_email));
        assertEquals(text(R.string.warnning_send_test_mail_success), ShadowToast.getTextOfLatestToast());

        // A preset provider, then the account comes back to the alarm settings.
        app.tap(text(R.string.email_set)).tap("Gmail").type(R.id.et_email, "ann@gmail.com").type(R.id.et_email_smtp, "app-secret")
                .tap(text(R.string.save_btn));
        assertEquals(AlarmActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("ann@gmail.com", text(R.string.setting_page_unbind))));
        app.tap(text(R.string.setting_page_unbind)).tap(text(R.string.confirm));
        assertTrue(app.texts().contains(text(R.string.unbind)));

        // Own SMTP server: a port typed in is not taken, an address must be one.
        app.tap(text(R.string.email_set)).tap(text(R.string.email_other)).type(R.id.et_email, "ann").type(R.id.et_email_pwd, "pw")
                .type(R.id.et_email_smtp, "smtp.example.com").tap(text(R.string.email_port)).tap(text(R.string.email_other));
        app.type(R.id.et_input_port, "2525").tap(text(R.string.confirm)).tap(text(R.string.save_btn));
        assertEquals(text(R.string.input_email_pwd_or_smtp), ShadowToast.getTextOfLatestToast());
        app.tap(text(R.string.email_port)).tap("465").tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_email_address_validation), ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_email, "ann@example.org").tap(text(R.string.save_btn));
        assertTrue(app.texts().contains("ann@example.org"));

        app.tap(text(R.string.save_btn)).tap(text(R.string.menu_alarm_settings_label));
        assertTrue(toggle(app, R.id.email_switch).isChecked());
        assertTrue(app.texts().contains("ann@example.com"));
    }
}
