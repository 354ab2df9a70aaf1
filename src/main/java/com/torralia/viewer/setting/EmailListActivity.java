/*
 * Shows a list of mail providers and starts the binding screen for the one tapped. Each provider
 * row opens EmailBindActivity with a provider key, SMTP host, port string and the device id from
 * the "cid" extra. The last row opens EmailOtherActivity with only that id. Whatever is tapped,
 * this screen then finishes.
 */
package com.torralia.viewer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class EmailListActivity extends BaseActivity {
	private RelativeLayout  rl_email_qq;
	private RelativeLayout  rl_email_yahoo;
	private RelativeLayout	rl_email_gamil;
	private RelativeLayout	rl_email_hotmial;
	private RelativeLayout	rl_email_163;
	private RelativeLayout	rl_email_sina;
	private RelativeLayout	rl_email_other;
	private LinearLayout back_linlayout;
	/**
	 * Device id from the "cid" extra, 0 when the extra is absent.
	 */
	private long mCid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_email_bind_list);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,R.string.email_set,R.string.back_nav_item,0,2);
		initView();
		initData();
		setListener();
	}

	private void initView(){
		rl_email_qq = 	(RelativeLayout) findViewById(R.id.rl_email_qq);
		rl_email_yahoo =(RelativeLayout) findViewById(R.id.rl_email_yahoo);	
		rl_email_gamil = (RelativeLayout) findViewById(R.id.rl_email_gamil);
		rl_email_hotmial = (RelativeLayout) findViewById(R.id.rl_email_hotmial);
		rl_email_163 = (RelativeLayout) findViewById(R.id.rl_email_163);
		rl_email_sina = (RelativeLayout) findViewById(R.id.rl_email_sina);
		rl_email_other = (RelativeLayout) findViewById(R.id.rl_email_other);
		back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
	}
	/**
	 * Must run after initView, since it calls methods on the views found there; every row and the
	 * back area share this activity's onClick.
	 */
	private void setListener(){
		rl_email_qq.setOnClickListener(this);
		rl_email_yahoo.setOnClickListener(this);
		rl_email_gamil.setOnClickListener(this);
		rl_email_hotmial.setOnClickListener(this);
		rl_email_163.setOnClickListener(this);
		rl_email_sina.setOnClickListener(this);
		rl_email_other.setOnClickListener(this);
		back_linlayout.setOnClickListener(this);
	}

	private void  initData(){
		mCid = getIntent().getLongExtra("cid", 0);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.rl_email_qq://第一步先输入邮箱
				// The emailType values must match EmailBindActivity's switch keys exactly. The
				// port is passed as a string because that activity parses it with
				// Integer.parseInt.
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","QQ").putExtra("smtp","smtp.qq.com").putExtra("cid",mCid).putExtra("port", "25"));
				break;
			case  R.id.rl_email_yahoo:
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","YaHoo").putExtra("smtp","smtp.mail.yahoo.com").putExtra("cid",mCid).putExtra("port", "25"));
				break;
			case R.id.rl_email_gamil:
				// Only this provider gets port 587; the rest use 25.
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","Gmail").putExtra("smtp","smtp.gmail.com").putExtra("cid",mCid).putExtra("port", "587"));
				break;
			case R.id.rl_email_hotmial:
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","HotMail").putExtra("smtp","smtp.live.com").putExtra("cid",mCid).putExtra("port", "25"));
				break;
			case R.id.rl_email_163:
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","163").putExtra("smtp","smtp.163.com").putExtra("cid",mCid).putExtra("port", "25"));
				break;
			case R.id.rl_email_sina:
				startActivity(new Intent(EmailListActivity.this,EmailBindActivity.class).putExtra("emailType","Sina").putExtra("smtp","smtp.sina.com").putExtra("cid",mCid).putExtra("port", "25"));
				break;
			case R.id.rl_email_other:
				// No provider key or port is passed here; the other screen receives only the
				// device id.
				startActivity(new Intent(EmailListActivity.this,EmailOtherActivity.class).putExtra("cid",mCid));
				break;
			case R.id.back_linlayout:
				finish();
				break;
		}
		// Runs after every case, so opening a bind screen also closes this list, and backing out
		// of that screen skips the list. For the back row it repeats the finish already called.
		finish();
	}

	@Override
	protected void setCid(String pCid) {

	}
}
