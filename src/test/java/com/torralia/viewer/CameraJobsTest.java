/*
 * Drives the program from a fresh process through AppDriver to check what the main screen's camera
 * jobs show and store. Each test starts from the @Before reset, then either logs in directly or
 * first has another Account on the same sign-in service add or bind cameras. Assertions read three
 * sources: AppDriver.texts() and top() for what is on screen, ShadowToast for the last toast, and
 * storedCids() for what the program keeps in its local camera database. Relay.setPowered and the
 * http.proxyPort property switch a camera or the account service off mid-test, and each is
 * switched back before the next step that needs it.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltavik.rvs.viewer.Account;
import com.taltavik.rvs.viewer.Relay;
import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.cameralist.BindStreamer;
import com.torralia.viewer.cameralist.CameraAddCID;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.cameralist.PushListActvity;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.video.VideoTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera jobs of the main screen, each from the start of the program and logged in. The
 * cameras are the stand-in cameras of this machine's LAN (stubs/.../lan-cameras.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Must equal AppDriver.PASSWORD, because otherPhone registers and signs in an email with this
     * constant while AppDriver.logIn registers and signs in the same email with its own.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Declared long so they box to Long: AppDriver.logIn casts every even camera argument to Long,
     * and storedCids() holds Long, so assertEquals against these lists compares equal values.
     */
    private static final long FRONT_DOOR = 21000001, GARDEN = 21000002, HALL = 21000003, GARAGE = 21000004, KITCHEN = 21000005, PORCH = 21000006,
            OLD_PHONE = 21000021;
    /**
     * The Robolectric application, used for string resources, shared preferences and the
     * CameraInfoManager database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so login state, singletons and screens from an earlier test never
     * carry over; only disk data does.
     */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // commit() writes synchronously, so the flag is already stored when the test launches the
        // program.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    /**
     * Resolves the resource in the current configuration, so assertions follow the program's own
     * strings instead of repeating them.
     */
    private String text(int id) {
        return context.getString(id);
    }

    /** An account signed in on another phone: what it does reaches the same sign-in service. */
    private static Account otherPhone(String email) {
        Viewer.getViewer().getAccount().registerByEmail(email, PASSWORD);
        Account phone = new Account();
        phone.loginByEmail(email, PASSWORD);
        // Lets the login's main-thread callbacks run, so the caller can add or bind cameras on the
        // returned account straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return phone;
    }

    /**
     * A new CameraInfoManager on each call reads the database as it is now; tests compare these
     * lists in order, so they rely on the order getAllCameraInfos returns.
     */
    private List<Long> storedCids() {
        List<Long> cids = new ArrayList<>();
        for (CameraInfo info : new CameraInfoManager(context).getAllCameraInfos()) {
            cids.add(info.getCid());
        }
        return cids;
    }

    /**
     * The last tap hits the CID screen's own button, which shares its text with the list's add
     * button; the returned driver has already settled.
     */
    private AppDriver addByCid(AppDriver app, long cid, String password) {
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_cid));
        return app.type(R.id.camera_add_by_cid_cid, String.valueOf(cid)).type(R.id.camera_add_by_cid_pass, password)
                .tap(text(R.string.camera_list_add));
    }

    /**
     * Four cameras added elsewhere appear after login, a removal elsewhere disappears after a
     * refresh, and a camera losing power shows as offline until it is powered again.
     */
    @Test
    public void seeAndSyncTheCameraList() {
        Account phone = otherPhone("sync@example.com");
        phone.addCid(FRONT_DOOR, "admin", "door1234", null);
        phone.addCid(GARDEN, "admin", "garden99", null);
        phone.addCid(GARAGE, "admin", "garage77", null);
        phone.addCid(PORCH, "admin", "porch321", null);

        AppDriver app = AppDriver.logIn("sync@example.com");
        assertTrue(app.texts().containsAll(Arrays.asList("Front door", "Garden")));
        assertFalse(app.texts().contains(text(R.string.offline)));
        assertEquals(Arrays.asList(FRONT_DOOR, GARDEN, GARAGE, PORCH), storedCids());

        phone.removeCid(FRONT_DOOR);
        // The removal is checked only after this pull-to-refresh, which settles before the list
        // and database are read.
        app.pullDown();
        assertFalse(app.texts().contains("Front door"));
        assertEquals(Arrays.asList(GARDEN, GARAGE, PORCH), storedCids());

        Relay.setPowered(GARDEN, false);
        // Settling first lets the program notice the lost power before the row is tapped; an
        // offline row answers with a toast and the offline label instead of a new screen.
        app.settle().tap("Garden");
        assertTrue(app.texts().contains(text(R.string.offline)));
        assertEquals(text(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
        Relay.setPowered(GARDEN, true);
        app.settle();
        // Settling again, with power back, is what turns the label to online.
        assertTrue(app.texts().contains(text(R.string.online)));

        // The row icons of Garden, the first row, and the live views, each closed again with Back.
        app.tap(text(R.string.camera_list_row_settings));
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        app.back().tap(text(R.string.camera_list_row_recordings));
        assertEquals(VideoTabActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.alarm_video_txt), text(R.string.alarm_novideo_tip))));
        app.back().tap(text(R.string.message));
        assertEquals(PushListActvity.class, app.top().getClass());
        assertTrue(app.texts().contains(text(R.string.push_list_empty)));
        app.back();
        // Garden has a fisheye lens, Garage a plain one, and Porch reports none.
        opensAndCloses(app, "Garden", FisheyeWatchActivity.class);
        opensAndCloses(app, "Garage", WatchActivity.class);
        opensAndCloses(app, "Porch", WatchActivityDirect.class);
    }

    /**
     * getClass() equality rejects a subclass of the expected screen; Back must return straight to
     * MainActivity, not to some screen in between.
     */
    private void opensAndCloses(AppDriver app, String row, Class<?> screen) {
        app.tap(row);
        assertEquals(screen, app.top().getClass());
        assertTrue(app.texts().contains(text(R.string.live_hold_to_talk)));
        assertEquals(MainActivity.class, app.back().top().getClass());
    }

    /**
     * The first driver is dropped; newProcess destroys its screens and clears singletons, so the
     * second launch has only what the login stored on disk.
     */
    @Test
    public void camerasComeOnlineAgainAfterARestart() {
        AppDriver.logIn("restart@example.com", GARAGE, "garage77");
        AppDriver.newProcess();
        // still logged in: the new process goes straight to the list, and the account's cameras are reached
        AppDriver app = new AppDriver().launch();
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("Garage", text(R.string.online))));
        assertFalse(app.texts().contains(text(R.string.offline)));
    }

    @Test
    public void camerasComeOnlineAgainAfterLoggingOutAndIn() {
        AppDriver app = AppDriver.logIn("relogin@example.com", GARAGE, "garage77");
        // Logging out from the user tab leaves the login screen on top, which is where type()
        // finds the email and password fields.
        app.tap(text(R.string.main_tab_user)).tap(text(R.string.logout));
        app.type(R.id.emailaccount, "relogin@example.com").type(R.id.password, PASSWORD).tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("Garage", text(R.string.online))));
        assertFalse(app.texts().contains(text(R.string.offline)));
    }

    /**
     * Each tab tap settles, then checks a text that only that tab's content shows.
     */
    @Test
    public void theBottomBarOpensItsTabs() {
        AppDriver app = AppDriver.logIn("tabs@example.com");
        // No Messages tab: messages open per camera from its row.
        assertFalse(app.texts().contains(text(R.string.main_tab_message)));
        assertTrue(app.tap(text(R.string.main_tab_album)).texts().contains(text(R.string.edit)));
        assertTrue(app.tap(text(R.string.main_tab_user)).texts().contains("tabs@example.com"));
        assertTrue(app.tap(text(R.string.main_tab_ap)).texts().contains(text(R.string.my_ap_device)));
        assertTrue(app.tap(text(R.string.main_tab_camera)).texts().contains(text(R.string.camera_list_title)));
    }

    /**
     * The owner binds KITCHEN, so this account's attempt to add it is refused with the
     * bound-by-another-account toast.
     */
    @Test
    public void addACameraByCid() {
        Account owner = otherPhone("owner@example.com");
        owner.addCid(KITCHEN, "admin", "kitchen5", null);
        owner.bindDevice(KITCHEN);
        AppDriver app = AppDriver.logIn("add@example.com");

        // The third tap presses the CID screen's add button with both fields empty; the assertion
        // checks this leaves CameraAddCID on top.
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_cid)).tap(text(R.string.camera_list_add));
        assertEquals(CameraAddCID.class, app.top().getClass());
        // A CID no camera answers to gives the invalid-CID toast and keeps the screen open for
        // another try.
        app.type(R.id.camera_add_by_cid_cid, "99999999").type(R.id.camera_add_by_cid_pass, "any").tap(text(R.string.camera_list_add));
        assertEquals(text(R.string.client_add_invalid_cid_tips), ShadowToast.getTextOfLatestToast());
        app.type(R.id.camera_add_by_cid_cid, String.valueOf(KITCHEN)).type(R.id.camera_add_by_cid_pass, "kitchen5")
                .tap(text(R.string.camera_list_add));
        assertEquals(text(R.string.warnning_add_failed_by_otheraccount_binded), ShadowToast.getTextOfLatestToast());
        // The wait dialog is gone with the answer.
        assertNull(app.dialog());
        // Back on this screen leads to the main screen.
        app.back();

        // A wrong password adds the camera, which then reports the wrong password.
        addByCid(app, HALL, "wrong");
        // A wrong password is not refused on the add screen: the camera is stored and its row
        // shows the wrong-password status.
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("Hall", text(R.string.member_cid_status_wrong_password))));
        app.tap(text(R.string.camera_list_row_settings));
        assertTrue(app.texts().contains(text(R.string.camera_settings_fix_password)));

        // Adding it again with its password replaces it.
        addByCid(app.back(), HALL, "hall2024");
        assertTrue(app.texts().containsAll(Arrays.asList("Hall", text(R.string.online))));
        assertEquals(Arrays.asList(HALL), storedCids());
    }

    /**
     * Searches the LAN from the add menu, checks the row icons by streamer type, then adds the
     * phone that answered.
     */
    @Test
    public void addACameraByLanSearch() {
        AppDriver app = AppDriver.logIn("lan@example.com");
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.root_sidebar_add_cid_by_lansearch_label))
                .tap(text(R.string.lan_search_btn)).waitFor(Duration.ofSeconds(5));
        assertTrue(app.texts().containsAll(Arrays.asList("Old phone", "Office PC", "Front door", "Garden")));
        // each row shows the kind of streamer that answered: a phone, a computer, an IP camera
        ListView rows = (ListView) app.top().findViewById(R.id.athome_find_wlan_list);
        List<Integer> icons = new ArrayList<>();
        // Reads the first three list children, so the expected icon list fixes both the kinds
        // found and the order of the rows.
        for (int i = 0; i < 3; i++) {
            icons.add(shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.find_wlan_camera)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.avs_type_android, R.drawable.avs_type_windows, R.drawable.avs_type_ipc), icons);

        app.tap(text(R.string.camera_list_add)).tap(text(R.string.confirm));
        // Confirming without a password gives the empty-info toast and adds nothing.
        assertEquals(text(R.string.empty_info), ShadowToast.getTextOfLatestToast());

        app.tap(text(R.string.camera_list_add)).type(R.id.password, "phone2468").tap(text(R.string.confirm));
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("Old phone", text(R.string.online))));
        assertEquals(Arrays.asList(OLD_PHONE), storedCids());
        ImageView type = app.top().findViewById(R.id.type_icon);
        // After adding, the main list's type icon uses the right-facing variant of the same kind
        // shown in the search row.
        assertEquals(R.drawable.avs_type_android_right, shadowOf(type.getDrawable()).getCreatedFromResId());
        // a phone has the alarm rows and none of an IP camera's own (SD card, Wi-Fi, firmware)
        app.tap(text(R.string.camera_list_row_settings));
        assertTrue(app.texts().contains(text(R.string.menu_alarm_settings_label)));
        assertFalse(app.texts().contains(text(R.string.menu_sd_card_setting_label)));
    }

    @Test
    public void cameraSettingsRenameBindAndDelete() {
        // Both accounts add GARAGE but only the neighbour binds it, so the bind checks below run
        // against another account's binding.
        otherPhone("settings@example.com").addCid(GARAGE, "admin", "garage77", null);
        Account other = otherPhone("neighbour@example.com");
        other.addCid(GARAGE, "admin", "garage77", null);
        other.bindDevice(GARAGE);
        AppDriver app = AppDriver.logIn("settings@example.com");

        app.tap(text(R.string.camera_list_row_settings));
        // Index 1 of texts() is the second text in layout order, so this assertion depends on the
        // settings screen's layout putting the CID line there.
        assertEquals("CID:" + GARAGE, app.texts().get(1));
        assertTrue(app.texts().containsAll(Arrays.asList("v1.0.2", text(R.string.setting_page_bind))));

        app.tap(text(R.string.setting_page_camera_name)).type(R.id.camera_input, "Workshop").tap(text(R.string.save_btn));
        assertEquals(text(R.string.warnning_save_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        assertTrue(app.back().texts().contains("Workshop"));

        // Bound to another account: the bind goes through BindStreamer's check that the camera is
        // on this phone's LAN; a camera without power is not found there.
        Relay.setPowered(GARAGE, false);
        app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.setting_page_bind)).tap(text(R.string.setting_bind_btn));
        assertEquals(BindStreamer.class, app.top().getClass());
        // Waiting lets BindStreamer's LAN check run its course before the bind button is pressed
        // again.
        app.waitFor(Duration.ofSeconds(3)).tap(text(R.string.setting_bind_btn));
        assertTrue(app.texts().contains(text(R.string.bindcid_not_same_wlan_alert_message)));
        app.tap(text(R.string.confirm_know_btn)).back();
        Relay.setPowered(GARAGE, true);

        // With power back, the same path binds, and unbinding restores the bind entry.
        app.tap(text(R.string.setting_page_bind)).tap(text(R.string.setting_bind_btn)).tap(text(R.string.setting_bind_btn));
        assertEquals(text(R.string.setting_hud_bind_success), ShadowToast.getTextOfLatestToast());
        app.tap(text(R.string.setting_page_unbind)).tap(text(R.string.bindcid_page_unbind_btntitle));
        assertEquals(text(R.string.setting_hud_unbind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains(text(R.string.setting_page_bind)));

        // Without an answer from the account service, the bind fails with a toast and no wait.
        String port = System.getProperty("http.proxyPort");
        // With http.proxyPort set to 1, the test expects the account service request to fail; the
        // finally block puts the old value back for the steps and tests after it.
        System.setProperty("http.proxyPort", "1");
        try {
            app.tap(text(R.string.setting_page_bind)).tap(text(R.string.setting_bind_btn));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(text(R.string.warnning_request_failed), ShadowToast.getTextOfLatestToast());
        assertNull(app.dialog());

        // Deleting from settings, after a confirm, returns to MainActivity and leaves the local
        // camera database empty.
        app.tap(text(R.string.camera_settings_delete)).tap(text(R.string.confirm));
        assertEquals(MainActivity.class, app.top().getClass());
        assertFalse(app.texts().contains("Workshop"));
        assertTrue(storedCids().isEmpty());
    }
}
