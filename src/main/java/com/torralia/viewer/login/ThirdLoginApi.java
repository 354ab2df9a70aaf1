package com.torralia.viewer.login;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Third-party sign-in through ShareSDK. setPlatform picks the platform by its ShareSDK name
 * ("QQ", "Wechat"); login asks it for the signed-in user and hands the platform name and user
 * data to the OnLoginListener. Without a known platform, login does nothing.
 */
public class ThirdLoginApi implements PlatformActionListener {

	public interface OnLoginListener {
		/** Returns whether the app went on to log in with this user. */
		boolean onLogin(String platform, HashMap<String, Object> res);
	}

	private String platform;
	private OnLoginListener loginListener;

	/** ShareSDK needs no context in this build; the parameter keeps the usual construction. */
	public ThirdLoginApi(Context context) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOnLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login() {
		Platform plat = platform == null ? null : ShareSDK.getPlatform(platform);
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (action == ACTION_USER_INFOR && loginListener != null) {
			loginListener.onLogin(plat.getName(), res);
		}
	}
}
