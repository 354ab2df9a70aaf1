package com.torralia.viewer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread. Setting it again moves the deadline, so a burst of
 * setAlarm calls fires once, after the last one.
 */
public class Alarm implements Runnable {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnAlarmListener mAlarmListener;

	public void setOnAlarmListener(OnAlarmListener listener) {
		mAlarmListener = listener;
	}

	/** Fires the listener after delayMs, replacing a pending deadline. */
	public void setAlarm(long delayMs) {
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, delayMs);
	}

	public void cancelAlarm() {
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (mAlarmListener != null) {
			mAlarmListener.onAlarm(this);
		}
	}
}
