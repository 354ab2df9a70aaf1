package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.taltavik.rvs.viewer.AlarmPush;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.db.CameraInfoProvider;
import com.torralia.viewer.push.PushWifiActivity;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.cameralist.PushListActvity;
import com.torralia.viewer.cloud.CloudMainActivity;
import com.torralia.viewer.video.GifPagerActivity;
import com.torralia.viewer.video.PhotoPagerActivity;
import com.torralia.viewer.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The album (pictures and videos the live views wrote) and the alarm messages the cameras push,
 * each from the start of the program, logged in with Front door and Garden on the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMessagesJobsTest {
    private static final long FRONT_DOOR = 21000001, GARDEN = 21000002, HALL = 21000003;
    /** Loft: its alarm settings change here, and no other job raises its alarms. */
    private static final long LOFT = 21000009;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }


    /** Taps the check box of the shown list row that shows the given text. */
    private static void check(AppDriver app, String row) {
        View v = shown(app.top().getWindow().getDecorView(), row);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.checkbox_zone).performClick();
    }

    private static View shown(View v, String text) {
        if (!v.isShown() || v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.isShown() ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The files the live views wrote, in the capture and record folders. */
    private static File[] album() {
        File[] pictures = FileUtils.mkdirsOnSDCard("mgis/capture").listFiles();
        File[] videos = FileUtils.mkdirsOnSDCard("mgis/recordVideo").listFiles();
        File[] all = Arrays.copyOf(pictures, pictures.length + videos.length);
        System.arraycopy(videos, 0, all, pictures.length, videos.length);
        return all;
    }

    @Test
    public void albumListsPagesAndDeletes() throws InterruptedException {
        AppDriver app = AppDriver.logIn("album@example.com", FRONT_DOOR, "door1234", GARDEN, "garden99");
        assertTrue(app.tap(text(R.string.main_tab_album)).texts().contains(text(R.string.album_empty)));

        app.tap(text(R.string.main_tab_camera)).tap("Front door").tap("Snapshot");
        app.tap("Record").waitFor(Duration.ofSeconds(2)).tap("Record").back();
        app.tap(text(R.string.main_tab_album));
        assertEquals(2, album().length);
        assertEquals(2, Collections.frequency(app.texts(), "Front door"));

        app.tap("Front door");
        assertEquals(PhotoPagerActivity.class, app.top().getClass());
        ViewPager pager = (ViewPager) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        app.back().tap(text(R.string.edit));
        check(app, "Front door");
        app.tap(text(R.string.delete_title)).tap(text(R.string.confirm));
        File[] left = album();
        assertEquals(1, left.length);
        assertEquals("Front door", AlbumDbHelper.queryNameFromPath(context, left[0].getAbsolutePath()));
        assertEquals(1, Collections.frequency(app.texts(), "Front door"));

        // two more pictures of the day; the top two rows deleted, second one checked first: the row left keeps its date
        app.tap(text(R.string.main_tab_camera));
        Thread.sleep(1000); // a picture's file is named by the second it is taken in
        app.tap("Front door").tap("Snapshot");
        Thread.sleep(1000);
        app.tap("Snapshot").back().tap(text(R.string.main_tab_album)).tap(text(R.string.edit));
        View top = shown(app.top().getWindow().getDecorView(), "Front door");
        while (!(top.getParent() instanceof ListView)) {
            top = (View) top.getParent();
        }
        ViewGroup rows = (ViewGroup) top.getParent();
        rows.getChildAt(rows.indexOfChild(top) + 1).findViewById(R.id.checkbox_zone).performClick();
        check(app, "Front door");
        app.tap(text(R.string.delete_title)).tap(text(R.string.confirm));
        left = album();
        assertEquals(1, left.length);
        assertTrue(app.texts().contains(left[0].getName().replaceFirst("(\\d{4})(\\d\\d)(\\d\\d).*", "$1.$2.$3")));
    }

    private int pushRows(long cid) {
        try (Cursor c = context.getContentResolver().query(CameraInfoProvider.CONTENT_URI_PUSH, null, "servercid = ?",
                new String[] {String.valueOf(cid)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void alarmPushesBecomeTheMessagesOfTheirCamera() {
        AppDriver app = AppDriver.logIn("alarm.push@example.com", FRONT_DOOR, "door1234", GARDEN, "garden99");
        // Front door's motion alarm set up and armed from its row
        app.tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.alarm_settings_label));
        ((ToggleButton) app.top().findViewById(R.id.open_btn1)).performClick();
        app.tap(text(R.string.save_btn));
        assertTrue(AlarmPush.raise(FRONT_DOOR, 101));
        assertTrue(AlarmPush.raise(GARDEN, 204));
        app.settle().tap(text(R.string.message));
        assertEquals(PushListActvity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.type_motion_detection), "Front door")));
        assertFalse(app.texts().contains(text(R.string.type_motion_pir)));

        app.tap(text(R.string.type_motion_detection));
        assertEquals(GifPagerActivity.class, app.top().getClass());
        ImageView gif = app.top().findViewById(R.id.gifImage);
        for (int i = 0; i < 50 && gif.getDrawable() == null; i++) {
            app.waitFor(Duration.ofMillis(100));
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        app.back().tap(text(R.string.edit));
        check(app, "Front door");
        app.tap(text(R.string.delete_title)).tap(text(R.string.confirm));
        assertTrue(app.texts().contains(text(R.string.push_list_empty)));
        assertEquals(0, pushRows(FRONT_DOOR));
        assertEquals(1, pushRows(GARDEN));

        // the camera reports no YGT firmware, so the cloud list opens, not the upgrade notice
        View tips = shown(app.top().getWindow().getDecorView(), text(R.string.push_cloud_tip));
        ((View) tips.getParent()).performClick();
        assertEquals(CloudMainActivity.class.getName(), shadowOf(app.top()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCameraNotSetUpOrDisarmedRaisesNoMotionAlarmAndOneWithPushOffSendsNone() {
        AppDriver app = AppDriver.logIn("disarmed@example.com", LOFT, "12345");
        // its alarm never set up, the camera detects no motion
        AlarmPush.raise(LOFT, 101);
        app.settle();
        assertEquals(0, pushRows(LOFT));
        // the alarm saved off from the row's offer of its settings: the camera detects no motion
        app.tap(text(R.string.camera_list_row_alarm)).tap(text(R.string.alarm_settings_label)).tap(text(R.string.save_btn));
        AlarmPush.raise(LOFT, 101);
        app.settle();
        assertEquals(0, pushRows(LOFT));
        // armed from the row, it pushes its alarm
        app.tap(text(R.string.camera_list_row_alarm));
        AlarmPush.raise(LOFT, 101);
        app.settle();
        assertEquals(1, pushRows(LOFT));
        // its push turned off in its alarm settings, it pushes no more
        app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.menu_alarm_settings_label));
        ((ToggleButton) app.top().findViewById(R.id.push_switch)).performClick();
        app.tap(text(R.string.save_btn));
        AlarmPush.raise(LOFT, 101);
        app.settle();
        assertEquals(1, pushRows(LOFT));
    }

    @Test
    public void pushesThatMakeNoMessageOrNoGif() {
        AppDriver app = AppDriver.logIn("nogif@example.com", FRONT_DOOR, "door1234", GARDEN, "garden99");
        assertTrue(AlarmPush.raise(HALL, 204));
        // the phone cannot reach the media server: the message comes without its GIF
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            AlarmPush.raise(FRONT_DOOR, 201);
            app.settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(0, pushRows(HALL));
        app.tap(text(R.string.message)).tap(text(R.string.type_motion_door));
        assertEquals(PushListActvity.class, app.top().getClass());
    }

    @Test
    public void anotherCameraHotspotNoticeOpensAndCloses() {
        // started as the hotspot tab starts it when the phone moves to another camera hotspot
        AppDriver app = AppDriver.logIn("hotspot@example.com", FRONT_DOOR, "door1234", GARDEN, "garden99");
        app.top().startActivity(new Intent(app.top(), PushWifiActivity.class));
        assertTrue(app.settle().texts().contains(text(R.string.ap_hotspot_changed)));
        assertEquals(PushWifiActivity.class, app.top().getClass());
        assertEquals(MainActivity.class, app.tap(text(R.string.confirm)).top().getClass());
    }
}
