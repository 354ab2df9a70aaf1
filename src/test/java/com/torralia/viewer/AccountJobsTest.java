package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.login.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the start of the program. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void logInWithAnAccount() {
        AppDriver app = new AppDriver().launch();
        Viewer.getViewer().getAccount().registerByEmail("ann@example.com", "secret1");

        app.type(R.id.emailaccount, "ann@example.com").tap(text(R.string.login_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());

        app.type(R.id.password, "wrong").tap(text(R.string.login_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());
        assertEquals(text(R.string.member_cid_status_wrong_password), ShadowToast.getTextOfLatestToast());

        app.type(R.id.emailaccount, "nobody@example.com").tap(text(R.string.login_btn));
        assertEquals(text(R.string.warnning_invalid_account), ShadowToast.getTextOfLatestToast());

        app.type(R.id.emailaccount, "ann@example.com").type(R.id.password, "secret1").tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("ann@example.com", UserInfo.getUserInfo(context).name);

        AppDriver.newProcess();
        assertEquals(MainActivity.class, new AppDriver().launch().top().getClass());
    }

    @Test
    public void registerByEmailOnTheLoginScreen() {
        Viewer.getViewer().getAccount().registerByEmail("used@example.com", "secret1");
        AppDriver app = new AppDriver().launch();
        app.tap(app.texts().get(app.texts().size() - 1));

        app.type(R.id.emailaccount, "used@example.com").type(R.id.password, "secret2").tap(text(R.string.register_btn));
        assertEquals(text(R.string.warnning_member_account_already_exist), ShadowToast.getTextOfLatestToast());

        app.type(R.id.emailaccount, "new@example.com").type(R.id.password, "secret2").tap(text(R.string.register_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(UserInfo.getUserInfo(context).isLogin);
    }
}
