package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: LoadingActivity, as the manifest launches it, up to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts the program in a new process, whatever ran before it. */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    @Test
    public void freshInstallAsksForPermissionsThenOpensLogin() {
        AppDriver app = new AppDriver().launch();
        assertEquals(LoadingActivity.class, app.top().getClass());
        assertTrue(app.texts().contains(context.getString(R.string.get_permission_tip)));

        app.allowPermissions().tap(context.getString(R.string.confirm));

        assertEquals(UserAccountLogin.class, app.top().getClass());
        assertTrue(app.texts().contains(context.getString(R.string.login_btn)));
        assertFalse(context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).getBoolean("isFirstStart", true));
        // Without a network the region check falls back to the cn servers and stores that.
        assertEquals("cn", PrefUtils.getString(context, "com_or_cn"));
    }

    @Test
    public void cancelOnThePromptClosesTheApp() {
        AppDriver app = new AppDriver().launch();
        app.tap(context.getString(R.string.cancel));
        assertNull(app.top());
        assertTrue(context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).getBoolean("isFirstStart", true));
    }

    @Test
    public void laterStartSkipsThePromptAndTheRegionCheck() {
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
        PrefUtils.putString(context, "com_or_cn", "com");
        AppDriver app = new AppDriver().launch();
        assertEquals(UserAccountLogin.class, app.top().getClass());
        assertNull(app.dialog());
        assertEquals("com", PrefUtils.getString(context, "com_or_cn"));
    }
}
