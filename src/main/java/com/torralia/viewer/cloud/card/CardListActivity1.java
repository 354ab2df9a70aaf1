/*
 * Shows the cards returned for the current session whose status is "0" in a pull-to-refresh list,
 * and lets the user activate one for the camera whose cid came in the launching intent. onCreate
 * reads the cid, builds the title bar and views, then loadData sends the card-list request. The
 * RxJava pipeline runs the request off the main thread and delivers its results back on the main
 * thread, where onNext filters them into mCardList and hands that list to CardAdpter. Each row's
 * button calls regCard with that row's card number. On code 1000 the activation updates
 * CloudHandler and returns to the main activity. Pull-to-refresh and onNewIntent both rerun the
 * list request.
 */
package com.torralia.viewer.cloud.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.api.RetrofitService;
import com.torralia.viewer.cloud.api.bean.ReqCardListBean;
import com.torralia.viewer.cloud.api.bean.ReqPayCardBean;
import com.torralia.viewer.cloud.api.bean.ResponseCardlistBean;
import com.torralia.viewer.cloud.api.bean.ResponseCardlistBean.Status;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.response.PaidOrderResp;
import com.torralia.viewer.cloud.store.IpCameraStore;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.ImageLoader;
import com.torralia.viewer.video.BaseActivity;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class CardListActivity1 extends BaseActivity {
	private EditText mCardIdEdit;
	private Button mActivteBtn;
	private View mGoStore;
	private View mLoading_view;
	private CardAdpter mCardAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Filtered list that the adapter shares by reference after the first non-empty load. Later
	 * clear and add calls therefore change what the adapter shows once notifyDataSetChanged runs.
	 */
	ArrayList<Status> mCardList = new ArrayList<ResponseCardlistBean.Status>();
	private UserInfo mUserInfo;
	@Override
	protected void setCid(String cid) {
	}

	/**
	 * Camera id from the "cid" extra. It is sent as avscid with each activation, parsed as a long
	 * to look up streamer info, and forwarded to the store screen.
	 */
	String mCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onlyUseNetwork = true;

		// The custom title feature has to be requested before setContentView; customTitleBar then
		// fills that title layout after the content is set.
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);
		// getExtras() returns null when the intent carries no extras, so every caller must pass
		// "cid".
		mCid = getIntent().getExtras().getString("cid");
		// hiddenType 2 hides the option area and keeps the back button, so the optId passed here
		// is never shown.
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.cardPkg, R.string.back_nav_item,
				R.string.cardPkg, 2);
		mUserInfo = UserInfo.getUserInfo(this);
		initViews();
		loadData();
	}

	private void loadData() {
		ReqCardList();
	}

	private void initViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.cardlist);
		mLoading_view = findViewById(R.id.loading_view);
		// Visible from the start so the spinner covers the first load; the request callbacks hide
		// it.
		mLoading_view.setVisibility(View.VISIBLE);
		mCardAdapter = new CardAdpter(this);
		mListView.setAdapter(mCardAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reruns the same request, and that request's callbacks end the
				// refresh indicator.
				loadData();
			}
		});
		mGoStore = findViewById(R.id.go_store);
		mGoStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CardListActivity1.this, IpCameraStore.class);
				intent.putExtra("cid", mCid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void customTitleBar(int id, int titleId, int backId, int optId, int hiddenType) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		titleText = (TextView) CardListActivity1.this.findViewById(R.id.title);
		titleText.setText(titleId);
		LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		optBtn = (TextView) findViewById(R.id.opt);

		// hiddenType 1 hides back and labels the option, 2 hides the option, 3 hides both, and any
		// other value labels the option and keeps both.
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

		opt_linlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		back_linlayout.setOnClickListener(this);
	}

	/**
	 * Builds an activation request for card on camera mCid and reports the outcome by toast. The
	 * info URL comes from the streamer info for mCid, so mCid must parse as a long and that
	 * streamer info must exist. Code 1000 copies the returned charge info (package id, flag,
	 * expiry, mid, pay platform) into CloudHandler for this cid and leaves for the main activity.
	 * Codes 2103, 2004, 3001 and 3005 each show their own message, and any other code shows
	 * nothing.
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
		// The subscribeOn nearest the source wins, so the HTTP call runs on the io scheduler.
		// observeOn moves the callbacks to the main thread, where views may be touched.
		// doOnSubscribe runs on the subscribing thread, here the click's main thread, before the
		// request starts.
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
				Toast.makeText(CardListActivity1.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNext(PaidOrderResp paidOrderResp) {
				// A null response or an unlisted code leaves the screen unchanged; onCompleted
				// still hides the spinner.
				if (paidOrderResp != null) {
					if (paidOrderResp.getCode() == 1000) {
						CloudHandler.updateList(mCid, paidOrderResp.getDesc().getCharge_info().getPackage_id(),
								paidOrderResp.getDesc().getCharge_info().getFlag(),
								paidOrderResp.getDesc().getCharge_info().getExpire_date(),
								paidOrderResp.getDesc().getCharge_info().getMid(),
								paidOrderResp.getDesc().getCharge_info().getPay_platform());
						Toast.makeText(CardListActivity1.this, R.string.active_ok, Toast.LENGTH_SHORT).show();
						backToMainActivity();
					} else if (paidOrderResp.getCode() == 2103) {
						Toast.makeText(CardListActivity1.this, R.string.card_reput, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 2004) {
						Toast.makeText(CardListActivity1.this, R.string.has_input, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 3001) {
						Toast.makeText(CardListActivity1.this, R.string.timeout_input, Toast.LENGTH_SHORT).show();
					} else if (paidOrderResp.getCode() == 3005) {
						Toast.makeText(CardListActivity1.this, "套餐无法降级", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Requests the cards for the current session id, tagged with the app's language value.
	 */
	public void ReqCardList() {

		ReqCardListBean bean = new ReqCardListBean();

		bean.setLanguage(String.valueOf(CommonUtil.getLanguageValue()));
		bean.setSession_id(InfoHandler.getInstance().getUserSessionId());

		Observable<ResponseCardlistBean> mObservable = RetrofitService.sPostCardListApi.postCardListReq(bean);
		mObservable.subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				mLoading_view.setVisibility(View.VISIBLE);
				if (mListView != null) {
					// Showing the pull indicator here covers loads started by onCreate and
					// onNewIntent too, not only pulls.
					mListView.setRefreshing();
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseCardlistBean>() {
			@Override
			public void onCompleted() {
				Log.i("RetrofitService", "postCardListReq onCompleted");
				mLoading_view.setVisibility(View.GONE);
				// Both onCompleted and onError close the refresh state; without them the indicator
				// would stay on.
				mListView.onRefreshComplete();
			}

			@Override
			public void onError(Throwable e) {
				Log.i("RetrofitService", "postCardListReq error:" + e);
				mLoading_view.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}

			@Override
			public void onNext(ResponseCardlistBean responseCardlistBean) {
				Log.i("RetrofitService", "postCardListReq:" + responseCardlistBean.toString());
				ArrayList<ResponseCardlistBean.Status> data = responseCardlistBean.desc;
				// A null or empty desc keeps the previous list. Otherwise only entries with status
				// "0" are kept: three entries with status "0", "1", "0" give two rows.
				if (data != null && data.size() > 0) {
					mCardList.clear();
					for (Status status : data) {
						if (status.status.equals("0")) {
							mCardList.add(status);
						}
					}
					// setData is skipped when nothing matched. If the adapter already holds
					// mCardList, it shows the now-empty list after notify; if it does not,
					// getCount stays 0.
					if (mCardList != null && mCardAdapter != null && mCardList.size() > 0) {
						mCardAdapter.setData(mCardList);
					}
					if (mCardAdapter != null) {
						mCardAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the running instance reloads the list; mCid is not re-read from that
		// intent.
		loadData();
	}

	/**
	 * List adapter over the filtered cards; it keeps the list reference passed to setData rather
	 * than a copy.
	 */
	public class CardAdpter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		private ArrayList<ResponseCardlistBean.Status> mData;

		public CardAdpter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<ResponseCardlistBean.Status> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// Reports zero rows until setData is called, so getView and getItem are never reached
			// with a null list.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = convertView;
			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking up their
			// subviews again.
			if (contentView == null) {
				contentView = mLayoutInflater.inflate(R.layout.item_card_list, null);
				viewHolder = new ViewHolder();
				viewHolder.card_type = (ImageView) contentView.findViewById(R.id.card_type);
				viewHolder.card_title = (TextView) contentView.findViewById(R.id.card_title);
				viewHolder.card_deadline = (TextView) contentView.findViewById(R.id.card_deadline);
				viewHolder.activa_btn = contentView.findViewById(R.id.activa_btn);

				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			final ResponseCardlistBean.Status info = mData.get(position);

			viewHolder.card_title.setText(info.name);
			viewHolder.card_deadline.setText(getString(R.string.creat_card_time, info.create_time));
			// The listener is reset on every bind, so a recycled row activates the card it now
			// shows, not the one it held before.
			viewHolder.activa_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					regCard(info.card_no);
				}
			});
			ImageLoader.load(CardListActivity1.this, info.thumbnail, viewHolder.card_type, R.drawable.avs_type_android);
			return contentView;
		}
	}

	/**
	 * Holds one row's subviews and is stored as that row's tag.
	 */
	public static class ViewHolder {
		public ImageView card_type;
		public TextView card_title;
		public TextView card_deadline;
		public View activa_btn;
	}
}
