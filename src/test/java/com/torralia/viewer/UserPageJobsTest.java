/*
 * Tests each row of the Me tab from a fresh process, logged in through me. metaData reaches the
 * manifest's application meta-data through Robolectric's package manager shadow, so tests can
 * blank FAQ_URL or set BDAPPID and must restore them in finally. Tests read the intents left in
 * app.outside, taking the last one, and noUpdate clears the autoupdate system properties the
 * update test sets.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torralia.viewer.cameralist.FaqManagerActivity;
import com.torralia.viewer.cameralist.ManualActivity;
import com.torralia.viewer.utils.CommonUtil;
import com.umeng.fb.ConversationActivity;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rows of the "Me" tab, each from the start of the program and logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    @After
    public void noUpdate() {
        // These system properties are set during appUpdateDownloadsAndInstallsANewerVersionOnly;
        // clearing them keeps them from reaching later tests.
        System.clearProperty("autoupdate.versionCode");
        System.clearProperty("autoupdate.apk");
    }

    private String text(int id) {
        return context.getString(id);
    }

    private Bundle metaData() {
        // Returns the live bundle, so a put here changes what later launches in the same run read.
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
    }

    /** Logs in to a new account and opens the "Me" tab. */
    private AppDriver me(String email) {
        return AppDriver.logIn(email).tap(text(R.string.main_tab_user));
    }

    @Test
    public void aboutShowsTheVersion() {
        AppDriver app = me("about@example.com").tap(text(R.string.about));
        assertEquals(AboutActivity.class, app.top().getClass());
        // The list of shown texts serves as the failure message.
        assertTrue(app.texts().toString(), app.texts().contains("v1.0"));
    }

    @Test
    public void faqAndManualLoadTheirPagesInTheLanguageAndAnEmptyUrlHidesTheRow() {
        AppDriver app = me("faq@example.com").tap(text(R.string.api_manager));
        assertEquals(FaqManagerActivity.class, app.top().getClass());
        // The expected URL is the meta-data value with the language value appended directly, with
        // no separator.
        assertEquals(metaData().getString("FAQ_URL") + CommonUtil.getLanguageValue(), loaded(app.top().findViewById(R.id.api_manager_webview)));
        app.back().tap(text(R.string.text_manual));
        assertEquals(ManualActivity.class, app.top().getClass());
        // The manual's WebView is found by type in the window, not by id.
        WebView manual = find(app.top().getWindow().getDecorView(), WebView.class);
        assertEquals(metaData().getString("MANUAL_URL") + CommonUtil.getLanguageValue(), loaded(manual));

        String faq = metaData().getString("FAQ_URL");
        // With FAQ_URL blank, a new process and launch build the Me tab from the empty value,
        // which must hide the FAQ row but keep the manual row.
        metaData().putString("FAQ_URL", "");
        try {
            AppDriver.newProcess();
            app = new AppDriver().launch().tap(text(R.string.main_tab_user));
            assertFalse(app.texts().contains(text(R.string.api_manager)));
            assertTrue(app.texts().contains(text(R.string.text_manual)));
        } finally {
            // Restored in finally so a failed check cannot leave the blank URL for later tests.
            metaData().putString("FAQ_URL", faq);
        }
    }

    private static String loaded(View webView) {
        // Robolectric's WebView shadow records the last URL passed to it.
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    /**
     * Pre-order search: the root first, then each child subtree in order; returns null if no view
     * matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackIsTypedSentAndKept() {
        AppDriver app = me("feedback@example.com").tap(text(R.string.feedback));
        assertEquals(ConversationActivity.class, app.top().getClass());
        app.type(R.id.feedback_input, "The night view is too dark").tap("Send").back().tap(text(R.string.feedback));
        assertTrue(app.texts().toString(), app.texts().contains("The night view is too dark"));
    }

    @Test
    public void businessContactWritesAMail() {
        AppDriver app = me("business@example.com").tap(text(R.string.business));
        // The last intent in app.outside is taken as the one the Business row sent.
        Intent mail = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void sendLogsMailsAZipOfTheSdkLog() throws Exception {
        AppDriver app = me("logs@example.com").tap(text(R.string.send_log));
        // Polls at most 50 times, 100 ms apart, so up to about 5 seconds, settling each round and
        // stopping once any intent appears.
        for (int i = 0; i < 50 && app.outside.isEmpty(); i++) {
            Thread.sleep(100);
            app.settle();
        }
        // The last intent carries the mail intent under EXTRA_INTENT; the log zip is its
        // EXTRA_STREAM, read as a file path.
        Intent mail = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> names = new ArrayList<>();
        // zip4j lists the archive's entries; only the presence of sdk.log is checked.
        for (FileHeader header : new ZipFile(zip).getFileHeaders()) {
            names.add(header.getFileName());
        }
        assertTrue(names.toString(), names.contains("sdk.log"));
    }

    @Test
    public void appUpdateDownloadsAndInstallsANewerVersionOnly() throws Exception {
        // BDAPPID is set to 1 for this test and put back to 0 in finally.
        metaData().putInt("BDAPPID", 1);
        try {
            AppDriver app = me("update@example.com").tap(text(R.string.version_upgrade));
            // Before any autoupdate property is set, tapping the row shows the has_new_cur_version
            // text.
            assertTrue(app.texts().contains(text(R.string.has_new_cur_version)));

            // 20000 zero bytes; only the length is compared with the file the install intent
            // points to.
            File apk = File.createTempFile("viewer-2", ".apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[20000]);
            }
            System.setProperty("autoupdate.versionCode", "2");
            System.setProperty("autoupdate.apk", apk.getPath());
            // With version code 2 and the apk path set, the tap must end in a VIEW intent of the
            // package-archive type.
            app.tap(text(R.string.version_upgrade));
            Intent install = app.outside.get(app.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.length(), new File(install.getData().getPath()).length());

            System.setProperty("autoupdate.versionCode", "1");
            // Clearing first means an empty list afterwards shows that version code 1 started no
            // intent.
            app.outside.clear();
            app.tap(text(R.string.version_upgrade));
            assertTrue(app.outside.isEmpty());
        } finally {
            metaData().putInt("BDAPPID", 0);
        }
    }

    @Test
    public void clearCacheDeletesOtherCacheAndCloudCacheOlderThan30Days() throws Exception {
        AppDriver app = me("cache@example.com");
        String sdk = MyViewerHelper.getInstance(context).getCachePath();
        // Files aged 0, 40 and 2 days: other/ is cleared at any age, while cloud/ loses only the
        // one older than 30 days.
        File other = cached(sdk + "/other/thumb.jpg", 0);
        File oldCloud = cached(sdk + "/cloud/old.mp4", 40);
        File newCloud = cached(sdk + "/cloud/new.mp4", 2);
        app.tap(text(R.string.clear_cache)).tap(text(R.string.confirm));
        assertEquals(text(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertFalse(other.exists());
        assertFalse(oldCloud.exists());
        assertTrue(newCloud.exists());
    }

    private static File cached(String path, int daysOld) throws Exception {
        File file = new File(path);
        // Creates the cache subfolders, which need not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        // Backdates the file; for 40 days that is 3,456,000,000 ms before now.
        file.setLastModified(System.currentTimeMillis() - Duration.ofDays(daysOld).toMillis());
        return file;
    }

    @Test
    public void disclaimerShowsThePrivacyPolicyPage() throws Exception {
        AppDriver app = me("disclaimer@example.com").tap(text(R.string.disclaimer));
        // The privacy page is in a dialog, so the WebView is searched for in the dialog's window.
        WebView page = find(app.dialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/taltaVikPrivacyPolicyEN.html", url);
        // Strips the asset URL prefix to get the asset's name; open throws if no asset of that
        // name is packaged.
        assertNotNull(context.getAssets().open(url.substring("file:///android_asset/".length())));
    }
}
