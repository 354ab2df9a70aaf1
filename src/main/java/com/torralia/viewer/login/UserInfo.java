package com.torralia.viewer.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account (isLogin, name, sessionId) and the SDK client cid, kept in one shared
 * instance and saved in the "user_info" preferences (with the account's recommendation URL) so
 * they survive a restart.
 * removeLoginPre forgets the account but keeps the client cid.
 */
public class UserInfo {
	private static final String PREF_NAME = "user_info";
	private static UserInfo instance;

	private final Context appContext;
	private final SharedPreferences pref;

	public boolean isLogin;
	public String name;
	public String sessionId;
	public long clientCid;

	private UserInfo(Context context) {
		appContext = context;
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		isLogin = pref.getBoolean("isLogin", false);
		name = pref.getString("name", "");
		sessionId = pref.getString("sessionId", "");
		clientCid = pref.getLong("clientCid", 0);
	}

	/** One instance per application (a new one only when the application object changes). */
	public static synchronized UserInfo getUserInfo(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new UserInfo(context.getApplicationContext());
		}
		return instance;
	}

	public void setLoginInfo(boolean isLogin, String name, String sessionId, String recommandUrl) {
		this.isLogin = isLogin;
		this.name = name;
		this.sessionId = sessionId;
		pref.edit().putBoolean("isLogin", isLogin).putString("name", name)
				.putString("sessionId", sessionId).putString("recommandUrl", recommandUrl).commit();
	}

	public void saveClientCid(long clientCid) {
		this.clientCid = clientCid;
		pref.edit().putLong("clientCid", clientCid).commit();
	}

	public static void removeLoginPre(Context context) {
		getUserInfo(context).setLoginInfo(false, "", "", "");
	}
}
