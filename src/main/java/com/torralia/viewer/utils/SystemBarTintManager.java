package com.torralia.viewer.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the space under translucent system bars. When the window has a translucent status
 * (navigation) bar, a view of the bar's height is laid over the top (bottom) edge of the decor view
 * and takes the tint colour. Windows without translucent bars are left alone.
 */
public class SystemBarTintManager {

	private final ViewGroup mDecorView;
	private final boolean mStatusTranslucent;
	private final boolean mNavigationTranslucent;
	private View mStatusBarTintView;
	private View mNavigationBarTintView;

	public SystemBarTintManager(Activity activity) {
		mDecorView = (ViewGroup) activity.getWindow().getDecorView();
		int flags = activity.getWindow().getAttributes().flags;
		mStatusTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		mNavigationTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusTranslucent) {
			if (mStatusBarTintView == null) {
				mStatusBarTintView = addTintView("status_bar_height", Gravity.TOP);
			}
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		if (mNavigationTranslucent) {
			if (mNavigationBarTintView == null) {
				mNavigationBarTintView = addTintView("navigation_bar_height", Gravity.BOTTOM);
			}
			mNavigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Colour of both tint views. */
	public void setTintColor(int color) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
		if (mNavigationBarTintView != null) {
			mNavigationBarTintView.setBackgroundColor(color);
		}
	}

	private View addTintView(String heightDimen, int gravity) {
		Resources res = mDecorView.getResources();
		int id = res.getIdentifier(heightDimen, "dimen", "android");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				id > 0 ? res.getDimensionPixelSize(id) : 0, gravity);
		View view = new View(mDecorView.getContext());
		mDecorView.addView(view, params);
		return view;
	}
}
