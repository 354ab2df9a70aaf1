/*
 * Robolectric tests that drive the app through AppDriver from a fresh process with the first-start
 * flag already cleared. Each test logs in and taps through the screens to put a camera on a Wi-Fi
 * network: over its hotspot, by QR code, by sound broadcast, or from the camera's settings or live
 * view. Each then checks the class of the top activity and the texts on screen. until() polls in
 * real time for a screen, and showQrCode() leaves an image path in a system property that stays
 * set until it is cleared. WifiSetup.reset() puts a camera back before a test that sets it up.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.viewer.WifiSetup;
import com.taltavik.zxing.scan.camera.CameraManager;
import com.torralia.viewer.cameralist.CameraAddCID;
import com.torralia.viewer.cameralist.avsfind.AvsWifiFind;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingToPwd;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingToWait;
import com.torralia.viewer.push.PushWifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The camera Wi-Fi setup jobs, each from the start of the program, logged in. The cameras and the
 * Wi-Fi networks they see are the stand-ins' (stubs/.../lan-cameras.txt and wifi-setup.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobsTest {
    /**
     * Camera ids; the tests join a camera's hotspot as "IPC-" plus the id and put the id in a QR
     * code as "cid=".
     */
    private static final long NURSERY = 21000011, ATTIC = 21000012, STUDY = 21000013;
    /**
     * The Robolectric application, used both for string resources and for shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // commit() writes synchronously, so the flag is stored before the first screen is driven.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    /**
     * Resolving labels from resources keeps taps and checks matched to whatever text the app
     * shows.
     */
    private String text(int id) {
        return context.getString(id);
    }


    /** The camera and the phone talk over sockets in real time: lets real time pass until the screen shows. */
    private static AppDriver until(AppDriver app, Class<?> screen) throws InterruptedException {
        // Polls at most 100 times at 100 ms, about ten seconds, calling settle() after each sleep.
        for (int i = 0; i < 100 && app.top().getClass() != screen; i++) {
            Thread.sleep(100);
            app.settle();
        }
        // If the screen never came, this fails and names the class that is on top instead.
        assertEquals(screen, app.top().getClass());
        return app;
    }

    /** Shows the QR code with this text to the phone's camera. */
    static void showQrCode(String text) throws Exception {
        // The matrix is 240 by 240, and true marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Dark modules become black (0) and the rest white, in an RGB image with no alpha.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // The file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // The path stays in this JVM-wide property until it is cleared, which is why addByQrScan
        // clears it at its start and its end.
        System.setProperty(CameraManager.IMAGE_PROPERTY, file.getPath());
    }

    /** Whether the Wi-Fi list ticks the network as the camera's current one. */
    private static boolean ticked(AppDriver app, String ssid) {
        // getChildCount() counts only rows that currently have views, so a network scrolled out of
        // view reads as not ticked.
        ListView list = app.top().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.wifi_name_txt);
            // contentEquals compares against the CharSequence without converting it to a String
            // first.
            if (name != null && ssid.contentEquals(name.getText())) {
                // The row counts as ticked when its select_img view is visible.
                return list.getChildAt(i).findViewById(R.id.select_img).getVisibility() == View.VISIBLE;
            }
        }
        // A network that is missing from the list also gives false.
        return false;
    }

    @Test
    public void addThroughTheCameraHotspot() {
        WifiSetup.reset(NURSERY);
        // The hotspot joined here is "IPC-21000011", which the camera tab later shows as
        // "Nursery".
        AppDriver app = AppDriver.logIn("hotspot@example.com").tap(text(R.string.main_tab_ap)).joinWifi("IPC-" + NURSERY);
        assertTrue(app.texts().containsAll(Arrays.asList("IPC-" + NURSERY, text(R.string.online))));
        assertEquals(WatchActivity.class, app.tap("IPC-" + NURSERY).top().getClass());

        app.back().tap(text(R.string.wifi_setting));
        assertEquals(WifiListSsidActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("HomeNet", "Neighbour")));
        app.tap("HomeNet").type(R.id.wifi_password, "wrong").tap(text(R.string.confirm));
        // A wrong password keeps the user on the network list.
        assertEquals(WifiListSsidActivity.class, app.top().getClass());
        app.tap("HomeNet").type(R.id.wifi_password, "home2024").tap(text(R.string.confirm));
        assertEquals(WaitingForAddCamera.class, app.top().getClass());

        // The camera has left its hotspot; the phone goes back on the home network.
        app.joinWifi("HomeNet");
        // Rejoining the home network after the setup screen brings the app back to the main
        // screen.
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.tap(text(R.string.main_tab_camera)).texts().containsAll(Arrays.asList("Nursery", text(R.string.online))));
    }

    @Test
    public void movingToAnotherCameraHotspotTellsTheUser() {
        AppDriver app = AppDriver.logIn("hotspots@example.com").tap(text(R.string.main_tab_ap)).joinWifi("IPC-21000098");
        // Joining a second camera hotspot while on the first brings up PushWifiActivity.
        assertEquals(PushWifiActivity.class, app.joinWifi("IPC-21000099").top().getClass());
    }

    @Test
    public void addByQrScan() throws Exception {
        // With no image path set, the scan screen stays open, so its buttons to add by CID or by
        // LAN search can be tried.
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
        AppDriver app = AppDriver.logIn("qr@example.com").tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_qr));
        assertEquals(CaptureActivity.class, app.top().getClass());
        assertEquals(CameraAddCID.class, app.tap(text(R.string.add_camera_by_cid)).top().getClass());
        app.back().tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_qr));
        assertEquals(AvsWifiFind.class, app.tap(text(R.string.root_sidebar_add_cid_by_lansearch_label)).top().getClass());

        // A code that names no camera leads to the hotspot tab without one.
        showQrCode("https://example.com/manual");
        // waitFor gives the scan a second to read the image before the screen is checked.
        app.back().tap(text(R.string.add_camera_by_qr)).waitFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class, app.top().getClass());
        // The hotspot tab shows only the bare "IPC-" prefix, because the code carries no cid.
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.my_ap_device), "IPC-")));

        // The text scanned here is "cid=21000011&type=1", which leads to that camera's hotspot
        // name on the hotspot tab.
        showQrCode("cid=" + NURSERY + "&type=1");
        app.tap(text(R.string.main_tab_camera)).tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_qr))
                .waitFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.my_ap_device), "IPC-" + NURSERY)));
        // Cleared so that later tests in the same JVM find no image to scan.
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
    }

    @Test
    public void setUpANewCameraBySound() throws Exception {
        WifiSetup.reset(ATTIC);
        AppDriver app = AppDriver.logIn("sound@example.com").joinWifi("HomeNet");
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_sound)).tap(text(R.string.next_step));
        assertEquals(WiFiSettingToPwd.class, app.top().getClass());
        assertTrue(app.texts().contains("HomeNet"));

        // With a wrong password the camera cannot join and stays silent until the phone gives up.
        app.type(R.id.wifi_pass, "wrong").tap(text(R.string.next_step)).tap(text(R.string.click_send_broadcast_sound));
        // Once the sound is stopped, Back leaves without asking again.
        app.back().tap(text(R.string.cancel)).tap(text(R.string.has_click_send_broadcast_sound)).back();
        assertEquals(WiFiSettingToPwd.class, app.top().getClass());
        app.tap(text(R.string.next_step)).tap(text(R.string.click_send_broadcast_sound));
        // Waits long enough for the phone to stop waiting for a camera that cannot join with the
        // wrong password.
        app.waitFor(Duration.ofSeconds(121));
        assertTrue(app.texts().contains(text(R.string.sound_connect_failer)));
        app.tap(text(R.string.cancel_btn)).back();

        app.type(R.id.wifi_pass, "home2024").tap(text(R.string.next_step)).tap(text(R.string.click_send_broadcast_sound));
        // Setup depends on the camera coming online over sockets, so this polls in real time
        // instead of settling once.
        until(app, MainActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("Attic", text(R.string.online))));
        // The password is kept for the network.
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_sound)).tap(text(R.string.next_step));
        // The field opens already filled with the password that succeeded, read back from the
        // view.
        assertEquals("home2024", ((TextView) app.top().findViewById(R.id.wifi_pass)).getText().toString());
    }

    @Test
    public void changeAnOnlineCamerasWifi() {
        // Logs in with Study already added to the account and sharing the phone's network.
        AppDriver app = AppDriver.logIn("rewifi@example.com", STUDY, "123").tap(text(R.string.camera_list_row_settings)).tap(text(R.string.wifi_setting));
        assertEquals(WifiListActivity.class, app.top().getClass());
        // Study starts out on HomeNet.
        assertTrue(ticked(app, "HomeNet"));
        app.tap("Neighbour").type(R.id.wifi_password, "wrong").tap(text(R.string.confirm));
        app.back().tap(text(R.string.wifi_setting));
        // After the wrong password the camera stays on HomeNet.
        assertTrue(ticked(app, "HomeNet"));
        app.tap("Neighbour").type(R.id.wifi_password, "n3ighbour").tap(text(R.string.confirm));
        app.back().tap(text(R.string.wifi_setting));
        // Only the correct password moves the tick to Neighbour.
        assertTrue(ticked(app, "Neighbour"));
    }

    /** Resets the added camera Study and plays it the home network's password from its settings. */
    private AppDriver soundToAddedCamera(String email) {
        // The phone joins HomeNet before the reset, so the sound screen offers that network.
        AppDriver app = AppDriver.logIn(email, STUDY, "123").joinWifi("HomeNet");
        WifiSetup.reset(STUDY);
        // settle() lets the app take in the reset before the settings are opened.
        app.settle().tap(text(R.string.camera_list_row_settings)).tap(text(R.string.camera_settings_wifi_sound)).tap(text(R.string.next_step));
        return app.type(R.id.wifi_pass, "home2024").tap(text(R.string.next_step)).tap(text(R.string.click_send_broadcast_sound));
    }

    @Test
    public void setUpAnAddedCamerasWifiBySound() throws Exception {
        // Setup goes from the sound screen straight back to the main list, with Study online.
        AppDriver app = until(soundToAddedCamera("resound@example.com"), MainActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("Study", text(R.string.online))));
    }

    @Test
    public void waitForAnAddedCameraHeardBySound() throws Exception {
        AppDriver app = soundToAddedCamera("rewait@example.com");
        // Pressing next_step after the sound has played opens the waiting screen.
        assertEquals(WiFiSettingToWait.class, app.tap(text(R.string.next_step)).top().getClass());
        // Online again, the camera is already in the list.
        until(app, MainActivity.class);
        // The app shows a toast that the camera is already added, and keeps the existing entry.
        assertTrue(ShadowToast.showedToast(text(R.string.warnning_cid_already_exist)));
        assertTrue(app.texts().containsAll(Arrays.asList("Study", text(R.string.online))));
    }

    @Test
    public void theLiveViewOpensTheCamerasWifiList() {
        AppDriver app = AppDriver.logIn("livewifi@example.com", STUDY, "123").tap("Study").tap(text(R.string.cancel));
        // Clicks the view by id instead of tapping a label, and settle() lets the new activity
        // start before it is checked.
        app.top().findViewById(R.id.v_wifi_get).performClick();
        assertEquals(WifiListActivity.class, app.settle().top().getClass());
        assertTrue(app.texts().contains("HomeNet"));
    }
}
