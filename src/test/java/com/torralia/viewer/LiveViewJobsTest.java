/*
 * Drives the app from a fresh process through AppDriver, logged in with cameras given as id and
 * password pairs, and checks each live-view job by what it visibly leaves behind: drawn or saved
 * pixels, toasts, files under external storage, camera names in the album database, and the
 * counters that CameraLive reports for a camera. Each test opens the live view by tapping the
 * camera's name in the list, then taps controls found by their string resources. Relay power and
 * the microphone source installed through ShadowAudioRecord persist between tests, so the teardown
 * resets both. The first-start preference must be written before logIn launches the app.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.taltavik.rvs.viewer.CameraLive;
import com.taltavik.rvs.viewer.Relay;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLFisheyeView;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.setting.ipc.IPCameraChangePassword;
import com.torralia.viewer.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The live-view jobs, each from the start of the program, logged in to an account that holds the
 * camera: watch, talk back, snapshot, record, the camera's settings on the live view, the fisheye
 * view. The cameras are the stand-in cameras of this machine's LAN (stubs/.../lan-cameras.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewJobsTest {
    /**
     * Camera ids passed to logIn, CameraLive and Relay; colour() derives each camera's expected
     * frame colour from its id, so changing an id changes the expected pixels.
     */
    private static final long FRONT_DOOR = 21000001, GARDEN = 21000002, HALL = 21000003, PORCH = 21000006, ATTIC = 21000009,
            OLD_PHONE = 21000021;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // Written with commit, which is synchronous, after newProcess and before any logIn, so the
        // app started by logIn already reads isFirstStart as false.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    @After
    public void quietMicrophoneAndPowerOn() {
        // aCameraNotReachedGivesNoStream cuts power to FRONT_DOOR and GARDEN, and talkBack
        // installs a microphone source; undoing both here keeps a test that fails midway from
        // leaving that state to the next test.
        ShadowAudioRecord.clearSource();
        Relay.setPowered(FRONT_DOOR, true);
        Relay.setPowered(GARDEN, true);
    }

    private String text(int id) {
        return context.getString(id);
    }

    /**
     * Searches only the direct children of surface_contain in the top activity and returns the
     * first of the wanted type; a nested view is not found, and a miss fails the test with an
     * AssertionError naming the type.
     */
    private <T extends View> T videoView(AppDriver app, Class<T> type) {
        ViewGroup video = (ViewGroup) app.top().findViewById(R.id.surface_contain);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (type.isInstance(video.getChildAt(i))) {
                return type.cast(video.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * listFiles returns null when the folder is absent and lists files in no set order, which is
     * why takeASnapshot tells the two shots apart by comparing with the first rather than by
     * index.
     */
    private static File[] files(String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder).listFiles();
    }

    /** The colour the stand-in camera's frames show it on. */
    private static int colour(long cid) {
        // Hue is the id modulo 360, with saturation fixed at 0.4 and value at 0.7; for FRONT_DOOR,
        // 21000001 % 360 = 121, so its frames are expected in a hue-121 colour.
        return Color.HSVToColor(new float[] {cid % 360, 0.4f, 0.7f});
    }

    private static void touch(View v, int action) {
        // Builds an event at (1, 1) and dispatches it straight to the view, so a press can be held
        // between separate DOWN and UP calls; recycle returns the event to the pool.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void watchLiveVideo() {
        AppDriver app = AppDriver.logIn("watch@example.com", FRONT_DOOR, "door1234");
        app.tap(CameraLive.name(FRONT_DOOR));
        assertEquals(WatchActivity.class, app.top().getClass());
        assertTrue(app.texts().contains(context.getString(R.string.avs_num, "1")));
        AbstractMediaView view = videoView(app, AbstractMediaView.class);
        // The view is drawn into an ARGB_8888 bitmap of its own size; native graphics mode makes
        // the canvas produce real pixels, so pixel (2, 2) must equal FRONT_DOOR's colour exactly,
        // with no compression to allow for.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(colour(FRONT_DOOR), shown.getPixel(2, 2));

        // Back returns to the camera list, and the camera must then count no watchers, so leaving
        // the live view closes its stream.
        assertEquals(MainActivity.class, app.back().top().getClass());
        assertEquals(0, CameraLive.watchers(FRONT_DOOR));
    }

    @Test
    public void aCameraNotReachedGivesNoStream() {
        // Three cameras, each used for one failure below; GARDEN is the one whose tap opens the
        // fisheye view.
        AppDriver app = AppDriver.logIn("unreached@example.com", FRONT_DOOR, "door1234", HALL, "wrong", GARDEN, "garden99");
        // A wrong password: the list does not open the live view.
        app.tap(CameraLive.name(HALL));
        assertEquals(text(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, app.top().getClass());

        // A camera that loses power while watched: its stream closes.
        app.tap(CameraLive.name(FRONT_DOOR));
        // Power is cut after the view is open; the one-second wait lets the closed stream reach
        // the view, whose toast carries LIVE_STREAM_CLOSED after the "error code:" prefix, and the
        // watcher count drops to zero.
        Relay.setPowered(FRONT_DOOR, false);
        app.waitFor(Duration.ofSeconds(1));
        assertEquals("error code:" + AbstractMediaView.LinkCameraError.LIVE_STREAM_CLOSED, ShadowToast.getTextOfLatestToast());
        assertEquals(0, CameraLive.watchers(FRONT_DOOR));
        // Back leaves the dead view before GARDEN is opened from the list.
        app.back().waitFor(Duration.ofSeconds(1));

        // The fisheye view says so in its dialog, whose button leaves it.
        app.tap(CameraLive.name(GARDEN));
        Relay.setPowered(GARDEN, false);
        // The exit button is looked up by its text only after the wait, once the dialog about the
        // lost stream is showing.
        app.waitFor(Duration.ofSeconds(1)).tap(text(R.string.exit));
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void aTapOnTheFullScreenVideoHidesAndShowsItsControls() {
        AppDriver app = AppDriver.logIn("tap@example.com", FRONT_DOOR, "door1234");
        app.tap(CameraLive.name(FRONT_DOOR)).tap(text(R.string.live_full_screen));
        // the phone turns as the screen asks
        RuntimeEnvironment.setQualifiers("+land");
        // The landscape controls are hidden by sliding them down by their own height rather than
        // by changing visibility, so translationY is what the test reads.
        View controls = app.top().findViewById(R.id.h_ctrl_zone);
        AbstractMediaView video = videoView(app, AbstractMediaView.class);
        // The one-second waits let the slide settle: the first press leaves translationY equal to
        // the height, and the second brings it back to 0.
        app.press(video).waitFor(Duration.ofSeconds(1));
        assertTrue(controls.getTranslationY() > 0);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0);
        app.press(video).waitFor(Duration.ofSeconds(1));
        assertEquals(0, controls.getTranslationY(), 0);
    }

    @Test
    public void talkBack() {
        // Every read fills the buffer with samples alternating between +8192 and -8192, a steady
        // level at a quarter of the 32768 full scale, which the meter is expected to show as 25.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = (short) (i % 2 == 0 ? 8192 : -8192);
                }
                return size;
            }
        });
        AppDriver app = AppDriver.logIn("talk@example.com", FRONT_DOOR, "door1234");
        // The three-second wait lets the live view connect before the talk button is used.
        app.tap(CameraLive.name(FRONT_DOOR)).waitFor(Duration.ofSeconds(3));
        View talk = app.top().findViewById(R.id.v_talk);
        ProgressBar meter = (ProgressBar) app.top().findViewById(R.id.sound_progress);

        // DOWN without UP holds the talk button; while it is held, the meter must be visible and
        // the camera must have received audio bytes.
        touch(talk, MotionEvent.ACTION_DOWN);
        app.waitFor(Duration.ofSeconds(1));
        assertTrue(meter.isShown());
        assertEquals(25, meter.getProgress());
        long heard = CameraLive.heardBytes(FRONT_DOOR);
        assertTrue(heard > 0);

        // After UP the meter hides, and the camera's byte count must stay at the value read while
        // the button was held, so sending stopped on release.
        touch(talk, MotionEvent.ACTION_UP);
        app.waitFor(Duration.ofSeconds(1));
        assertFalse(meter.isShown());
        assertEquals(heard, CameraLive.heardBytes(FRONT_DOOR));
    }

    @Test
    public void takeASnapshot() throws IOException, InterruptedException {
        AppDriver app = AppDriver.logIn("snapshot@example.com", FRONT_DOOR, "door1234", PORCH, "porch321");
        app.tap(CameraLive.name(FRONT_DOOR)).tap(text(R.string.live_snapshot));
        assertEquals(text(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        File[] shots = files("mgis/capture");
        assertEquals(1, shots.length);
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved picture must be 16:9, checked by cross-multiplying: 1280 by 720, for example,
        // gives 11520 on both sides.
        assertEquals(shot.getWidth() * 9, shot.getHeight() * 16);
        int pixel = shot.getPixel(2, 2), colour = colour(FRONT_DOOR);
        // JPEG is lossy, so only the green channel is compared, allowing a difference of up to 4.
        assertEquals(Color.green(colour), Color.green(pixel), 4);
        // The album database must map the saved path back to the camera's name.
        assertEquals(CameraLive.name(FRONT_DOOR), AlbumDbHelper.queryNameFromPath(context, shots[0].getPath()));

        // the old camera's direct live view keeps its snapshot under the camera's name too
        Thread.sleep(1000); // a picture's file is named by the second it is taken in
        app.back().tap(CameraLive.name(PORCH)).tap(text(R.string.live_snapshot));
        File[] both = files("mgis/capture");
        // The folder now holds two files in no set order; the one that is not the first shot is
        // PORCH's.
        File porch = both[0].equals(shots[0]) ? both[1] : both[0];
        assertEquals(CameraLive.name(PORCH), AlbumDbHelper.queryNameFromPath(context, porch.getPath()));
    }

    @Test
    public void recordOnThePhone() throws IOException, InterruptedException {
        AppDriver app = AppDriver.logIn("record@example.com", FRONT_DOOR, "door1234");
        // The first record tap starts recording, the wait adds two seconds of video, and the
        // second tap stops and saves it.
        app.tap(CameraLive.name(FRONT_DOOR)).tap(text(R.string.record)).waitFor(Duration.ofSeconds(2));
        app.tap(text(R.string.record));
        assertEquals(text(R.string.save_record_succ), ShadowToast.getTextOfLatestToast());
        File video = files("mgis/recordVideo")[0];
        long length = video.length();
        try (FileInputStream in = new FileInputStream(video)) {
            // The file must begin with the JPEG start-of-image bytes.
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
        assertEquals(CameraLive.name(FRONT_DOOR), AlbumDbHelper.queryNameFromPath(context, video.getPath()));
        // Leaving the screen stops a recording too.
        Thread.sleep(1000); // a video's file is named by the second it starts in
        // The sleep keeps the two recordings from sharing a file name; this one is started and
        // left running, then after Back the first file's length must be unchanged and the folder
        // must hold two files.
        app.waitFor(Duration.ofSeconds(1)).tap(text(R.string.record)).back().waitFor(Duration.ofSeconds(1));
        assertEquals(length, video.length());
        assertEquals(2, files("mgis/recordVideo").length);
    }

    @Test
    public void qualitySoundAndFlipStayAsSet() {
        AppDriver app = AppDriver.logIn("settings.live@example.com", FRONT_DOOR, "door1234");
        String name = CameraLive.name(FRONT_DOOR);
        // Quality, sound and flip are each tapped once, then Back and a new tap reopen the view,
        // which must report the first two as on; flip is checked in the camera's settings screen
        // instead.
        app.tap(name).tap(text(R.string.live_quality)).tap(text(R.string.live_sound)).tap(text(R.string.live_flip));
        app.back().tap(name);
        AbstractMediaView view = videoView(app, AbstractMediaView.class);
        assertTrue(view.isHighQuality());
        assertTrue(view.isSoundOn());

        app.tap(text(R.string.camera_list_row_settings)).waitFor(Duration.ofSeconds(1));
        assertEquals(CidMainSettingActivity.class, app.top().getClass());
        assertTrue(((ToggleButton) app.top().findViewById(R.id.flip_toggle)).isChecked());
    }

    @Test
    public void aPhoneChangesQualityOnTheOpenStreamAndKeepsIt() {
        AppDriver app = AppDriver.logIn("phone.live@example.com", OLD_PHONE, "phone2468");
        app.tap(CameraLive.name(OLD_PHONE)).tap(text(R.string.live_quality));
        assertTrue(videoView(app, AbstractMediaView.class).isHighQuality());
        // CameraLive.high reports what the camera itself streams, so the change must reach the
        // open stream and not only the view.
        assertTrue(CameraLive.high(OLD_PHONE));
        // opened again, the view takes the quality the phone streams in
        app.back().tap(CameraLive.name(OLD_PHONE));
        assertTrue(videoView(app, AbstractMediaView.class).isHighQuality());
    }

    @Test
    public void lightPresetsAndWeakPassword() {
        // ATTIC is logged in with a short all-digit password, so opening it brings up the
        // change-password prompt at the end.
        AppDriver app = AppDriver.logIn("light@example.com", FRONT_DOOR, "door1234", ATTIC, "12345");
        String name = CameraLive.name(FRONT_DOOR);
        // The light button needs a press rather than a tap to open its menu, whose "Color mode"
        // entry is picked by its literal text.
        app.tap(name).press(app.top().findViewById(R.id.v_lightBtn)).tap("Color mode");
        // In edit mode, tapping preset 1 sets it.
        app.tap(text(R.string.live_preset_edit)).tap(text(R.string.live_preset_1));
        // Preset 2 set, then taken off again with a second tap once the camera has confirmed it.
        app.tap(text(R.string.live_preset_2)).tap(text(R.string.live_preset_2)).tap(text(R.string.live_preset_edit));
        app.back().tap(name).press(app.top().findViewById(R.id.v_lightBtn));
        // After reopening, the popup's colorMode radio must be checked, and the preset icons show
        // set against unset through their drawable: preset 1 has the pressed selector, and preset
        // 2, taken off again, has the plain one.
        assertTrue(((RadioButton) app.popup().findViewById(R.id.colorMode)).isChecked());
        ImageView preset1 = (ImageView) app.top().findViewById(R.id.v_1);
        assertEquals(R.drawable.v_1_selector_press, shadowOf(preset1.getDrawable()).getCreatedFromResId());
        ImageView preset2 = (ImageView) app.top().findViewById(R.id.v_2);
        assertEquals(R.drawable.v_2_selector, shadowOf(preset2.getDrawable()).getCreatedFromResId());

        // A camera with a weak password prompts a new one.
        app.back().tap(CameraLive.name(ATTIC)).tap(text(R.string.change_alert_ok_btn));
        assertEquals(IPCameraChangePassword.class, app.top().getClass());
    }

    @Test
    public void fisheyeModesCaptureRecordAndTalk() {
        AppDriver app = AppDriver.logIn("fisheye.live@example.com", GARDEN, "garden99");
        app.tap(CameraLive.name(GARDEN));
        assertEquals(FisheyeWatchActivity.class, app.top().getClass());
        GLFisheyeView view = videoView(app, GLFisheyeView.class);
        // The view's starting mode type and mode are checked, and choosing the wall shape must
        // move the mode from 224 to 225.
        assertEquals(180, view.getModeType());
        assertEquals(224, view.getMode());
        app.tap(text(R.string.live_view_shape)).tap(text(R.string.live_shape_wall_plane));
        assertEquals(225, view.getMode());

        app.tap(text(R.string.live_snapshot));
        assertEquals(1, files("mgis/capture").length);
        // Record is tapped twice to start and stop; the toast must name the recordVideo folder
        // under external storage.
        app.tap(text(R.string.record)).tap(text(R.string.record));
        assertEquals(context.getString(R.string.recording_saved, new File(Environment.getExternalStorageDirectory(),
                "mgis/recordVideo").getPath()), ShadowToast.getTextOfLatestToast());
        // A plain tap on hold-to-talk is enough for the camera to receive some audio bytes here.
        app.tap(text(R.string.live_hold_to_talk));
        assertTrue(CameraLive.heardBytes(GARDEN) > 0);
    }
}
