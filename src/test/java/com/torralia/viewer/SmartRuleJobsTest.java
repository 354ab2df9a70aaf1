/*
 * Drives the smart line and zone rule screens of a camera's alarm settings through the app under
 * Robolectric, each test in a fresh process with the first-start flag already cleared.
 * alarmSettings logs in, adds the camera by id and password and opens its alarm settings; open
 * taps a rule entry and searches the top window's view tree for the overlay; dragAndSave moves one
 * handle with synthetic touch events and saves. The drawing tests check that a saved handle comes
 * back within one pixel when the screen is reopened, and that after a delete it returns to where
 * it first stood.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taltavik.rvs.viewer.Relay;
import com.torralia.viewer.setting.AlarmActivity;
import com.torralia.viewer.setting.ipc.WatchSmartLine;
import com.torralia.viewer.setting.ipc.smartUi.DrawViewLine;
import com.torralia.viewer.setting.ipc.smartUi.DrawViewZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Smart line and zone detection (IVS rules) from a camera's alarm settings, logged in. Driveway
 * (lan-cameras.txt) has smart detection, Shed has the same firmware without it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartRuleJobsTest {
    /**
     * Camera ids, passed to alarmSettings as the id typed into the add form and to
     * Relay.setPowered.
     */
    private static final long DRIVEWAY = 21000007, SHED = 21000008;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // With isFirstStart false the launch skips the permission prompt, so each test goes
        // straight to login.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** Logs in to a new account, adds the camera and opens its alarm settings. */
    private AppDriver alarmSettings(String email, long cid, String password) {
        AppDriver app = AppDriver.logIn(email);
        app.tap(text(R.string.camera_list_add)).tap(text(R.string.add_camera_by_cid));
        app.type(R.id.camera_add_by_cid_cid, String.valueOf(cid)).type(R.id.camera_add_by_cid_pass, password)
                .tap(text(R.string.camera_list_add));
        // Taps the settings row, then the alarm settings label, and hands back the driver on the
        // resulting screen.
        return app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.menu_alarm_settings_label));
    }

    /**
     * Depth-first, pre-order search: the root is tested first, then each child subtree in index
     * order, and the first match wins; null means no view of that type anywhere below.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // For a view that is not a ViewGroup the loop condition is false at once, so leaves return
        // null after the type check.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a rule screen from the alarm settings: its overlay. */
    private <T extends View> T open(AppDriver app, int entry, Class<T> overlay) {
        // Searching from the decor view finds the overlay anywhere in the window; if none is there
        // the result is null and a caller that dereferences it fails with a NullPointerException.
        return find(app.tap(text(entry)).top().getWindow().getDecorView(), overlay);
    }

    /** Drags the handle whose centre is at (x, y) by (dx, dy) with touch events on the overlay, then saves. */
    private void dragAndSave(AppDriver app, View overlay, int x, int y, int dx, int dy) {
        // One timestamp serves as both down time and event time for all three events.
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a factor of 0 or 1: DOWN lands at (x, y), MOVE and UP at (x +
        // dx, y + dy); for x = 400, dx = -100, that is 400, then 300 twice.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x + step[1] * dx, y + step[1] * dy, 0);
            // The events go to the view passed in, which callers give as the handle image's parent
            // rather than the image itself.
            overlay.dispatchTouchEvent(e);
            // The event is returned to the pool only after dispatch has finished with it.
            e.recycle();
        }
        // Settling first lets the drag's queued UI work finish before Save is tapped; the toast
        // check then fails the test if saving did not report success.
        app.settle().tap(text(R.string.save_btn));
        assertEquals(text(R.string.add_rule_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawSaveAndDeleteASmartLine() {
        AppDriver app = alarmSettings("line@example.com", DRIVEWAY, "drive777");
        // Index 1 of the four points the line overlay reports; the class check confirms the entry
        // opened the WatchSmartLine screen.
        DrawViewLine.DataImageView end = open(app, R.string.smart_line_settings, DrawViewLine.class).getCurrent4Point().get(1);
        assertEquals(WatchSmartLine.class, app.top().getClass());
        // resetX keeps the untouched x for the check after deletion; x and y are the expected
        // centre after a (-100, -60) drag, e.g. (400, 300) becomes (300, 240).
        int resetX = end.center_x, x = end.center_x - 100, y = end.center_y - 60;
        dragAndSave(app, (View) end.img.getParent(), end.center_x, end.center_y, -100, -60);

        // Opened again, the screen fetches the saved line and draws it.
        end = open(app.tap(text(R.string.back_nav_item)), R.string.smart_line_settings, DrawViewLine.class).getCurrent4Point().get(1);
        // A delta of 1 allows one pixel of rounding when the saved line is redrawn on the reopened
        // screen.
        assertEquals(x, end.center_x, 1);
        assertEquals(y, end.center_y, 1);

        app.tap(text(R.string.delete_title));
        assertEquals(text(R.string.warnning_delete_success), ShadowToast.getTextOfLatestToast());
        // A second delete with nothing saved reports not_save instead of success.
        app.tap(text(R.string.delete_title));
        assertEquals(text(R.string.not_save), ShadowToast.getTextOfLatestToast());
        end = open(app.tap(text(R.string.back_nav_item)), R.string.smart_line_settings, DrawViewLine.class).getCurrent4Point().get(1);
        // Exact match: once the rule is deleted, the reopened screen puts the handle back at its
        // first x.
        assertEquals(resetX, end.center_x);
    }

    @Test
    public void drawSaveAndDeleteASmartZone() {
        AppDriver app = alarmSettings("zone@example.com", DRIVEWAY, "drive777");
        // Index 2 of the zone overlay's four points is dragged by (-80, -120); resetY keeps its
        // first y.
        DrawViewZone.DataImageView corner = open(app, R.string.smart_zone_settings, DrawViewZone.class).getCurrent4Point().get(2);
        int resetY = corner.center_y, x = corner.center_x - 80, y = corner.center_y - 120;
        dragAndSave(app, (View) corner.img.getParent(), corner.center_x, corner.center_y, -80, -120);

        corner = open(app.tap(text(R.string.back_nav_item)), R.string.smart_zone_settings, DrawViewZone.class).getCurrent4Point().get(2);
        assertEquals(x, corner.center_x, 1);
        assertEquals(y, corner.center_y, 1);

        app.tap(text(R.string.delete_title));
        assertEquals(text(R.string.warnning_delete_success), ShadowToast.getTextOfLatestToast());
        // After deletion the reopened zone screen puts that corner back at its first y.
        corner = open(app.tap(text(R.string.back_nav_item)), R.string.smart_zone_settings, DrawViewZone.class).getCurrent4Point().get(2);
        assertEquals(resetY, corner.center_y);
    }

    @Test
    public void aCameraWithoutSmartDetectionShowsNoRules() {
        AppDriver app = alarmSettings("nosmart@example.com", SHED, "shed4321");
        // Without smart detection the alarm settings screen lists neither rule entry.
        assertEquals(AlarmActivity.class, app.top().getClass());
        assertFalse(app.texts().contains(text(R.string.smart_line_settings)));
        assertFalse(app.texts().contains(text(R.string.smart_zone_settings)));
    }

    @Test
    public void anOfflineCameraOpensNoRules() {
        AppDriver app = alarmSettings("offline@example.com", DRIVEWAY, "drive777");
        // Power is cut only after the alarm settings are open, so just the tap on the line entry
        // meets an offline camera.
        Relay.setPowered(DRIVEWAY, false);
        app.settle().tap(text(R.string.smart_line_settings));
        // Power returns before the checks; the toast and the unchanged screen therefore come from
        // the tap made while offline.
        Relay.setPowered(DRIVEWAY, true);
        assertEquals(AlarmActivity.class, app.top().getClass());
        assertEquals(text(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains(text(R.string.smart_zone_settings)));
    }
}
