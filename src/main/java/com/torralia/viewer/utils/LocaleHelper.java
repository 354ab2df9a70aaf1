/*
 * Picks which of two server domains, cn or com, UserHttpApi uses, and records the choice in
 * preferences under the key "com_or_cn". The default follows the country of the device locale. A
 * failure handler can force either domain, changeUrl flips the current one, and two dialogs ask
 * the user before flipping. A process-wide singleton holds a flag that is set when the user
 * confirms a switch, and isUserConfirmUrl combines that flag with the API's current timeout state.
 */
package com.torralia.viewer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torralia.viewer.R;
import com.torralia.viewer.http.UserHttpApi;

import java.util.Locale;

public class LocaleHelper {
	/**
	 * Every switching method returns early when this is false; no method in this class changes it.
	 */
	private boolean mOpen = true;
	private static LocaleHelper instance;
	/**
	 * Set to true when the user confirms a switch in either dialog; nothing in this class resets
	 * it.
	 */
	private boolean mUserConfirmUrl;

	public static LocaleHelper getInstance() {
		if (instance == null) {
			instance = new LocaleHelper();
		}
		return instance;
	}

	public boolean isCN() {
		Locale locale = Locale.getDefault();

		String language = locale.getLanguage();

		String country = locale.getCountry();

		// Only the country is tested, so zh_TW gives false while en_CN gives true.
		return country.equals("CN");
	}

	/**
	 *  根据系统语言选择服务器
	 */
	public void setDefaultUrl(Context context) {
		if (!mOpen)
			return;
		if (isCN()) {
			// cn
			UserHttpApi.getInstance().setCnUrl(true);
			// The stored value is "cn" or "com", matching the domain just passed to UserHttpApi.
			PrefUtils.putString(context, "com_or_cn", "cn");
		} else {
			// com
			UserHttpApi.getInstance().setCnUrl(false);
			PrefUtils.putString(context, "com_or_cn", "com");
		}
	}
	/**
	 * 当请求http地址请求失败时，按参数设置使用的地址
	 * @param context
	 * @param isCn  true为使用cn地址
	 */
	public void setDefaultUrlForGetHttpFailer(Context context,boolean isCn) {
		if (!mOpen)
			return;
		if (isCn) {
			// cn
			UserHttpApi.getInstance().setCnUrl(true);
			PrefUtils.putString(context, "com_or_cn", "cn");
		} else {
			// com
			UserHttpApi.getInstance().setCnUrl(false);
			PrefUtils.putString(context, "com_or_cn", "com");
		}
	}

	public void setCnUrl () {
		UserHttpApi.getInstance().setCnUrl(true);
	}

	public void setComUrl () {
		UserHttpApi.getInstance().setCnUrl(false);
	}

	/** 切换使用域名 */
	public void changeUrl(Context context) {
		if (!mOpen)
			return;
		// Flips based on the domain UserHttpApi currently reports, not on the stored preference.
		if (UserHttpApi.getInstance().isUsedCnUrl()) {
			// com
			UserHttpApi.getInstance().setCnUrl(false);
			PrefUtils.putString(context, "com_or_cn", "com");
		} else {
			// cn
			UserHttpApi.getInstance().setCnUrl(true);
			PrefUtils.putString(context, "com_or_cn", "cn");
		}
	}

	/** 请求动态域名超时，切换使用域名需要用户确认 */
	public void changUrlConfirmDialog(final Context context) {
		if (!mOpen)
			return;
		// Shows nothing unless UserHttpApi reports a timeout.
		if (!UserHttpApi.getInstance().isTimeOut())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title resource depends on the current domain: timeout_com while cn is in use,
		// timeout_cn otherwise.
		Dialog dialog = builder.setTitle(
				UserHttpApi.getInstance().isUsedCnUrl()
						? R.string.timeout_com
						: R.string.timeout_cn
								).setPositiveButton(
								R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// change url
										mUserConfirmUrl = true;
										// Confirming records the user's consent before switching;
										// cancelling only dismisses and leaves the domain
										// unchanged.
										changeUrl(context);
									}
								}).setNegativeButton(
								R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

		dialog.show();

	}

	/**
	 * Same dialog and actions as changUrlConfirmDialog, but shown without checking for a timeout.
	 */
	public void changUrlConfirmNotTimeoutDialog(final Context context) {
		if (!mOpen)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dialog = builder.setTitle(
				UserHttpApi.getInstance().isUsedCnUrl()
						? R.string.timeout_com
						: R.string.timeout_cn
		).setPositiveButton(
				R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// change url
						mUserConfirmUrl = true;
						changeUrl(context);
					}
				}).setNegativeButton(
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();

	}

	public boolean isUserConfirmUrl() {
		// True only after a confirmed switch while UserHttpApi still reports a timeout.
		return mUserConfirmUrl&&UserHttpApi.getInstance().isTimeOut();
	}
}
