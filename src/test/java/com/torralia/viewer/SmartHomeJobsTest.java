package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.viewer.Relay;
import com.taltavik.rvs.viewer.SmartHome;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.taltavik.zxing.scan.camera.CameraManager;
import com.torralia.viewer.smart.SmartControlCenterActivity;
import com.torralia.viewer.smart.SmartDeviceActivity;
import com.torralia.viewer.smart.SmartDeviceInActivity;
import com.torralia.viewer.smart.SmartDeviceRetrievalActivity;
import com.torralia.viewer.smart.SmartDeviceSetActivity;
import com.torralia.viewer.smart.SmartModeSetActivity;
import com.torralia.viewer.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The smart-home jobs of a camera with the 433 MHz radio (Living room in lan-cameras.txt), each
 * from the start of the program, logged in and with the camera added: scene modes, the devices
 * and their settings, editing a mode, adding a device and the hidden device list. The camera's
 * own detectors are Camera motion and Camera humanoid.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeJobsTest {
    private static final long LIVING = 21000433;
    /** A door sensor (type 11) and the name the camera gives it, from the end of its id. */
    private static final byte[] DOOR = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
    /** Its QR code: the type less 10, the id between a first and a last character. */
    private static final String DOOR_CODE = "type=1;id=x0011223344556677x";
    /** How long the scanner takes to read the code it is shown. */
    private static final Duration SCAN = Duration.ofSeconds(1);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        SmartHome.factoryReset(LIVING);
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    @After
    public void hideQrCode() {
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** Logs in to a new account, adds the camera and opens its smart home from the Alarm control of its row. */
    private AppDriver openSmartHome(String email) {
        AppDriver app = AppDriver.logIn(email);
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_cid));
        app.type(R.id.camera_add_by_cid_cid, String.valueOf(LIVING)).type(R.id.camera_add_by_cid_pass, "living42")
                .tap(text(R.string.camera_list_add));
        app.tap(text(R.string.camera_list_row_alarm));
        assertEquals(SmartControlCenterActivity.class, app.top().getClass());
        return app;
    }

    /** Taps a switch (it shows no text) on the top screen. */
    private static AppDriver click(AppDriver app, int id) {
        app.top().findViewById(id).performClick();
        return app.settle();
    }

    private static boolean isOn(AppDriver app, int id) {
        return ((ToggleButton) app.top().findViewById(id)).isChecked();
    }

    private static String shown(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Whether the camera's sensor of that type raises the alarm in the scene mode. */
    private static boolean raisesAlarm(int modeId, int type) {
        for (SceneModeInfo mode : Viewer.getViewer().getScene().getSceneModeInfo(LIVING)) {
            for (SensorInfoOfScene sensor : mode.getWorkModeId() == modeId ? mode.getSensorInfo() : new SensorInfoOfScene[0]) {
                if (sensor.getType() == type) {
                    return sensor.isOpen();
                }
            }
        }
        throw new AssertionError("no sensor of type " + type + " in mode " + modeId);
    }

    @Test
    public void sceneModesSwitchAndStayAfterReopening() {
        AppDriver app = openSmartHome("modes.433@example.com");
        assertFalse(app.texts().contains(text(R.string.smart_nignt)));
        assertTrue(app.texts().containsAll(Arrays.asList("Camera motion", "Camera humanoid")));

        // The modes are off until switched on in the mode settings; then Home is in force.
        app.tap(text(R.string.mode_edit));
        assertEquals(SmartModeSetActivity.class, app.top().getClass());
        click(app, R.id.smartToggle).tap(text(R.string.smart_finish));
        assertEquals(SmartControlCenterActivity.class, app.top().getClass());
        assertEquals(text(R.string.smart_at_home), shown(app, R.id.tv_mode_select));

        app.tap(text(R.string.smart_nignt));
        assertEquals(text(R.string.smart_nignt), shown(app, R.id.tv_mode_select));
        app.back().tap(text(R.string.camera_list_row_alarm));
        assertEquals(text(R.string.smart_nignt), shown(app, R.id.tv_mode_select));
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.smart_at_home), text(R.string.smart_out_home))));
    }

    @Test
    public void theLiveViewHasASmartHomePage() {
        AppDriver app = openSmartHome("live.433@example.com");
        app.back().tap("Living room").waitFor(Duration.ofSeconds(3));
        ViewPager pager = app.top().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(app.settle().texts().containsAll(Arrays.asList(text(R.string.smart_add_device), text(R.string.device_manage))));
        assertEquals(MainActivity.class, app.back().top().getClass());
    }

    @Test
    public void deviceSettingsAreSavedAndReadBack() {
        Viewer.getViewer().addSmtDevice(LIVING, 11, DOOR);
        AppDriver app = openSmartHome("devices.433@example.com");
        app.tap(text(R.string.device_manage));
        assertTrue(app.texts().containsAll(Arrays.asList("Camera motion", "Camera humanoid", "6677")));
        // The camera's own detectors have a screen of their own.
        assertEquals(SmartDeviceInActivity.class, app.tap("Camera motion").top().getClass());
        app.back();

        app.tap("6677");
        assertEquals(SmartDeviceSetActivity.class, app.top().getClass());
        assertTrue(isOn(app, R.id.smart_push_Toggle));
        app.type(R.id.et_smart_name, "Back door");
        click(app, R.id.smart_push_Toggle);
        click(app, R.id.smart_buzzer_Toggle).tap(text(R.string.smart_finish));
        assertFalse(app.texts().contains("6677"));

        app.tap("Back door");
        assertEquals("Back door", shown(app, R.id.et_smart_name));
        assertFalse(isOn(app, R.id.smart_push_Toggle));
        assertTrue(isOn(app, R.id.smart_buzzer_Toggle));

        app.tap(text(R.string.delete_title)).tap(text(R.string.confirm_btn));
        assertEquals(text(R.string.warnning_delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("Back door"));
        assertTrue(app.texts().contains("Camera motion"));
    }

    @Test
    public void editAModeWithItsSensors() {
        AppDriver app = openSmartHome("edit.433@example.com");
        click(app.tap(text(R.string.mode_edit)), R.id.smartToggle);
        assertTrue(app.texts().indexOf(text(R.string.smart_not_in_mode)) < app.texts().indexOf("Camera motion"));
        // Camera motion joins the modes and raises the alarm at night.
        app.tap("Camera motion").tap(text(R.string.confirm_btn));
        assertTrue(app.texts().indexOf("Camera motion") < app.texts().indexOf(text(R.string.smart_not_in_mode)));
        app.tap(text(R.string.smart_nignt));
        app.tap(text(R.string.smart_finish));

        // In force, a mode leaves out the sensors it governs.
        app.tap(text(R.string.smart_nignt));
        assertFalse(app.texts().contains("Camera motion"));
        assertTrue(app.texts().contains("Camera humanoid"));
        assertTrue(raisesAlarm(3, 5));
        assertFalse(raisesAlarm(1, 5));

        // Finishing on the camera's motion screen changes no mode.
        boolean outsideTheModes = raisesAlarm(0, 5);
        click(app.tap(text(R.string.device_manage)).tap("Camera motion"), R.id.opt_linlayout);
        assertEquals(outsideTheModes, raisesAlarm(0, 5));
        assertTrue(raisesAlarm(3, 5));
    }

    @Test
    public void addADeviceAfterTheScan() throws Exception {
        AppDriver app = openSmartHome("add.433@example.com");
        WifiSetupJobsTest.showQrCode(DOOR_CODE);
        app.tap(text(R.string.smart_add_device)).waitFor(SCAN);
        assertEquals(text(R.string.smart_add_sucess), ShadowToast.getTextOfLatestToast());
        app.type(R.id.et_smart_name, "Back door").tap(text(R.string.smart_finish));
        assertTrue(app.texts().contains(text(R.string.set_mode)));
        app.tap(text(R.string.cancel)).tap(text(R.string.device_manage));
        assertTrue(app.texts().contains("Back door"));

        // The same code again: the camera has the device already.
        app.back();
        app.tap(text(R.string.smart_add_device)).waitFor(SCAN);
        assertEquals(text(R.string.repeat_add), ShadowToast.getTextOfLatestToast());
        assertEquals(SmartControlCenterActivity.class, app.top().getClass());
    }

    @Test
    public void aCameraCodeIsNoSmartDevice() throws Exception {
        AppDriver app = openSmartHome("camera-code.433@example.com");
        WifiSetupJobsTest.showQrCode("cid=21000001&type=1");
        app.tap(text(R.string.smart_add_device)).waitFor(SCAN);
        assertTrue(app.texts().contains(text(R.string.qr_invalid)));
        app.tap(text(R.string.confirm_btn));
        assertEquals(SmartControlCenterActivity.class, app.top().getClass());

        // Nor is a code whose type is no number.
        WifiSetupJobsTest.showQrCode("type=door;id=[1234]");
        app.tap(text(R.string.smart_add_device)).waitFor(SCAN);
        assertTrue(app.texts().contains(text(R.string.qr_invalid)));
        app.tap(text(R.string.confirm_btn));
        assertEquals(SmartControlCenterActivity.class, app.top().getClass());
    }

    @Test
    public void withoutAnAnswerFromTheSmartHomeAddingWaitsForIt() {
        AppDriver app = openSmartHome("retrieval.433@example.com");
        Relay.setPowered(LIVING, false);
        app.tap(text(R.string.smart_add_device));
        assertEquals(SmartDeviceRetrievalActivity.class, app.top().getClass());
        app.tap(text(R.string.smart_add_device));
        assertEquals(text(R.string.smart_add_failed), ShadowToast.getTextOfLatestToast());
        Relay.setPowered(LIVING, true);
        assertEquals(CaptureActivity.class, app.tap(text(R.string.smart_add_device)).top().getClass());
    }

    @Test
    public void theHiddenDeviceListAddsAndRemoves() throws Exception {
        AppDriver app = openSmartHome("legacy.433@example.com");
        app.back().tap(text(R.string.camera_list_row_settings));
        assertFalse(app.texts().contains(text(R.string.smart_control_center)));
        app.tapQuickly(text(R.string.camera_settings_firmware), 5).tap(text(R.string.smart_control_center));
        assertEquals(SmartDeviceActivity.class, app.top().getClass());
        assertEquals(text(R.string.no_smart_device), ShadowToast.getTextOfLatestToast());

        // The scan hands on the code's type (1, a door sensor) and id.
        WifiSetupJobsTest.showQrCode(DOOR_CODE);
        click(app, R.id.opt_linlayout).waitFor(SCAN);
        assertEquals(text(R.string.smart_add_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.smart11), "0011223344556677")));

        app.tap(text(R.string.smart_delete_all));
        assertEquals(text(R.string.no_smart_device), ShadowToast.getTextOfLatestToast());
    }
}
