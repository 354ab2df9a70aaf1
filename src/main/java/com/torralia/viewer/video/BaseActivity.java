package com.torralia.viewer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.NetWorkUtil;

/**
 * Base of the screens with a custom title bar. Subclasses request Window.FEATURE_CUSTOM_TITLE
 * before super.onCreate, call setContentView and then customTitleBar.
 *
 * Unless useDefaultBroad is cleared before super.onCreate, onCreate registers a receiver for
 * network changes and camera session states:
 * - losing the network shows network_disconnect when isShowNetWorkDialog is set. With isExit the
 *   dialog closes the screen on confirm (back to MainActivity when isBackToMainActivity),
 *   otherwise it only closes itself. Only a change into "no network" counts, except that an
 *   onlyUseNetwork screen (flag set before super.onCreate) also reacts when it opens without one.
 * - a session state other than CONNECTED for mBaseCid shows warnning_tunnel_disconnected when
 *   isShowConnect is set; setCid fills both.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected String TAG = getClass().getSimpleName();

	private static final int HIDDEN_BACK = 1;
	private static final int HIDDEN_OPT = 2;
	private static final int HIDDEN_ALL = 3;

	private static final int DIALOG_DISMISS = 0;
	private static final int DIALOG_FINISH = 1;
	private static final int DIALOG_TO_MAIN = 2;

	protected String mBaseCid;
	protected boolean isShowConnect = true;
	protected boolean isShowNetWorkDialog = true;
	protected boolean onlyUseNetwork = false;
	protected boolean useDefaultBroad = true;
	protected boolean isExit = true;
	protected boolean isBackToMainActivity = true;
	/** Set once onDestroy runs, so late handler messages can be dropped. */
	protected boolean isDestory = false;

	protected ProgressDialog dialog;
	protected TextView titleText;
	protected TextView optBtn;
	protected SharedPreferences userInfo;

	private boolean isReceiverRegistered = false;
	private int lastNetType;

	/**
	 * Takes the camera this screen works on; the usual body is
	 * {@code mBaseCid = cid; isShowConnect = ...;}.
	 */
	protected abstract void setCid(String cid);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = getSharedPreferences("", Context.MODE_PRIVATE);
		if (useDefaultBroad) {
			lastNetType = onlyUseNetwork ? -1 : NetWorkUtil.netWorkIsAvailable(this);
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Constants.CONNECTIVITY_SESSION_STATE);
			registerReceiver(baseReceiver, filter);
			isReceiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		isDestory = true;
		if (isReceiverRegistered) {
			unregisterReceiver(baseReceiver);
			isReceiverRegistered = false;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private final BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				int type = NetWorkUtil.netWorkIsAvailable(BaseActivity.this);
				if (type == 0 && lastNetType != 0 && isShowNetWorkDialog) {
					showMessage(R.string.alert_title, getString(R.string.network_disconnect), false, R.string.confirm_btn,
							isExit ? (isBackToMainActivity ? DIALOG_TO_MAIN : DIALOG_FINISH) : DIALOG_DISMISS);
				}
				lastNetType = type;
			} else if (isShowConnect && mBaseCid != null && mBaseCid.equals(intent.getStringExtra("cid"))
					&& intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED.intValue()) {
				showMessage(R.string.alert_title, getString(R.string.warnning_tunnel_disconnected), false, R.string.confirm_btn,
						isBackToMainActivity ? DIALOG_TO_MAIN : DIALOG_FINISH);
			}
		}
	};

	/**
	 * Back in the title bar closes the screen; subclasses handle their own ids and call super.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_linlayout) {
			finish();
		}
	}

	public void customTitleBar(int layoutId, int titleResId, int backResId, int optResId, int hiddenType) {
		customTitleBar(layoutId, getString(titleResId), backResId, optResId, hiddenType);
	}

	/**
	 * Installs the title layout, which must hold title, back_linlayout (with back_txt),
	 * opt_linlayout and opt. hiddenType 1 hides back, 2 hides the option, 3 hides both, any other
	 * value shows both. Clicks on both areas reach onClick.
	 */
	public void customTitleBar(int layoutId, String title, int backResId, int optResId, int hiddenType) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(title);
		LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		optBtn = (TextView) findViewById(R.id.opt);
		if (backResId != 0) {
			((TextView) findViewById(R.id.back_txt)).setText(backResId);
		}
		if (hiddenType != HIDDEN_OPT && hiddenType != HIDDEN_ALL && optResId != 0) {
			optBtn.setText(optResId);
		}
		if (hiddenType == HIDDEN_BACK || hiddenType == HIDDEN_ALL) {
			back_linlayout.setVisibility(View.GONE);
		}
		if (hiddenType == HIDDEN_OPT || hiddenType == HIDDEN_ALL) {
			opt_linlayout.setVisibility(View.GONE);
		}
		back_linlayout.setOnClickListener(this);
		opt_linlayout.setOnClickListener(this);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the one progress dialog of this screen, created on first use, with the given message.
	 */
	public void progressDialog(int msgResId) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(getString(msgResId));
		dialog.show();
	}

	public void progressDialogs() {
		progressDialog(R.string.loading_label);
	}

	/**
	 * REORDER_TO_FRONT is ignored next to CLEAR_TOP, so the screens above MainActivity are closed.
	 */
	protected void backToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void openDialogMessage(int titleRes, int msgRes) {
		showMessage(titleRes, getString(msgRes), true, R.string.confirm_btn, DIALOG_DISMISS);
	}

	public void openDialogMessage(int titleRes, String msg) {
		showMessage(titleRes, msg, true, R.string.confirm_btn, DIALOG_DISMISS);
	}

	/** Confirming closes this screen. */
	public void openDialogMessage(int titleRes, int msgRes, boolean cancelable) {
		showMessage(titleRes, getString(msgRes), cancelable, R.string.confirm_btn, DIALOG_FINISH);
	}

	public void openDialogMessage(int titleRes, int msgRes, int buttonRes) {
		showMessage(titleRes, getString(msgRes), true, buttonRes, DIALOG_DISMISS);
	}

	/** Confirming goes back to MainActivity when killAllActivity is set, else closes this screen. */
	public void openDialogMessage(int titleRes, int msgRes, boolean cancelable, boolean killAllActivity) {
		showMessage(titleRes, getString(msgRes), cancelable, R.string.confirm_btn,
				killAllActivity ? DIALOG_TO_MAIN : DIALOG_FINISH);
	}

	public void openDialogMessageNoFinish(int titleRes, int msgRes, boolean cancelable) {
		showMessage(titleRes, getString(msgRes), cancelable, R.string.confirm_btn, DIALOG_DISMISS);
	}

	private void showMessage(int titleRes, String msg, boolean cancelable, int buttonRes, final int onConfirm) {
		new AlertDialog.Builder(this)
				.setTitle(titleRes)
				.setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (onConfirm == DIALOG_FINISH) {
							finish();
						} else if (onConfirm == DIALOG_TO_MAIN) {
							backToMainActivity();
						}
					}
				})
				.show();
	}
}
