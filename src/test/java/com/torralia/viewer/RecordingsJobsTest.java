/*
 * Drives the app from a fresh process with external storage mounted, and checks the SD-card
 * recording screens reached from a camera's row or its settings: the alarm and scheduled lists,
 * the timeline player, the fisheye player, and the local picture and video lists. Screens are
 * reached by tapping texts through AppDriver. Results are read from TextViews by id, from list
 * counts found by walking the view tree, from toasts and from the extras of the launching intent.
 * Playback is timed with AppDriver.waitFor, and seek bars are driven through their registered
 * listener so the activity sees tracking start and stop around each change.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Account;
import com.taltavik.rvs.viewer.ui.MyGLTimeLineVideoView;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.video.AtHomeCameraVideolistNaoCan;
import com.torralia.viewer.video.CalendarView;
import com.torralia.viewer.video.LocalVideoList;
import com.torralia.viewer.video.VideoTabActivity;
import com.torralia.viewer.video.timelinerecord.TimeLineRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The SD-card recording jobs, each from the start of the program and logged in, with the cameras
 * of stubs/.../lan-cameras.txt and the recordings on their cards (sd-recordings.txt beside it).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobsTest {
    /**
     * Password for a second Account login in camerasWithoutRecordingsOrCard, which changes the
     * account's cameras from outside the app.
     */
    private static final String PASSWORD = "secret1";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
        // a phone with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** The views of that class in the view's tree, in layout order. */
    private static <T> List<T> all(View view, Class<T> type, List<T> found) {
        // Walks depth-first in child order, so the first tab's list comes before the second's; a
        // matching view's children are not searched, and every match goes into the list passed in,
        // which is also returned.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static boolean find(View view, Class<?> type) {
        // A fresh list on each call, so matches from earlier searches are not counted.
        return !all(view, type, new ArrayList<>()).isEmpty();
    }

    private String shown(AppDriver app, int id) {
        // Reads a TextView's text by id in the top activity; a view of any other type fails the
        // cast.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    @Test
    public void recordingListsPlayTheirFiles() {
        AppDriver app = AppDriver.logIn("lists@example.com", 21000001L, "door1234");
        app.tap(text(R.string.camera_list_row_recordings));
        assertEquals(VideoTabActivity.class, app.top().getClass());
        // Alarm: 23 files, newest first, over two pages; scheduled: the one of the whole day.
        List<ListView> tabs = all(app.top().getWindow().getDecorView(), ListView.class, new ArrayList<ListView>());
        assertEquals(23, tabs.get(0).getCount());
        assertEquals(1, tabs.get(1).getCount());
        // Start times and durations from the rows must be among the texts on screen.
        assertTrue(app.texts().containsAll(Arrays.asList("2025-03-15 23:59:00", "00:00:59", "2025-03-15 00:00:00", "23:59:59")));

        // A plain camera's file plays over the list until Back.
        app.tap("2025-03-15 23:59:00");
        // The tap opens a dialog rather than an activity, and the dialog holds a
        // MyGLTimeLineVideoView; after back_nav_item the dialog is gone and the tab activity is
        // still on top.
        assertNotNull(app.dialog());
        assertTrue(find(app.dialog().getWindow().getDecorView(), MyGLTimeLineVideoView.class));
        app.tap(text(R.string.back_nav_item));
        assertNull(app.dialog());
        assertEquals(VideoTabActivity.class, app.top().getClass());
    }

    @Test
    public void timelinePlaysSeeksCapturesAndPicksADay() throws Exception {
        AppDriver app = AppDriver.logIn("timeline.sd@example.com", 21000001L, "door1234");
        // Five seconds let the timeline load its days before the checks.
        app.tap(text(R.string.camera_list_row_recordings)).tap(text(R.string.time_line_axis)).waitFor(Duration.ofSeconds(5));
        assertEquals(TimeLineRecordActivity.class, app.top().getClass());
        // The last day with recordings, its alarms, and its recording opened paused at its start.
        assertEquals("2025/03/15", shown(app, R.id.tv_currentdate));
        // The 22 alarms on the last day plus the 1 found on the previous day below make up the 23
        // rows of the alarm list.
        assertEquals("22 " + text(R.string.alarm_video), shown(app, R.id.tv_alarmcount));
        assertEquals("00:00:00", shown(app, R.id.tv_currenttime));
        app.tap(text(R.string.timeline_play_pause)).waitFor(Duration.ofSeconds(3));
        // After three seconds of play, the clock must read between 3 and 9 seconds, which allows
        // for delay.
        assertTrue(shown(app, R.id.tv_currenttime).matches("00:00:0[3-9]"));

        app.tap(text(R.string.live_snapshot));
        assertEquals(text(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        // The capture folder must then hold exactly one file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "mgis/capture").list().length);

        // Seeking to 2 s before the end ends the recording.
        SeekBar seek = app.top().findViewById(R.id.video_seek);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        // Progress is in milliseconds; the listener calls around setProgress make the activity
        // treat it as a user seek, and the four-second wait covers the remaining two seconds of
        // play.
        seek.setProgress(seek.getMax() - 2000);
        listener.onStopTrackingTouch(seek);
        app.waitFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.iv_play_end).getVisibility());

        // The calendar: back to March 2025, the 14th.
        app.tap("2025/03/15");
        View popup = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // Every window root is checked, and the last one that contains calendar_view is kept
            // as the calendar popup.
            popup = root.findViewById(R.id.calendar_view) != null ? root : popup;
        }
        Calendar now = Calendar.getInstance();
        // One left-arrow click per month between the current month and the target month; a current
        // month 14 months later, for example, gives 14 clicks.
        for (int i = (now.get(Calendar.YEAR) - 2025) * 12 + now.get(Calendar.MONTH) - Calendar.MARCH; i > 0; i--) {
            popup.findViewById(R.id.calendar_arrow_left).performClick();
        }
        CalendarView calendar = popup.findViewById(R.id.calendar_view);
        Calendar first = new GregorianCalendar(2025, Calendar.MARCH, 1);
        // Grid cell of the 14th: the column of the 1st, counted from the locale's first day of the
        // week, plus 13 days. If the 1st is in column 2, cell = 15, which sits at column 1, row 2.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + 13;
        float size = calendar.getWidth() / 7f;
        long t = SystemClock.uptimeMillis();
        // The touch lands in the cell's centre, placed one row lower than the cell index because y
        // is taken to start a row down, and only ACTION_UP is sent; for cell 15, x = 1.5 × size
        // and y = 3.5 × size.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, size * (cell % 7) + size / 2, size * (cell / 7 + 1) + size / 2, 0));
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("2025/03/14", shown(app, R.id.tv_currentdate));
        assertEquals("1 " + text(R.string.alarm_video), shown(app, R.id.tv_alarmcount));

        app.tap(text(R.string.alarm_video_txt));
        assertEquals(VideoTabActivity.class, app.top().getClass());
    }

    @Test
    public void fisheyeRecordingPlaysPausesSeeksAndCaptures() {
        AppDriver app = AppDriver.logIn("fisheye@example.com", 21000003L, "hall2024");
        app.tap(text(R.string.camera_list_row_recordings)).tap("2025-03-10 23:59:29");
        assertEquals(FisheyeVideoActivity.class, app.top().getClass());
        SeekBar seek = app.top().findViewById(R.id.video_seek);
        assertTrue(seek.isEnabled());
        // Opened paused at its start: the first tap plays, the second pauses.
        app.top().findViewById(R.id.pause).performClick();
        app.waitFor(Duration.ofSeconds(3));
        assertTrue(shown(app, R.id.play_time).matches("00:00:0[3-9]"));
        app.top().findViewById(R.id.pause).performClick();
        int paused = seek.getProgress();
        app.waitFor(Duration.ofSeconds(3));
        // Progress must be unchanged after three seconds, which shows that playback stopped.
        assertEquals(paused, seek.getProgress());

        // A seek plays on from there a second later.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        // After seeking to 20000 and waiting three seconds, progress must be past that point, so
        // play resumed from the seek.
        seek.setProgress(20000);
        listener.onStopTrackingTouch(seek);
        app.waitFor(Duration.ofSeconds(3));
        assertTrue(seek.getProgress() > 20000);

        app.top().findViewById(R.id.capture_img).performClick();
        // The success toast must carry the capture folder's absolute path.
        assertEquals(context.getString(R.string.savepic_succ, new File(Environment.getExternalStorageDirectory(), "mgis/capture").getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(VideoTabActivity.class, app.back().top().getClass());
    }

    @Test
    public void settingsRecordedVideosOpenTheirLists() throws Exception {
        // An empty file is placed in the capture folder before login, named with digits for year,
        // month, day, hour, minute and second, so the local picture list has an entry; the checks
        // below expect its day and its hour and minute to appear as text.
        File capture = new File(Environment.getExternalStorageDirectory(), "mgis/capture");
        capture.mkdirs();
        new FileOutputStream(new File(capture, "20250310081500.jpg")).close();
        AppDriver app = AppDriver.logIn("settings.sd@example.com", 21000003L, "hall2024");
        app.tap(text(R.string.camera_list_row_settings)).tap(text(R.string.menu_watch_recorded_video_label));
        assertEquals(CidMainSettingActivity.class, app.top().getClass());

        // Hall has a fisheye lens: its recording plays in FisheyeVideoActivity, which Back leaves.
        app.tap(text(R.string.alarm_video_txt));
        assertEquals(AtHomeCameraVideolistNaoCan.class, app.top().getClass());
        app.tap("2025-03-10 23:59:29");
        assertEquals(FisheyeVideoActivity.class, app.top().getClass());
        // The fisheye player is started with extras for the camera id, the recording start as a
        // digit string, the file time and the two mode numbers checked below.
        Intent intent = app.top().getIntent();
        assertEquals(21000003L, intent.getLongExtra("cid", 0));
        assertEquals("20250310235929", intent.getStringExtra("videodate"));
        assertEquals(30000, intent.getIntExtra("filetime", 0));
        assertEquals(0, intent.getIntExtra("setupMode", -1));
        assertEquals(360, intent.getIntExtra("fisheyeMode", 0));
        assertEquals(AtHomeCameraVideolistNaoCan.class, app.back().top().getClass());
        app.back().tap(text(R.string.menu_scheduled_recording_label));
        assertTrue(app.texts().contains("2025-03-10 00:00:00"));
        app.back().tap(text(R.string.camera_settings_local_pic));
        assertEquals(LocalVideoList.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("2025.03.10", "08:15")));
        app.back().tap(text(R.string.camera_settings_local_video));
        assertEquals(LocalVideoList.class, app.top().getClass());
        // Only a picture file was created, so the video list must not show its time.
        assertFalse(app.texts().contains("08:15"));
    }

    @Test
    public void camerasWithoutRecordingsOrCard() {
        AppDriver app = AppDriver.logIn("empty@example.com", 21000006L, "porch321", 21000002L, "garden99");
        // Porch's card holds no recordings: empty lists, and the timeline closes with "no videos".
        app.tap(text(R.string.camera_list_row_recordings));
        // The last two texts are the no-video tip, one for each tab.
        assertEquals(Arrays.asList(text(R.string.alarm_novideo_tip), text(R.string.alarm_novideo_tip)),
                app.texts().subList(app.texts().size() - 2, app.texts().size()));
        app.tap(text(R.string.time_line_axis)).waitFor(Duration.ofSeconds(2));
        // The timeline closes at once with the tip, leaving the tab activity on top.
        assertEquals(text(R.string.alarm_novideo_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(VideoTabActivity.class, app.top().getClass());

        // Garden has no card: the timeline says so and stays.
        app.back();
        // A separate Account logs in with PASSWORD and removes Porch from the account; idling the
        // main looper lets the login finish before the removal.
        Account phone = new Account();
        phone.loginByEmail("empty@example.com", PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        phone.removeCid(21000006L);
        // pullDown refreshes the list, so the recordings row tapped next belongs to Garden.
        app.pullDown().tap(text(R.string.camera_list_row_recordings)).tap(text(R.string.time_line_axis));
        assertEquals(text(R.string.warnning_sd_card_not_found), ShadowToast.getTextOfLatestToast());
        // Without a card, the timeline shows the warning but stays open.
        assertEquals(TimeLineRecordActivity.class, app.top().getClass());
    }

    @Test
    public void noTimelineInTheFlavorZhongyunaoge() {
        // The flavor metadata is changed in the package info before logIn, so the app reads the
        // new value when it starts; the recordings tab must then show no timeline button.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("flavor", "zhongyunaoge");
        AppDriver app = AppDriver.logIn("aoge@example.com", 21000001L, "door1234");
        app.tap(text(R.string.camera_list_row_recordings));
        assertEquals(VideoTabActivity.class, app.top().getClass());
        assertFalse(app.texts().contains(text(R.string.time_line_axis)));
    }
}
