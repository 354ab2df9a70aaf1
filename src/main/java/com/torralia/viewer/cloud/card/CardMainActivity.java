/*
 * Lets the user type a card number and activate it for the camera whose cid came in the launching
 * intent, and links to the store, the card list and the activated-packages list. onCreate loads
 * the camera's info before customTitleBar, because customTitleBar reads that camera's package map
 * to enable or grey out the activated-packages button. Activation goes through regCard. regCard
 * posts the request on the io scheduler and handles the result on the main thread. On code 1000 it
 * refreshes CloudHandler for this cid and returns to the main activity.
 */
package com.torralia.viewer.cloud.card;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.api.RetrofitService;
import com.torralia.viewer.cloud.api.bean.ReqPayCardBean;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.response.PaidOrderResp;
import com.torralia.viewer.cloud.store.IpCameraStore;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class CardMainActivity extends BaseActivity {
	private EditText mCardIdEdit;
	private Button mActivteBtn;
	private View mGoStore;
	private View mGoCardlist;
	private View mLoading_view;
	/**
	 * Camera record for mCid; only its package map is read here.
	 */
	private CameraInfo mCameraInfo;
	@Override
	protected void setCid(String cid) {
	}

	String mCid;

	private UserInfo mUserInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onlyUseNetwork = true;

		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_main);
		mCid = getIntent().getExtras().getString("cid");
		// Long.parseLong throws if cid is not numeric. This line must run before customTitleBar,
		// which dereferences mCameraInfo.
		mCameraInfo = MyViewerHelper.getInstance(getApplicationContext()).getCameraInfo(Long.parseLong(mCid));
		// hiddenType 0 keeps both title areas and labels the option with activatedCombo.
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.cardactiv, R.string.back_nav_item, R.string.activatedCombo, 0);
		mUserInfo = UserInfo.getUserInfo(this);
		initViews();
	}

	private void initViews() {

		mActivteBtn = (Button) findViewById(R.id.activa_btn);
		mGoStore = findViewById(R.id.go_store);
		mGoCardlist = findViewById(R.id.go_cardlist);
		mLoading_view = findViewById(R.id.loading_view);
		// Stays hidden until a request starts.
		mLoading_view.setVisibility(View.GONE);
		mActivteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input is ignored with no message, while whitespace-only input still
				// reaches regCard. mCardIdEdit is assigned later in this method, which works
				// because a click can only arrive after initViews returns.
				if (!mCardIdEdit.getText().toString().isEmpty()) {
					regCard(mCardIdEdit.getText().toString());
				}

			}
		});
		mGoStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardMainActivity.this, IpCameraStore.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
			}
		});
		mGoCardlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens CardListActivity with the same cid.
				Intent intent = new Intent().setClass(CardMainActivity.this, CardListActivity.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
			}
		});

		mCardIdEdit = (EditText) findViewById(R.id.input_id);
		String card_tips2 = getResources().getString(R.string.card_tips2);
		String card_tips2_tip = getResources().getString(R.string.card_tips2_tip);
		String card_tips2_append = card_tips2 + card_tips2_tip;
		TextView tv_tip_one = (TextView) findViewById(R.id.tv_tip_one);
		SpannableStringBuilder mSpannable = new SpannableStringBuilder(card_tips2_append);
		// The first card_tips2.length() characters take the hint color and the appended tip is
		// red. For example, a 10-character card_tips2 and a 5-character tip give hint color over
		// 0–10 and red over 10–15.
		mSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_combo_hint)), 0, card_tips2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSpannable.setSpan(new ForegroundColorSpan(Color.RED), card_tips2.length(), card_tips2_append.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_tip_one.setText(mSpannable);

	}

	@Override
	public void customTitleBar(int id, int titleId, int backId, int optId, int hiddenType) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		titleText = (TextView) CardMainActivity.this.findViewById(R.id.title);
		titleText.setText(titleId);
		LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		optBtn = (TextView) findViewById(R.id.opt);

		if (hiddenType == 1) {
			back_linlayout.setVisibility(View.GONE);
			optBtn.setText(optId);
		} else if (hiddenType == 2) {
			opt_linlayout.setVisibility(View.GONE);
		} else if (hiddenType == 3) {
			back_linlayout.setVisibility(View.GONE);
			opt_linlayout.setVisibility(View.GONE);
		} else {
			optBtn.setText(optId);
		}

		// A non-empty package map enables the option and gives it the title text color. A null or
		// empty map disables it and greys the text, so the click listener set below does not fire.
		Map<Integer, String> packageIdMap = mCameraInfo.getPackageIdMap();
		if (packageIdMap != null && packageIdMap.size() > 0) {
			opt_linlayout.setEnabled(true);
			optBtn.setTextColor(getResources().getColor(R.color.color_main_title_text));
		} else {
			opt_linlayout.setEnabled(false);
			optBtn.setTextColor(getResources().getColor(R.color.color_main_grayground));
		}
		opt_linlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardMainActivity.this, ActivatedCardListActivity.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
			}
		});
		back_linlayout.setOnClickListener(this);
	}

	/**
	 * Sends the same activation request as the list screen, but on success it calls
	 * CloudHandler.updateList(mCid) without the returned charge info. Codes 2103, 2004, 3001 and
	 * 3005 each toast their own message, and any other code is silent.
	 */
	public void regCard(final String card) {
		ReqPayCardBean bean = new ReqPayCardBean();
		bean.setAppid(MyViewerHelper.getInstance(null).getAppID());
		bean.setAvscid(mCid);
		bean.setCompanyid(MyViewerHelper.getInstance(null).getCompanyID());
		bean.setCoupon(card);
		bean.setInfourl(CommonUtil.getServerUrlFromSDKurl(Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.valueOf(mCid)).getInfoServerUrl()));
		bean.setSessionid(InfoHandler.getInstance().getUserSessionId());
		bean.setUserurl(UserHttpApi.getUserUrlForBuy());

		Observable<PaidOrderResp> mObservable = RetrofitService.sPostCardListApi.postCardListReq(bean);
		// The network call runs on the io scheduler; the callbacks and the doOnSubscribe spinner
		// run on the main thread.
		mObservable.subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				mLoading_view.setVisibility(View.VISIBLE);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PaidOrderResp>() {

			@Override
			public void onCompleted() {

				Log.i("RetrofitService", "regCard onCompleted");
				mLoading_view.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable e) {
				Log.i("RetrofitService", "regCard error:" + e);
				mLoading_view.setVisibility(View.GONE);
				// The toast shows the exception's raw text.
				Toast.makeText(CardMainActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNext(PaidOrderResp paidOrderResp) {
				if (paidOrderResp != null) {
					if (paidOrderResp.getCode() == 1000) {
						CloudHandler.updateList(mCid);
						Toast.makeText(CardMainActivity.this, R.string.active_ok, Toast.LENGTH_SHORT).show();
						backToMainActivity();
					} else if (paidOrderResp.getCode() == 2103) {
						Toast.makeText(CardMainActivity.this, R.string.card_reput, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 2004) {
						Toast.makeText(CardMainActivity.this, R.string.has_input, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 3001) {
						Toast.makeText(CardMainActivity.this, R.string.timeout_input, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 3005) {
						Toast.makeText(CardMainActivity.this, "套餐无法降级", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}


}
