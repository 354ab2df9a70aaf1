package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.WifiSetup;
import com.torralia.viewer.push.PushWifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The camera Wi-Fi setup jobs, each from the start of the program, logged in. The cameras and the
 * Wi-Fi networks they see are the stand-ins' (stubs/.../lan-cameras.txt and wifi-setup.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobsTest {
    private static final String PASSWORD = "secret1";
    private static final long NURSERY = 21000011;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }

    private AppDriver logIn(String email) {
        Viewer.getViewer().getAccount().registerByEmail(email, PASSWORD);
        AppDriver app = new AppDriver().launch();
        app.type(R.id.emailaccount, email).type(R.id.password, PASSWORD).tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        return app;
    }

    @Test
    public void addThroughTheCameraHotspot() {
        WifiSetup.reset(NURSERY);
        AppDriver app = logIn("hotspot@example.com").tap(text(R.string.main_tab_ap)).joinWifi("IPC-" + NURSERY);
        assertTrue(app.texts().containsAll(Arrays.asList("IPC-" + NURSERY, text(R.string.online))));
        assertEquals(WatchActivity.class, app.tap("IPC-" + NURSERY).top().getClass());

        app.back().tap(text(R.string.wifi_setting));
        assertEquals(WifiListSsidActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("HomeNet", "Neighbour")));
        app.tap("HomeNet").type(R.id.wifi_password, "wrong").tap(text(R.string.confirm));
        assertEquals(WifiListSsidActivity.class, app.top().getClass());
        app.tap("HomeNet").type(R.id.wifi_password, "home2024").tap(text(R.string.confirm));
        assertEquals(WaitingForAddCamera.class, app.top().getClass());

        // The camera has left its hotspot; the phone goes back on the home network.
        app.joinWifi("HomeNet");
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.tap(text(R.string.main_tab_camera)).texts().containsAll(Arrays.asList("Nursery", text(R.string.online))));
    }
}
