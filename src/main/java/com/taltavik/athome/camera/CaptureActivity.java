/*
 * Scans QR codes from the camera preview and routes the decoded text to another screen. onCreate
 * reads intent extras that choose the layout shown and, later, how handleDecode parses the result.
 * The camera opens only once the preview surface exists: onResume opens it at once when hasSurface
 * is set, and otherwise registers this class as the surface callback so that surfaceCreated opens
 * it. initCamera creates the CaptureActivityHandler, and onPause stops it and closes the camera
 * driver. handleDecode splits the decoded text on "&", ";" and "=" and starts SmartDeviceActivity,
 * SmartDeviceScanActivity or MainActivity.
 */
package com.taltavik.athome.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taltavik.zxing.scan.camera.CameraManager;
import com.taltavik.zxing.scan.decoding.CaptureActivityHandler;
import com.taltavik.zxing.scan.decoding.InactivityTimer;
import com.taltavik.zxing.scan.view.ViewfinderView;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.CameraAddCID;
import com.torralia.viewer.cameralist.avsfind.AvsWifiFind;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingMain;
import com.torralia.viewer.smart.SmartDeviceActivity;
import com.torralia.viewer.smart.SmartDeviceScanActivity;
import com.torralia.viewer.video.BaseActivity;

import java.io.IOException;
import java.util.Vector;

/**
 * This activity opens the camera and scans QR codes. It draws a viewfinder to
 * help the user place the code correctly and hands the decoded result on to
 * the matching screen.
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Decode-loop handler. It is created in initCamera only when null, and onPause sets it back to
	 * null, so each resume builds a fresh one.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. onResume reads it to decide whether
	 * the camera can open right away.
	 */
	private boolean hasSurface;
	/**
	 * Passed to CaptureActivityHandler together with characterSet. This class only ever assigns
	 * null to both.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume and false unless the ringer mode is normal, so silent and vibrate
	 * modes get no beep.
	 */
	private boolean playBeep;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private boolean vibrate;
	ImageView flash_lamp;

	TextView textView2;

	private LinearLayout manual_add;
	private LinearLayout smart_add;
	private LinearLayout lan_add;
	String cidStr;
	String userStr;
	String passStr;
	boolean cidlist = false;
	int flag;
	int request;

	private String scan;
	private String smart;
	private String mCid;
	private boolean isFromViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athome_capture);

		// A value of "scan" picks the first decode branch. It is tested before the SMART extra, so
		// it wins if both are present.
		scan = getIntent().getStringExtra("SMTSCAN");
		isFromViewPager = getIntent().getBooleanExtra("isFromViewPager", false);
		smart = getIntent().getStringExtra("SMART");

		cidlist = getIntent().getBooleanExtra("cidlist", false);

		mCid = getIntent().getStringExtra("cid");

		// 初始化 CameraManager
		CameraManager.init(getApplication());
		inactivityTimer = new InactivityTimer(this);
		hasSurface = false;
		isExit = false;
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		flash_lamp = (ImageView) findViewById(R.id.flash_lamp);
		textView2 = (TextView) findViewById(R.id.textView2);

		manual_add = (LinearLayout) findViewById(R.id.manual_add);
		smart_add = (LinearLayout) findViewById(R.id.smart_add);
		lan_add = (LinearLayout) findViewById(R.id.lan_add);

		TextView bottom_text_view1 = (TextView) findViewById(R.id.bottom_text_view1);
		TextView bottom_text_view2 = (TextView) findViewById(R.id.bottom_text_view2);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView bottom_img = (ImageView) findViewById(R.id.bottom_img);

		LinearLayout layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		LinearLayout layout_bottom_smart = (LinearLayout) findViewById(R.id.layout_bottom_smart);

		LinearLayout manual_add_smart = (LinearLayout) findViewById(R.id.manual_add_smart);

		// SMART mode hides the bottom add options and shows the hint text. Other modes do the
		// reverse. layout_bottom_smart is hidden either way.
		if ("SMART".equals(smart)) {
			bottom_text_view1.setVisibility(View.GONE);
			bottom_text_view2.setVisibility(View.GONE);
			tv_title.setText(R.string.scan_smart_device);
			bottom_img.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			textView2.setVisibility(View.VISIBLE);
			layout_bottom_smart.setVisibility(View.GONE);
		} else {
			textView2.setVisibility(View.GONE);
			layout_bottom_smart.setVisibility(View.GONE);
			bottom_text_view1.setVisibility(View.VISIBLE);
			bottom_text_view2.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.qr_cid_add_activty_title);
			bottom_img.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
		}
		manual_add_smart.setOnClickListener(this);

		manual_add.setOnClickListener(this);
		smart_add.setOnClickListener(this);
		lan_add.setOnClickListener(this);

		findViewById(R.id.back_linlayout).setOnClickListener(this);
		findViewById(R.id.opt_linlayout).setOnClickListener(this);

		flash_lamp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flash_lamp:
			// 二维码动态扫描 手动开启闪光灯
			if (CameraManager.get().switchLight() == 1) {
				flash_lamp.setBackgroundResource(R.drawable.flash_lamp_open);
			} else {
				flash_lamp.setBackgroundResource(R.drawable.flash_lamp_close);
			}
			break;
		case R.id.back_linlayout:
			finish();
			break;
		// Each add route starts its screen and then finishes this one, so Back does not return to
		// the scanner.
		case R.id.manual_add:

			startActivity(new Intent(this, CameraAddCID.class));
			finish();
			break;
		case R.id.smart_add:
			// WiFiSettingMain receives empty cid, username and password extras.
			Bundle b = new Bundle();
			b.putString("cid", "");
			b.putString("username", "");
			b.putString("password", "");

			startActivity(new Intent(this, WiFiSettingMain.class).putExtras(b));
			finish();
			break;
		case R.id.lan_add:
			startActivity(new Intent(this, AvsWifiFind.class));
			finish();
			break;
		case R.id.manual_add_smart:
			break;
		case R.id.opt_linlayout:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		// initBeepSound builds the player only when playBeep is true, so a silent first resume
		// delays creation to a later resume.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops decoding before the camera driver is closed further down.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		// Puts the lamp icon back to closed to match the driver being closed below.
		flash_lamp.setBackgroundResource(R.drawable.flash_lamp_close);

		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The media player lives across resumes and is released only here.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * Both failure paths show a dialog and return before a handler exists, so no decoding starts.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			openDialogMessageNoFinish(R.string.alert_title,
					R.string.no_camera_permission, false);
			return;
		} catch (RuntimeException e) {
			openDialogMessageNoFinish(R.string.alert_title,
					R.string.warnning_camera_init_fail, false);
			return;
		}
		if (handler == null) {

			try {
				handler = new CaptureActivityHandler(this, decodeFormats,
						characterSet);
			} catch (Exception e) {

				openDialogMessageNoFinish(R.string.alert_title,
						R.string.warnning_camera_init_fail, false);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surface creation opens the camera. The hint placement below runs on every
		// creation.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				textView2.getLayoutParams());
		Rect rect = CameraManager.get().getFramingRect();
		if (rect != null) {
			// 提示文字放在扫描框下方
			p1.setMargins(rect.left, rect.bottom + 48, getWindowManager()
					.getDefaultDisplay().getWidth()
					- rect.right + 10, 0);
			textView2.setLayoutParams(p1);

			// Flash visibility is only set when a framing rect is available.
			if (!CameraManager.get().isSupportedFlash())
				flash_lamp.setVisibility(View.GONE);
			else
				flash_lamp.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 处理解码结果
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		// Dismissing this waiting dialog finishes the activity.
		progressDialog(R.string.waiting);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();
			}
		});

		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		try {

			if ("scan".equals(scan)) {
				// Example: "TYPE=3;ID=x12345y&k=v" becomes lowercase, and its first "&" part
				// "type=3;id=x12345y" yields type "3" and id "x12345y". A missing ";" or "="
				// throws an index exception, which is caught below.
				String[] resultSplit = obj.getText().toLowerCase().split("&");

				String smtStr = resultSplit[0];
				Log.i("ScanTag", "smtStr++++++" + smtStr);
				String[] split = smtStr.split(";");
				String splitType = split[0];
				String type = splitType.split("=")[1];

				String splitId = split[1];
				String id = splitId.split("=")[1];

				Log.i("ScanTag", "type++++++" + type);
				Log.i("ScanTag", "id++++++" + id);
				Intent smtIntent = new Intent(CaptureActivity.this,
						SmartDeviceActivity.class);
				smtIntent.putExtra("type", type);
				smtIntent.putExtra("id", id);

				startActivity(smtIntent);
				finish();
			} else if ("SMART".equals(smart)) {
				String[] resultSplit = obj.getText().toLowerCase().split("&");

				String smtStr = resultSplit[0];
				Log.i("ScanTag", "smtStr++++++" + smtStr);
				String[] split = smtStr.split(";");
				String splitType = split[0];
				String type = splitType.split("=")[1];

				// The type must be an integer and is shifted by 10, so "3" becomes 13. Non-numeric
				// text throws NumberFormatException.
				int smtType = Integer.parseInt(type) + 10;

				String splitId = split[1];
				String id = splitId.split("=")[1];

				// 去掉 id 首尾各一个字符
				String smtSub = id.substring(1, id.length() - 1);

				Log.i("ScanTag", "type++++++" + type);
				Log.i("ScanTag", "id++++++" + id);
				Intent smtIntent = new Intent(CaptureActivity.this,
						SmartDeviceScanActivity.class);
				smtIntent.putExtra("type", String.valueOf(smtType));
				smtIntent.putExtra("id", smtSub);
				smtIntent.putExtra("cid", mCid);
				startActivity(smtIntent);
				finish();
			} else {
				// Example: "cid=abc123&pwd=p&type=ipc" gives cid "abc123" and type "ipc". Segments
				// are tested in the order cid, pwd, type with contains, and later matches
				// overwrite earlier ones. A segment without "=" keeps its whole text, because
				// indexOf returns -1.
				String[] cidresult = obj.getText().toLowerCase().split("&");

				String cid = null;
				String type = null;
				for (String s : cidresult) {
					if (s.contains("cid")) {
						cid = s.substring(s.indexOf("=") + 1);
					} else if (s.contains("pwd")) {
						s.substring(s.indexOf("=") + 1);
					} else if (s.contains("type")) {
						type = s.substring(s.indexOf("=") + 1);
					}
				}
				// Without a cid, the app opens main page 4 with an empty cid.
				if (cid == null) {

					Intent intent = new Intent();
					intent.putExtra("isFromMainAp", true);
					intent.putExtra("jump_to_main_page", 4);
					intent.putExtra("cid", "");
					intent.setClass(CaptureActivity.this, MainActivity.class);
					// CLEAR_TOP removes any activities above an existing MainActivity in the task.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}

				// Any other type, null included, opens main page 4 with the scanned cid. The
				// matching literal starts nothing here.
				if (!"xxx".equals(type)) {
					Intent intent = new Intent();
					intent.putExtra("isFromMainAp", true);
					intent.putExtra("jump_to_main_page", 4);
					intent.putExtra("cid", cid);
					intent.setClass(CaptureActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}

		} catch (IndexOutOfBoundsException e) {
			openDialogMessage(R.string.alert_title, R.string.qr_invalid, false);
		} catch (NumberFormatException e) {
			openDialogMessage(R.string.alert_title, R.string.qr_invalid, false);
		}

	}

	/**
	 * 初始化蜂鸣器
	 */
	private void initBeepSound() {
		// The player is created at most once and reused until onDestroy releases it.
		if (playBeep && mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			mediaPlayer.setOnCompletionListener(beepListener);
		}
	}

	/**
	 * 播放提示音并震动
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	protected void setCid(String cid2) {

	}

	/**
	 * Rewinds after each play so the next start plays the beep from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	/**
	 * Returns RESULT_OK with an empty intent and closes the activity.
	 */
	private void returnActivityResult() {
		Intent newIntent = new Intent();
		setResult(RESULT_OK, newIntent);
		finish();
	}

}
