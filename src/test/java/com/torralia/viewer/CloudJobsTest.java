package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltavik.rvs.viewer.CloudStore;
import com.taltavik.rvs.viewer.Relay;
import com.torralia.viewer.cameralist.PushListActvity;
import com.torralia.viewer.cloud.CloudMainActivity;
import com.torralia.viewer.cloud.CloudMoreVideoActivity;
import com.torralia.viewer.cloud.CloudTimeLineActivity;
import com.torralia.viewer.cloud.api.RetrofitService;
import com.torralia.viewer.cloud.card.ActivatedCardListActivity;
import com.torralia.viewer.cloud.card.CardListActivity;
import com.torralia.viewer.cloud.card.CardMainActivity;
import com.torralia.viewer.cloud.store.IpCameraStore;
import com.torralia.viewer.db.CameraInfoProvider;
import com.torralia.viewer.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The cloud jobs, each from the start of the program, logged in, with the Garage camera of this
 * machine's LAN in the account; the cloud opens from the camera's messages. Nothing is ever paid
 * through the program (the pay stand-in refuses it all): a camera holds a cloud package only when
 * the test gives it one (CloudStore.charge), here while its messages show the cloud tip.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private static final long GARAGE = 21000004;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    @After
    public void forgetTheCloud() {
        CloudStore.clear();
        Relay.setPowered(GARAGE, true);
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** Logs in to an account that holds the Garage camera and opens the camera's messages. */
    private AppDriver messages(String email) {
        AppDriver app = AppDriver.logIn(email, GARAGE, "garage77");
        app.tap(text(R.string.message));
        assertEquals(PushListActvity.class, app.top().getClass());
        return app;
    }

    /**
     * Gives Garage a 30-day plan and two ten-minute recordings of yesterday, the first and the last of
     * the day (the timeline opens at the phone's clock on the day, so at any hour on or before one).
     */
    private static LocalDateTime chargeWithRecordings() {
        LocalDateTime first = LocalDate.now().minusDays(1).atStartOfDay();
        CloudStore.charge(GARAGE, 1128, LocalDate.now().plusDays(30).toString(), "alipay");
        CloudStore.record(GARAGE, first.format(STAMP), 600);
        CloudStore.record(GARAGE, first.plusSeconds(SECOND_AFTER_S).format(STAMP), 600);
        return first;
    }

    /** The second recording starts this long after the first, and ends at 23:59:59. */
    private static final long SECOND_AFTER_S = 86399 - 600;

    private View view(AppDriver app, int id) {
        return app.top().findViewById(id);
    }

    /** Lets the program run until the pay server's answer, which comes on a thread of its own, is handled. */
    private static void await(AppDriver app, BooleanSupplier handled) {
        for (int i = 0; i < 50 && !handled.getAsBoolean(); i++) {
            SystemClock.sleep(100);
            app.settle();
        }
    }

    @Test
    public void anUnpaidCameraShowsTheBuyView() {
        AppDriver app = messages("unpaid@example.com").tap(text(R.string.push_cloud_tip));
        assertEquals(CloudMainActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.cloud_buy_tip), text(R.string.cloud_pay))));
        assertFalse(app.texts().contains(text(R.string.time_line_axis)));
        // the account's thirty-day task points are claimed, and the program notes it
        assertTrue(PrefUtils.getBoolean(context, "avs_getpoint"));
        app.tap(text(R.string.cloud_pay));
        assertEquals(CardMainActivity.class, app.top().getClass());
        // no plan yet: the option to list the activated plans is off
        assertFalse(view(app, R.id.opt_linlayout).isEnabled());
    }

    @Test
    public void anExpiredPlanShowsTheBuyViewAndAnOfflineCameraCannotBuy() {
        AppDriver app = messages("expired@example.com");
        CloudStore.charge(GARAGE, 1128, LocalDate.now().minusDays(1).toString(), "alipay");
        app.settle().tap(text(R.string.push_cloud_tip));
        assertTrue(app.texts().contains(text(R.string.cloud_pay)));
        assertFalse(app.texts().contains(text(R.string.time_line_axis)));
        Relay.setPowered(GARAGE, false);
        app.settle().tap(text(R.string.cloud_pay));
        assertEquals(CloudMainActivity.class, app.top().getClass());
        assertEquals(text(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChargedCameraListsItsCloudVideosByDayAndPlaysOne() {
        AppDriver app = messages("list@example.com");
        LocalDateTime first = chargeWithRecordings();
        app.settle().tap(text(R.string.push_cloud_tip));
        String expiry = LocalDate.now().plusDays(30).toString();
        assertTrue(app.texts().containsAll(Arrays.asList(context.getString(R.string.charge_end_inbuy, expiry),
                first.format(DateTimeFormatter.ofPattern("MM-dd")), first.plusSeconds(SECOND_AFTER_S).format(DateTimeFormatter.ofPattern("HH:mm:ss")))));

        // a recording uploaded since shows after pulling the list down
        LocalDateTime now = LocalDateTime.now().withNano(0);
        CloudStore.record(GARAGE, now.format(STAMP), 30);
        assertTrue(app.pullDown().texts().contains(now.format(DateTimeFormatter.ofPattern("MM-dd"))));

        // the newest recording of the day opens the day's list; its older recording plays
        app.tap(first.plusSeconds(SECOND_AFTER_S).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        assertEquals(CloudMoreVideoActivity.class, app.top().getClass());
        assertTrue(app.texts().contains(first.format(DateTimeFormatter.ofPattern("HH:mm"))));
        app.top().getWindow().getDecorView().findViewWithTag(GARAGE + "_" + first.format(STAMP)).performClick();
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("00:10:00", ((TextView) view(app, R.id.total_time)).getText().toString());
        assertTrue(((TextView) view(app, R.id.play_time)).getText().toString().startsWith("00:00:0"));
        assertFalse("00:00:00".equals(((TextView) view(app, R.id.play_time)).getText().toString()));
        // the player draws the recording's frame, on Garage's colour
        View player = ((ViewGroup) view(app, R.id.surface_contain)).getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(shown));
        assertEquals(Color.HSVToColor(new float[] {GARAGE % 360, 0.4f, 0.7f}), shown.getPixel(2, 2));
        // one tap on pause stops the clock
        app.press(view(app, R.id.pause));
        String paused = ((TextView) view(app, R.id.play_time)).getText().toString();
        app.waitFor(Duration.ofSeconds(3));
        assertEquals(paused, ((TextView) view(app, R.id.play_time)).getText().toString());

        // the plan the camera holds, from the tip over the list
        app.back().tap(context.getString(R.string.charge_end_inbuy, expiry)).tap(text(R.string.activatedCombo));
        assertEquals(ActivatedCardListActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList(text(R.string.combo_30_days),
                context.getString(R.string.deadtime, expiry), text(R.string.combo_used))));
        assertFalse(app.texts().contains(text(R.string.combo_7_days)));
    }

    @Test
    public void theTimelinePlaysTheRecordingAndTakesASnapshot() throws Exception {
        // as on a phone, shared storage is mounted and the program's provider is up (the album keeps the picture)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(CameraInfoProvider.class, info.authority);
        }
        AppDriver app = messages("timeline@example.com");
        chargeWithRecordings();
        app.settle().tap(text(R.string.push_cloud_tip)).tap(text(R.string.time_line_axis)).waitFor(Duration.ofSeconds(5));
        assertEquals(CloudTimeLineActivity.class, app.top().getClass());
        assertTrue(app.texts().contains("2 " + text(R.string.alarm_video)));
        assertEquals(View.VISIBLE, view(app, R.id.relayout_play_control_cloud).getVisibility());

        app.tap(text(R.string.live_snapshot));
        assertEquals(text(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "mgis/capture").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(BitmapFactory.decodeFile(pictures[0].getPath()).getWidth() > 0);
    }

    @Test
    public void aPlanWithNoRecordingsOpensTheTimelineUnblocked() {
        AppDriver app = messages("noplan@example.com");
        CloudStore.charge(GARAGE, 1128, LocalDate.now().plusDays(30).toString(), "alipay");
        app.settle().tap(text(R.string.push_cloud_tip)).tap(text(R.string.time_line_axis)).waitFor(Duration.ofSeconds(5));
        assertEquals(CloudTimeLineActivity.class, app.top().getClass());
        // nothing to load: the loading dialog is gone
        assertNull(app.dialog());
    }

    @Test
    public void theFreeTrialIsRefused() {
        AppDriver app = messages("trial@example.com").tap(text(R.string.push_cloud_tip));
        // the code hides the trial button in every charge state; its handler still asks the pay server
        View tryButton = view(app, R.id.cloud_try);
        assertEquals(View.GONE, tryButton.getVisibility());
        ShadowToast.reset();
        tryButton.performClick();
        await(app, () -> ShadowToast.getLatestToast() != null);
        assertEquals(text(R.string.trial_open_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains(text(R.string.cloud_pay)));
    }

    @Test
    public void aWrongCardCodeIsRefusedAndTheStorePagesEndUnpaid() {
        AppDriver app = messages("card@example.com").tap(text(R.string.push_cloud_tip)).tap(text(R.string.cloud_pay));
        ShadowToast.reset();
        app.type(R.id.input_id, "0000-1111-2222").tap(text(R.string.cardactiv));
        await(app, () -> view(app, R.id.loading_view).getVisibility() == View.GONE);
        // the server knows no such card (1004), for which the code shows nothing and stays
        assertEquals(CardMainActivity.class, app.top().getClass());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, view(app, R.id.loading_view).getVisibility());

        app.tap(text(R.string.store_title));
        assertEquals(IpCameraStore.class, app.top().getClass());
        String base = RetrofitService.BASEURL_COM;
        assertTrue(shadowOf((WebView) view(app, R.id.webview)).getLastLoadedUrl().startsWith(base + "/ichanostore/anjia/security.html?"));
        app.back().tap(text(R.string.cardPkg));
        assertEquals(CardListActivity.class, app.top().getClass());
        assertTrue(shadowOf((WebView) view(app, R.id.webview)).getLastLoadedUrl().startsWith(base + "/ichanostore/anjia/cardlist.html?"));
    }
}
