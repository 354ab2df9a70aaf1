/*
 * Drives the app through AppDriver from a fresh launch to check the account screens: email and
 * phone login, registering by email or phone, resetting a password by email or phone, QQ login,
 * logging out and exiting. Accounts are set up directly through Viewer.getViewer().getAccount(),
 * verification codes are read back with SMSSDK.getIssuedCode, and results are checked by the
 * activity on top, the latest toast and the stored UserInfo. Tests that need the zhongyunaoge
 * screens switch flavor with launch, and several call AppDriver.newProcess mid-way to check what
 * lasts into the next launch.
 */
package com.torralia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.register.RegisterMainActivity;
import com.torralia.viewer.register.ResetPwdByEmailActivity;
import com.torralia.viewer.register.ResetPwdByPhoneActivity;
import com.torralia.viewer.register.ZoneCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the start of the program. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppDriver.newProcess();
        // commit writes synchronously, so the value is stored before any launch.
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirstStart", false).commit();
        setFlavor("mgis");
    }

    /** Makes the program the given flavor (the manifest's meta-data "flavor"), whatever the build chose. */
    private void setFlavor(String flavor) {
        // Writes into Robolectric's shadow package info, so the meta-data the app reads under test
        // carries the new flavor; it must run before the launch meant to see it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("flavor", flavor);
    }

    private String text(int id) {
        return context.getString(id);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private AppDriver launch(String flavor) {
        setFlavor(flavor);
        return new AppDriver().launch();
    }

    private AppDriver logIn(String email, String password) {
        // The account exists before launch; the returned driver is on whatever screen the login
        // leads to.
        Viewer.getViewer().getAccount().registerByEmail(email, password);
        AppDriver app = new AppDriver().launch();
        return app.type(R.id.emailaccount, email).type(R.id.password, password).tap(text(R.string.login_btn));
    }

    @Test
    public void logInWithAnAccount() {
        // Registering after the launch shows the account is looked up at the tap, not at startup.
        AppDriver app = new AppDriver().launch();
        Viewer.getViewer().getAccount().registerByEmail("ann@example.com", "secret1");

        // No password typed: the login screen stays on top.
        app.type(R.id.emailaccount, "ann@example.com").tap(text(R.string.login_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());

        app.type(R.id.password, "wrong").tap(text(R.string.login_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());
        assertEquals(text(R.string.member_cid_status_wrong_password), ShadowToast.getTextOfLatestToast());

        // Only the email changes; the password field still holds "wrong", and an unknown account
        // gets its own toast.
        app.type(R.id.emailaccount, "nobody@example.com").tap(text(R.string.login_btn));
        assertEquals(text(R.string.warnning_invalid_account), ShadowToast.getTextOfLatestToast());

        app.type(R.id.emailaccount, "ann@example.com").type(R.id.password, "secret1").tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("ann@example.com", UserInfo.getUserInfo(context).name);

        // Launching straight into MainActivity in a new process shows the login is kept.
        AppDriver.newProcess();
        assertEquals(MainActivity.class, new AppDriver().launch().top().getClass());
    }

    @Test
    public void registerByEmailOnTheLoginScreen() {
        Viewer.getViewer().getAccount().registerByEmail("used@example.com", "secret1");
        AppDriver app = new AppDriver().launch();
        // Taps the last text shown on the login screen; the steps below then register from that
        // screen's fields.
        app.tap(app.texts().get(app.texts().size() - 1));

        app.type(R.id.emailaccount, "used@example.com").type(R.id.password, "secret2").tap(text(R.string.register_btn));
        assertEquals(text(R.string.warnning_member_account_already_exist), ShadowToast.getTextOfLatestToast());

        app.type(R.id.emailaccount, "new@example.com").type(R.id.password, "secret2").tap(text(R.string.register_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(UserInfo.getUserInfo(context).isLogin);
    }

    @Test
    public void registerByEmail() {
        Viewer.getViewer().getAccount().registerByEmail("used2@example.com", "secret1");
        AppDriver app = launch("zhongyunaoge");
        // In the zhongyunaoge flavor the no-account button leads to a choice whose email route
        // opens RegisterMainActivity.
        app.tap(text(R.string.login_no_account_btn)).tap(text(R.string.client_register_by_email_title));
        assertEquals(RegisterMainActivity.class, app.top().getClass());

        // Tapped with empty fields, register stays on the form and moves focus to the email field.
        app.tap(text(R.string.register_btn));
        assertTrue(app.top().findViewById(R.id.email_edit).isFocused());

        app.type(R.id.email_edit, "used2@example.com").type(R.id.password_edit, "secret2").tap(text(R.string.register_btn));
        assertEquals(text(R.string.warnning_member_account_already_exist), toast());

        // Only the email is retyped; secret2 is still in the password field.
        app.type(R.id.email_edit, "bea@example.com").tap(text(R.string.register_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("bea@example.com", UserInfo.getUserInfo(context).name);
    }

    @Test
    public void registerByPhone() {
        AppDriver app = launch("zhongyunaoge");
        app.tap(text(R.string.login_no_account_btn)).tap(text(R.string.zone_default_name));
        assertEquals(ZoneCodeActivity.class, app.top().getClass());
        // Picking a zone returns to the form with its dialling code shown.
        app.tap("Hong Kong");
        assertTrue(app.texts().contains("+852"));

        app.type(R.id.phone_number_edit, "91234567").tap(text(R.string.send_verify_code));
        assertEquals(text(R.string.client_send_verify_code_success), toast());
        // The code issued for zone 852 and this number; the zone is passed without its plus.
        String code = SMSSDK.getIssuedCode("852", "91234567");

        // Appending "0" makes a wrong code, e.g. 1234 becomes 12340, which gets the invalid-code
        // toast.
        app.type(R.id.password_edit, "secret1").type(R.id.verify_code_edit, code + "0").tap(text(R.string.register_btn));
        assertEquals(text(R.string.client_send_verify_code_failed_invaild), toast());

        app.type(R.id.verify_code_edit, code).tap(text(R.string.register_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("91234567", UserInfo.getUserInfo(context).name);
        assertTrue(context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("newregister", false));
    }

    @Test
    public void resetPasswordByEmail() {
        Viewer.getViewer().getAccount().registerByEmail("cid@example.com", "secret1");
        AppDriver app = new AppDriver().launch();
        // Send is tapped with the unknown email typed on the login screen and is refused with the
        // invalid-account toast.
        app.type(R.id.emailaccount, "nobody@example.com").tap(text(R.string.login_forget_psw_btn)).tap(text(R.string.send_btn));
        assertEquals(text(R.string.warnning_invalid_account), toast());
        app.type(R.id.email_getpwd, "cid@example.com").tap(text(R.string.send_btn));
        assertEquals(text(R.string.warnning_recommend_mail_result_sent), toast());
        app.tap(text(R.string.back_nav_item));
        assertTrue(app.texts().contains(text(R.string.login_btn)));

        AppDriver.newProcess();
        // A new process under zhongyunaoge, where the forgotten-password route asks for an account
        // and a next step.
        app = launch("zhongyunaoge");
        // An email typed in the phone number field leads to the email reset screen, not the phone
        // one.
        app.tap(text(R.string.login_forget_psw_btn)).type(R.id.phone_number_edit, "cid@example.com").tap(text(R.string.next_step));
        assertEquals(ResetPwdByEmailActivity.class, app.top().getClass());
        app.tap(text(R.string.confirm_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());
    }

    @Test
    public void resetPasswordByPhone() {
        // A code must be issued before the number can be registered with it.
        SMSSDK.getVerificationCode("86", "13800000001");
        Viewer.getViewer().getAccount().registerByPhoneNumber("86", "13800000001", SMSSDK.getIssuedCode("86", "13800000001"), "old1");
        AppDriver app = launch("zhongyunaoge");
        app.tap(text(R.string.login_forget_psw_btn)).type(R.id.phone_number_edit, "13800000001").tap(text(R.string.next_step));
        assertEquals(ResetPwdByPhoneActivity.class, app.top().getClass());

        app.tap(text(R.string.send_verify_code));
        // Read after the tap so the newly issued code is used.
        String code = SMSSDK.getIssuedCode("86", "13800000001");
        app.type(R.id.verify_code_edit, code + "0").type(R.id.password_edit, "new1").tap(text(R.string.reset_pwd_btn));
        assertEquals(text(R.string.client_send_verify_code_failed_invaild), toast());
        app.type(R.id.verify_code_edit, code).tap(text(R.string.reset_pwd_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());

        // a failed email login first: the phone login that follows is still stored as the phone number
        app.type(R.id.emailaccount, "ann@example.com").type(R.id.password, "wrong").tap(text(R.string.login_btn));
        assertEquals(UserAccountLogin.class, app.top().getClass());
        // After the reset the old password is rejected.
        app.type(R.id.emailaccount, "13800000001").type(R.id.password, "old1").tap(text(R.string.login_btn));
        assertEquals(text(R.string.member_cid_status_wrong_password), toast());
        app.type(R.id.password, "new1").tap(text(R.string.login_btn));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("13800000001", UserInfo.getUserInfo(context).name);
    }

    @Test
    public void logInWithQQ() {
        AppDriver app = new AppDriver().launch();
        app.tap("QQ");
        assertEquals(MainActivity.class, app.top().getClass());
        // The stored name is the user name of ShareSDK's QQ platform entry.
        assertEquals(ShareSDK.getPlatform("QQ").getDb().getUserName(), UserInfo.getUserInfo(context).name);
    }

    @Test
    public void logOut() {
        // A camera stored before login lets the test see the logout clear it.
        CameraInfo camera = new CameraInfo();
        camera.setCid(1001);
        camera.setCameraName("Door");
        new CameraInfoManager(context).addCameraInfo(camera);
        AppDriver app = logIn("dan@example.com", "secret1");

        app.tap(text(R.string.main_tab_user)).tap(text(R.string.logout));
        assertEquals(UserAccountLogin.class, app.top().getClass());
        assertFalse(UserInfo.getUserInfo(context).isLogin);
        assertTrue(new CameraInfoManager(context).getAllCameraInfos().isEmpty());

        AppDriver.newProcess();
        // A new process still opens the login screen, so the logout is kept.
        assertEquals(UserAccountLogin.class, new AppDriver().launch().top().getClass());
    }

    @Test
    public void exit() {
        AppDriver app = new AppDriver().launch();
        // Back on the login screen asks to confirm; confirming kills the process, which
        // ShadowProcess records.
        app.back().tap(text(R.string.confirm_btn));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared so the second kill check passes only on a new kill.
        ShadowProcess.clearKilledProcesses();
        AppDriver.newProcess();
        app = logIn("eve@example.com", "secret1");
        // From the main screen the confirm text is R.string.confirm; afterwards no activity is
        // left on top.
        app.back().tap(text(R.string.confirm));
        assertNull(app.top());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
