/*
 * Shows the about screen with the app version and a custom title bar. onCreate asks for the custom
 * title feature, sets the layout, then calls customTitleBar with hiddenType 2, so only the back
 * area and the title are visible. The option area's click handler opens playback for the stored
 * camera id. It does so only when mCameraInfo is present and reports online.
 */
package com.torralia.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralia.viewer.cloud.CloudListFragment;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.utils.AppUtils;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.video.VideoTabActivity;

public class AboutActivity extends BaseActivity {
	private CameraInfo mCameraInfo;
	private String mCid;
	private CloudListFragment mCloudListFragment;

	/**
	 * Keeps the id in the base class field and turns off isShowConnect.
	 */
	@Override
	protected void setCid(String newCid) {
		mBaseCid = newCid;
		isShowConnect = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before any content is set, so this comes
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		// hiddenType 2 hides the option area, so R.string.sdcard_video is passed but never
		// displayed.
		customTitleBar(R.layout.title_bar_remote_cloud, getString(R.string.about), R.string.back_nav_item, R.string.sdcard_video, 2);

		TextView text = (TextView)findViewById(R.id.version);
		text.setText("v" + AppUtils.getAppVersionName(this));
	}

	@Override
	public void customTitleBar(int layoutId, String title, int backResId, int optResId, int hiddenType) {
		// Fills the window's custom title slot with layoutId, which makes the title, back and
		// option views findable below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		TextView mTitleTV = (TextView)findViewById(R.id.title);
		mTitleTV.setText(title);
		LinearLayout back_linlayout = (LinearLayout)findViewById(R.id.back_linlayout);
		LinearLayout opt_linlayout = (LinearLayout)findViewById(R.id.opt_linlayout);
		TextView optBtn = (TextView)findViewById(R.id.opt);

		// 1 shows only the option and title, 2 only back and title, and 3 only the title. Any
		// other value keeps both areas and shows the option text underlined through an HTML u tag.
		if (hiddenType == 1) {
			// 状态1 即只显示txt右的linr和中间的标题txt
			back_linlayout.setVisibility(View.GONE);
			optBtn.setText(optResId);
		} else if (hiddenType == 2) {
			// 状态2 表示 只显示txt左的linr，txt右的隐藏 中间的标题txt
			opt_linlayout.setVisibility(View.GONE);
		} else
			// 状态3 表示 只显示txt左的右的都隐藏,只显示中间的标题txt
			if (hiddenType == 3) {
				back_linlayout.setVisibility(View.GONE);
				opt_linlayout.setVisibility(View.GONE);
			} else {
				String keyStr = getString(optResId);
				optBtn.setText(Html.fromHtml("<u>" + keyStr + "</u>"));
			}

		opt_linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An absent or offline camera gets a short toast instead of opening
				// VideoTabActivity.
				if (mCameraInfo != null && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
					//进入视频回放页面
					Intent intent = new Intent(AboutActivity.this, VideoTabActivity.class);
					intent.putExtra("cid", mCid);
					startActivity(intent);
				} else {
					Toast.makeText(AboutActivity.this, R.string.camera_offline, Toast.LENGTH_SHORT).show();
				}
			}
		});

		back_linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return;
	}
}
