/*
 * Drives login, registration, password recovery and logout through the shared AtHomeHttp instance
 * and reports each outcome to a UI Handler as an empty message code. Each request method stores
 * the id it gets back. reqeustResult compares the incoming id with those stored ids to pick a
 * branch, then resets the matched id to -1. loginResult carries no id, so it takes the account
 * name to save from email, nickName or phoneNumber, whichever is non-empty first in that order.
 * Each login method clears the fields that would otherwise take precedence. removeCallBack
 * unregisters both callbacks registered by the constructor.
 */
package com.torralia.viewer.sdkhelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.SdkLog;

public class UserAccoutInfoHandler implements SdkLoginCallback,
        SdkRequestCallback {
    Context context;
    private UserInfo mUserInfo;
    private static final String TAG = "UserAccoutInfoHandler";
    String email, pwd;
    /**
     * -1 means no request of that kind is pending, so no callback id matches it.
     */
    long registerRequestid = -1;
    long findAccoutRequestid = -1;
    long logoutRequestid = -1;
    Handler viewHandler;
    AtHomeHttp athomehttp;
    /**
     * Set through getUserInfoSP. reqeustResult writes to it after a successful registration for
     * matching app flavors, so it must be set before register is called in that case.
     */
    SharedPreferences userInfo;
    private String uid;
    private String nickName;
    private String password;
    /**
     * Set only by registerByPhoneNumber, and nothing here resets it to false. reqeustResult reads
     * it to choose a phone or an email login after registration.
     */
    private boolean isRegisterByPhoneNumber;
    private String phoneNumber;
    private String zoneCode;
    private long resetPwdByPhoneRequestid;

    public UserAccoutInfoHandler(Handler viewHandler, Context context) {
        this.viewHandler = viewHandler;
        this.context = context;
        mUserInfo = UserInfo.getUserInfo(context.getApplicationContext());
        athomehttp = AtHomeHttp.getInstance();
        athomehttp.addSdkLoginCallback(this);
        athomehttp.addSdkRequestCallback(this);
    }

    public void getUserInfoSP(SharedPreferences userInfo) {
        this.userInfo = userInfo;
    }

    public void removeCallBack() {
        athomehttp.removeSdkLoginCallback(this);
        athomehttp.removeSdkRequestCallback(this);
    }

    /**
     * uid and nickName are cleared, and the non-empty email makes loginResult save the email as
     * the account name.
     */
    public void Login(String email, String pwd) {
        this.email = email;
        this.pwd = pwd;
        uid = "";
        nickName = "";
        athomehttp.loginByEmail(email, pwd);
        Log.i(TAG, "loginByEmail====" + email);
    }

    public void loginByPhoneNumber(String zoneCode, String phoneNumber, String password) {
        // email and nickName are cleared so loginResult falls through to phoneNumber.
        email = "";
        nickName = "";
        this.phoneNumber = phoneNumber;
		this.password = password;
		
		athomehttp.loginByPhoneNumber(zoneCode, phoneNumber, password);
	}

	public void loginByThirdSymBol(String type, String uid, String nickName) {
        // Clearing email lets loginResult fall through to nickName as the saved account name.
        email = "";
        this.uid = uid;
        this.nickName = nickName;
        athomehttp.loginByThirdSymBol(type, uid, uid);
    }

    public void autoLogin(boolean flag) {
        athomehttp.autoLogin(flag);
    }

    public void register(String email, String pwd) {
        this.email = email;
        this.pwd = pwd;
        // On success, reqeustResult logs in automatically with the same email and password stored
        // here.
        registerRequestid = athomehttp.registerByEmail(email, pwd);
        SdkLog.Logger(TAG, "register--registerRequestid:" + registerRequestid);
    }
	
	public void registerByPhoneNumber(String _zonecode, String phoneNumber,String verifyCode, String pwd) {
		isRegisterByPhoneNumber = true;
		this.phoneNumber = phoneNumber;
		this.zoneCode = _zonecode;
		this.password = pwd;
		registerRequestid = athomehttp.registerByPhoneNumber(_zonecode,phoneNumber,verifyCode, pwd);
		Log.i("DJC", "DJC-registerRequestid:" + registerRequestid);
	}

    public void findPwdByEmail(String email) {
        findAccoutRequestid = athomehttp.findPwdByEmail(email);
        Log.i(TAG, "findAccoutRequestid====" + findAccoutRequestid);
        SdkLog.Logger(TAG, "findPwdByEmail--findAccoutRequestid:" + findAccoutRequestid);
    }

    public void resetPwdByMobilephone(String zoneCode, String mobilephone,
                                      String pwd, String verifyCode) {
        resetPwdByPhoneRequestid = athomehttp.resetPwdByMobilephone(zoneCode, mobilephone, pwd, verifyCode);
        // A non-positive id is treated as an immediate failure: code 1 is sent at once, with no
        // wait for a callback.
        if (resetPwdByPhoneRequestid <= 0)
            viewHandler.sendEmptyMessage(1);

    }

    public void logout() {
        logoutRequestid = athomehttp.logout();
        SdkLog.Logger(TAG, "logout--logoutRequestid:" + logoutRequestid);
    }

    @Override
    public void reqeustResult(long requestId, RvsError error) {
        SdkLog.Logger(TAG, "reqeustResult--requestId:" + requestId + "---error:" + error);
        Log.i("DJC", "reqeustResult--requestId:" + requestId + "---error:" + error);
        // After a successful registration the login is started automatically, so the UI then gets
        // code 0 or a failure code from loginResult. The known errors map to 1006 (email exists),
        // 1010 (mobile exists) and 1011 (verify code); any other error maps to 1.
        if (requestId == registerRequestid) {
            registerRequestid = -1;
            if (error == RvsError.SUCESS) {
                if (isRegisterByPhoneNumber)
					athomehttp.loginByPhoneNumber(zoneCode, phoneNumber,password);
				else
					athomehttp.loginByEmail(email, pwd);
				// The flag is written only when the app flavor string is contained in this
				// literal, and commit writes it synchronously.
				if("zhongyunaoge".contains(MyViewerHelper.getInstance(context).getAppFlavor()))
				{
					userInfo.edit().putBoolean("newregister", true).commit();
				}
            } else if (error == RvsError.AUTHER_EMAIL_HAVEEXIS) {
                viewHandler.sendEmptyMessage(1006);
            }else if (error == RvsError.AUTHER_MOBILE_HAVEEXIST) {
				viewHandler.sendEmptyMessage(1010);
			}else if (error == RvsError.AUTHER_VERIFYCODE_ERR) {
				viewHandler.sendEmptyMessage(1011);
			}else {
                viewHandler.sendEmptyMessage(1);
            }
        } else if (requestId == findAccoutRequestid) {
            findAccoutRequestid = -1;
            if (error == RvsError.SUCESS) {
                viewHandler.sendEmptyMessage(1007);
            } else if (error == RvsError.AUTHER_USR_NOTEXIST) {
                viewHandler.sendEmptyMessage(1020);
            } else {
                viewHandler.sendEmptyMessage(1);
            }
        } else if (requestId == logoutRequestid) {
            logoutRequestid = -1;
            viewHandler.sendEmptyMessage(8000);
        } else if (requestId == resetPwdByPhoneRequestid) {
            resetPwdByPhoneRequestid = -1;
            if (error == RvsError.SUCESS) {
                viewHandler.sendEmptyMessage(1008);
            } else if (error == RvsError.AUTHER_USR_NOTEXIST) {
                viewHandler.sendEmptyMessage(1020);
            } else if (error == RvsError.AUTHER_VERIFYCODE_ERR) {
				viewHandler.sendEmptyMessage(1011);
			} else {
				viewHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void loginResult(AccountLoginState state, RvsError error) {
        Log.i(TAG, "AccountLoginState:" + state + "---error:" + error);
        SdkLog.Logger(TAG, "loginResult--state:" + state + "---error:" + error);
        // On success a message is sent only if one of the three names is non-empty. For example, a
        // third-party login with an empty nickName and no phoneNumber sends nothing.
        if (state == AccountLoginState.USRSYSTEM_LOGSUCCED) {
            //Login success
            Log.i(TAG, "athomehttp.getSessionId()====" + athomehttp.getSessionId());
            if (CommonUtil.notEmpty(email)) {
                mUserInfo.setLoginInfo(true, email, athomehttp.getSessionId(), "");
                viewHandler.sendEmptyMessage(0);
            } else if (CommonUtil.notEmpty(nickName)) {
                mUserInfo.setLoginInfo(true, nickName, athomehttp.getSessionId(), "");
                viewHandler.sendEmptyMessage(0);
            } else if (CommonUtil.notEmpty(phoneNumber)) {
                mUserInfo.setLoginInfo(true, phoneNumber, athomehttp.getSessionId(), "");
                viewHandler.sendEmptyMessage(0);
            }
        } else {
            //Login failed
            if (error == RvsError.AUTHER_USRINF_ERR) {
                viewHandler.sendEmptyMessage(1005);
            } else if (error == RvsError.AUTHER_USR_NOTEXIST) {
                viewHandler.sendEmptyMessage(1020);
            } else if (error == RvsError.AUTHER_SESSION_NOTEXIST) {
                viewHandler.sendEmptyMessage(2000);
            } else {
                viewHandler.sendEmptyMessage(1);
            }
        }
    }
}
