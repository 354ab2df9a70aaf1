/*
 * Shows the cloud video recordings of the one camera whose cid is passed in the fragment
 * arguments. onViewCreated builds the views and calls initData, which turns the matching stored
 * camera into an avs entry (queryPaidAvs), makes it currentShowAvs and starts a pull-to-refresh.
 * In this library, starting a refresh calls onRefresh, which calls queryVideoList and sends the
 * request through CloudVideoHandler. Replies come back to mHandler and are shown and cached by
 * updateAvsVideoList. A "UPDATE_CID_CLOUD_STATUS" broadcast reruns initData; its receiver is
 * registered in onViewCreated and must be unregistered only in onDestroyView.
 */
package com.torralia.viewer.cloud.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.RvsTaskId;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.BaseMainFragment;
import com.torralia.viewer.cloud.AvsListAdapter;
import com.torralia.viewer.cloud.bean.AvsCloudInfo;
import com.torralia.viewer.cloud.bean.CloudAvsBean;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.cloud.bean.QueryOneDayVideoParam;
import com.torralia.viewer.cloud.cache.CloudVideoListCache;
import com.torralia.viewer.cloud.ctrl.CloudVideoHandler;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.PointHandler;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;
import com.torralia.viewer.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying the cloud video files of a camera.
 */

public class CloudLoggerFragment extends BaseMainFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private static final int LOAD_AVS_LIST = 0;
	private static final String GET_POINT_7 = "avs_getpoint";
	/**
	 * Set to true when the fragment is recreated from saved state, and reset to false by
	 * onShowFragment.
	 */
	boolean isaction = false;
	private Bundle mBundlerData;
	private HandlerThread mHandlerThread;
	private ExtractHandler mExtractHandler;
	private AvsListAdapter mAvsListAdapter;
	private ListView mAvsListView;
	private PullToRefreshListView mCloudListView;
	private AvsVideoListAdapter mVideoListAdapter;
	private UserInfo mUserInfo;
	private CloudVideoListCache mCloudVideoListCache;
	private Animation silde_up_in;
	private Animation silde_up_out;
	private LinearLayout avs_list_layout;
	private LinearLayout avs_list_layout_bg;
	/**
	 * Holds the formatted time of the latest query. The "last updated" label appends it as a
	 * string.
	 */
	private Object lastUpdateTime;
	private TextView avs_name;
	/**
	 * The list height from the XML layout, read once before any change. updateAvsList restores it
	 * when the list does not have 1 to 3 entries.
	 */
	private int avs_listView_height;
	private CloudVideoHandler videoHandler;
	/**
	 * queryVideoList always resets this to the pre-record type, and mHandler only shows success
	 * results while it has that value.
	 */
	private int currentFileType = RvsRecordType.PRERECORD.intValue();
	/** The avs list's view space */
	private View spaceView;
	private CloudAvsBean currentShowAvs;

	private View mLoading;

	private View mMain;

	private View mContainerView;

	private CameraInfo mCameraInfo;

	private String mCid;
	
	private View mView;
	private String TAG = CloudLoggerFragment.class.getSimpleName();
	PointHandler mPointHandler;
	/**
	 * Reloads the camera entry and starts a fresh query whenever the cloud status of a cid
	 * changes.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_CID_CLOUD_STATUS")) {
				initData();
			} 
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = UserInfo.getUserInfo(getActivity());
		videoHandler = new CloudVideoHandler(mHandler);
		// currentShowAvs comes back from saved state, but updateAvsList replaces it whenever it
		// receives a list.
		if(savedInstanceState!=null){
			isaction = true;
			currentShowAvs = (CloudAvsBean) savedInstanceState.getSerializable("currentShowAvs");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("currentShowAvs", currentShowAvs);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: initView needs mView from onCreateView, and initData uses the views and
		// adapters that initView creates.
		initAnim();
		initView();
		initData();
		getTaskPoint();
		registerReceiver();
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Requests the total points and, until the GET_POINT_7 preference is set, the thirty-day task
	 * points. mPointCallbackHandler sets that preference when a reply with what == 1 arrives, so
	 * this request is repeated on every view creation until then.
	 */
	private void getTaskPoint(){
		mPointHandler = new PointHandler(mPointCallbackHandler, "CloudLoggerFragment");
		mPointHandler.getTotalPoint();
		if (mPointHandler == null)
			mPointHandler = new PointHandler(mPointCallbackHandler, "CloudLoggerFragment");
		if (!PrefUtils.getBoolean(getActivity(), GET_POINT_7))
			mPointHandler.getTaskPoint(RvsTaskId.TASKID_THIRTY_DAYS);
	}
	@Override
	public void onDestroyView() {
		// Drops pending query replies and delayed runnables so that none of them touch views after
		// they are destroyed.
		if (mHandler!=null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mPointCallbackHandler != null) mPointCallbackHandler.removeCallbacksAndMessages(null);
		if (mPointHandler != null) mPointHandler.removeCallBack();
		// Pairs with registerReceiver in onViewCreated. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(broadReceiver);
		if (videoHandler!=null) {
			videoHandler.destory();
		}
		super.onDestroyView();
	}
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDATE_CID_CLOUD_STATUS");			
		// 1000 is the highest normal priority, so this receiver runs early for ordered broadcasts.
		filter.setPriority(1000);								
		getActivity().registerReceiver(broadReceiver, filter);	
	}
	private void initView() {
		mCloudVideoListCache = CloudVideoListCache.getInstance(getActivity());
		mMain = mView.findViewById(R.id.main);
		mLoading = mView.findViewById(R.id.loading);
		mContainerView = mView.findViewById(R.id.container_view);
		// Must run before initCloudListView, because initAvsListView sets lastUpdateTime, which
		// the refresh label uses.
		initAvsListView();
		initCloudListView();
		spaceView = mView.findViewById(R.id.space);
	}

	/**
	 * initialization for camera video list view
	 */
	private void initCloudListView() {
		mCloudListView = (PullToRefreshListView) mView.findViewById(R.id.cloud_list);
		mVideoListAdapter = new AvsVideoListAdapter(getActivity(), mCloudListView.getRefreshableView());
		mCloudListView.setOnRefreshListener(this);
		mCloudListView.setAdapter(mVideoListAdapter);
		// Only pulling down from the top starts a refresh, and that refresh reloads the list
		// through onRefresh.
		mCloudListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mCloudListView.setOnRefreshListener(this);
		mCloudListView.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel) + lastUpdateTime);
	}

	/**
	 * initialization for AVS list view
	 */
	private void initAvsListView() {
		avs_name = (TextView) mView.findViewById(R.id.avs_name);
		lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
		avs_list_layout = (LinearLayout) mView.findViewById(R.id.avs_list_layout);
		avs_list_layout_bg = (LinearLayout) mView.findViewById(R.id.avs_list_layout_bg);
		// Tapping the dimmed background hides the panel at once, with no slide-out animation,
		// unlike showMenuAvsList.
		avs_list_layout_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				avs_list_layout.setVisibility(View.GONE);
				avs_list_layout_bg.setVisibility(View.GONE);
			}
		});
		avs_list_layout.setVisibility(View.GONE);
		mView.findViewById(R.id.more_avs_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuAvsList();
			}
		});
		mAvsListView = (ListView) mView.findViewById(R.id.avs_listView);
		mAvsListView.setOnItemClickListener(this);
		mAvsListAdapter = new AvsListAdapter(getActivity());
		mAvsListView.setAdapter(mAvsListAdapter);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
		// Saved while the layout params still hold the XML height. Later calls may change them to
		// WRAP_CONTENT.
		avs_listView_height = lp.height;
	}

	/**
	 * Hides or shows the avs list view.
	 */
	private void showMenuAvsList() {
		// Toggles the panel: slides it out if it is visible, otherwise slides it in together with
		// its background.
		if (avs_list_layout.getVisibility() == View.VISIBLE) {
			avs_list_layout.startAnimation(silde_up_out);
			avs_list_layout.setVisibility(View.GONE);
			avs_list_layout_bg.setVisibility(View.GONE);
		} else {
			avs_list_layout.startAnimation(silde_up_in);
			avs_list_layout.setVisibility(View.VISIBLE);
			avs_list_layout_bg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.cloudlogger_list, container, false);
		return mView;
	}

	private void initAnim() {

		silde_up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.silde_up_in);
		silde_up_out = AnimationUtils.loadAnimation(getActivity(), R.anim.silde_up_out);
	}
	/**
	 * get the avs video files list from the results, update the list view, and
	 * save into cache
	 * 
	 * @param videosList
	 *            the videos list
	 */
	private void updateAvsVideoList(List<CloudAvsVideoBean> videosList) {
		// Replies can arrive after the fragment is detached, when getString and the views can no
		// longer be used.
		if (isAdded()) {
			mCloudListView.onRefreshComplete();
			mCloudListView.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel) + lastUpdateTime);
			// An empty or missing result deletes the cached list for this cid, so a later
			// onItemClick finds nothing stale to show.
			if (videosList == null || videosList.isEmpty()) {
				mCloudVideoListCache.deleteCache(currentShowAvs.getCid());
				mVideoListAdapter.addData(null);
				mVideoListAdapter.notifyDataSetChanged();
				return;
			}
			// The adapter gets the cid and credentials of the avs that was current when the reply
			// arrived, and the same list is then cached under that cid.
			AvsCloudInfo avsCloudInfo = new AvsCloudInfo(currentShowAvs.getType(), currentShowAvs.getName(),
					currentShowAvs.getCid(), currentShowAvs.getUserName(), currentShowAvs.getPassword());
			mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
			mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
			mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
			mVideoListAdapter.clear();
			mVideoListAdapter.setAvsCloudInfo(avsCloudInfo);
			mVideoListAdapter.addData(videosList);
			mVideoListAdapter.notifyDataSetChanged();
			mCloudVideoListCache.setCache(currentShowAvs.getCid(), videosList);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		queryVideoList();
	}

	/**
	 * Queries the pre-record video list of the currently shown avs
	 */
	private void queryVideoList() {

		Log.e(TAG, "queryVideoList");
		if (currentShowAvs != null) {
			// Only runs when an avs is selected. mHandler checks the reply cid against
			// currentShowAvs, so if the user switches avs while this query is pending, the reply
			// is ignored.
			QueryOneDayVideoParam param = new QueryOneDayVideoParam();
			param.setCid(currentShowAvs.getCid());
			param.setCurPageNum(5);
			currentFileType = RvsRecordType.PRERECORD.intValue();
			if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
			}
			videoHandler.queryVideos(param, RvsRecordType.valueOfInt(currentFileType));
		} else {
			// With no avs selected, the spinner is stopped after 1000 ms and the list is emptied,
			// unless an avs was chosen in the meantime.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mCloudListView.onRefreshComplete();
					if (currentShowAvs == null) {
						mVideoListAdapter.clear();
						mVideoListAdapter.notifyDataSetChanged();
					}
				}
			}, 1000);
		}
		// Recorded when the query is sent. updateAvsVideoList shows this time in the label when
		// the reply arrives.
		lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
	}

	public void initData() {
		mBundlerData = getArguments();
		// Requires a "cid" argument holding a decimal long. Otherwise Long.parseLong throws
		// NumberFormatException.
		mCid =  mBundlerData.getString("cid");
		mCameraInfo = MyViewerHelper.getInstance(null).getCameraInfo(Long.parseLong(mCid));
		mMain.setVisibility(View.VISIBLE);
		dismissLoading();
		mContainerView.setVisibility(View.VISIBLE);
		// Fills the avs list and triggers a refresh, so every call ends in a new server query for
		// that camera.
		updateAvsList(queryPaidAvs());
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Builds the avs list from the locally stored camera with the current cid,
	 * skipping cameras with a user name or password error
	 * 
	 * @return the avs list return
	 */
	public List<CloudAvsBean> queryPaidAvs() {
		Log.e("tester", "queryPaidAvs");
		// Walks the stored cameras and skips null entries and cameras marked with a user name or
		// password error.
		List<CameraInfo> cameraInfos = MyViewerHelper.getInstance(null).getAllCameraInfos();
		List<CloudAvsBean> cloudAvsBeans = new ArrayList<CloudAvsBean>();
		synchronized (cameraInfos) {
			if (cameraInfos != null) {
				for (CameraInfo cameraInfo : cameraInfos) {
					if(cameraInfo==null)continue;
					if (cameraInfo.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
						continue;
					}
					// Stops at the first camera whose cid matches mCid, so the result has at most
					// one entry.
					if(cameraInfo.getCid() == Long.valueOf(mCid)){
						CloudAvsBean avsBeans = new CloudAvsBean(cameraInfo.getServerType(), cameraInfo.getCameraName() ,
								String.valueOf(cameraInfo.getCid()), 50.0f, 20.0f);
						avsBeans.setUserName(cameraInfo.getCameraUser());
						avsBeans.setPassword(cameraInfo.getCameraPwd());
						cloudAvsBeans.add(avsBeans);
						break;
					}
				}

				return cloudAvsBeans;
			}
		}
		return null;
	}

	/**
	 * update the avs list view, then perform query the camera video list
	 * 
	 * @param datasSource
	 *            the avs list
	 */
	private void updateAvsList(List<CloudAvsBean> datasSource) {

		// A null list leaves the avs list, the current selection and the refresh state unchanged.
		if (datasSource != null) {
			mAvsListAdapter.clear();
			mAvsListAdapter.addData(datasSource);
			mAvsListAdapter.notifyDataSetChanged();
			if (!datasSource.isEmpty()) {
				currentShowAvs = datasSource.get(0);
			} else {
				currentShowAvs = null;
			}
			// Worked example: queryPaidAvs gives one entry, so the list wraps its content. With 0
			// entries, or with 4 or more, it goes back to the fixed XML height, so a long list
			// scrolls.
			if (datasSource.size() < 4 && datasSource.size() != 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mAvsListView.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
				lp.height = avs_listView_height;
				mAvsListView.setLayoutParams(lp);
			}
			if (datasSource.size() > 1) {
			}
			String avsName;
			// Falls back to the default device name when there is no avs or its name is empty.
			if (currentShowAvs == null) {
				avsName = getActivity().getString(R.string.default_new_device_name);
			} else {
				avsName = currentShowAvs.getName();
				if (TextUtils.isEmpty(currentShowAvs.getName())) {
					avsName = getActivity().getString(R.string.default_new_device_name);
				}
			}
			avs_name.setText(avsName);
			// Starts the refresh, which calls onRefresh and queries the videos of currentShowAvs.
			mCloudListView.setRefreshing(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open avs panel. Only when the panel is closed does it ask the host,
		// which must be a MainActivity, to show the exit dialog.
		if (avs_list_layout != null && avs_list_layout.getVisibility() == View.VISIBLE) {
			showMenuAvsList();
		} else if(getActivity() != null){
			((MainActivity) getActivity()).showExitDlg();
		}
	}

	/**
	 * Called by the host when this fragment is shown again. It reloads the camera and clears the
	 * restored-state flag.
	 */
	public void onShowFragment() {
		initData();
		isaction = false;
	}

	@SuppressLint("HandlerLeak")
	private class ExtractHandler extends Handler {

		public ExtractHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}

	}

	/**
	 * Creates and starts the background HandlerThread on first use or after it has quit, then
	 * posts the flag to its handler.
	 */
	public void extract(int flag) {
		if (mHandlerThread == null || !mHandlerThread.isAlive()) {
			Log.i(TAG, "extract start");
			mHandlerThread = new HandlerThread(TAG);
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}
		Message message = mExtractHandler.obtainMessage(flag);
		mExtractHandler.sendMessage(message);
	}

	/**
	 * Quits the background looper only while the thread is still running; extract starts a new one
	 * when it is needed again.
	 */
	public void destoryHandlerThread() {
		if (mHandlerThread != null && mHandlerThread.isAlive()) {
			mHandlerThread.quit();
		}
	}

	private Handler mPointCallbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what value of 1 marks the thirty-day task points as collected, which stops
			// getTaskPoint from asking again.
			if (msg.what == 1) {
				PrefUtils.putBoolean(getActivity(), GET_POINT_7, true);
			} else if (msg.what == PointHandler.MSG_GET_TOTAL_POINT) {
			}
		}

	};

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			// The query reply packs the cid into arg1, the RvsError code into arg2 and the video
			// list into obj.
			int cid = msg.arg1;
			int resultCode = msg.arg2;
			List<CloudAvsVideoBean> cloudAvsVideoBeans = (List<CloudAvsVideoBean>) msg.obj;
			switch (id) {
			case Constants.MSG_QUERY_CLOUD_FILES_ALARM:

				// Replies for any cid other than the avs currently shown are dropped, but the
				// refresh spinner is still stopped below.
				if (currentShowAvs != null && cid == Integer.parseInt(currentShowAvs.getCid())) {
					if (resultCode == RvsError.SUCESS.intValue()) {
						if (currentFileType == RvsRecordType.PRERECORD.intValue())
							updateAvsVideoList(cloudAvsVideoBeans);
					} else {
						// Toasts need a live activity, so error handling stops here while the host
						// is finishing or destroyed.
						if (getActivity().isDestroyed() || getActivity().isFinishing()) return;
						// A cloud-server parameter error is reported as a credentials problem, and
						// the list and cache are cleared. Other error codes only show a toast with
						// the code and keep the current list.
						if (resultCode == RvsError.CBMD_CLOUD_SERVER_PARM.intValue()) {
							if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
								Toast.makeText(getActivity(), R.string.cloud_videolist_request_user_pwd_error_tips, Toast.LENGTH_SHORT).show();
								updateAvsVideoList(null);
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.warnning_request_failed) + "(Code=" + resultCode + ")", Toast.LENGTH_SHORT).show();
						}
					}
				}
				mCloudListView.onRefreshComplete();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switching avs shows that cid's cached videos at once, clearing the adapter first. The
		// refresh started here then replaces them with the server reply.
		CloudAvsBean cloudAvsBean = (CloudAvsBean) mAvsListAdapter.getItem(position);
		currentShowAvs = cloudAvsBean;
		mCloudListView.onRefreshComplete();
		mCloudListView.setRefreshing(true);
		// Bitmaps of the previous avs's rows are released before the adapter is cleared.
		mVideoListAdapter.recycleBitmaps();
		mVideoListAdapter.clear();
		if (mCloudVideoListCache.getCache(currentShowAvs.getCid()) != null) {
			AvsCloudInfo avsCloudInfo = new AvsCloudInfo(currentShowAvs.getType(), currentShowAvs.getName(),
					currentShowAvs.getCid(), currentShowAvs.getUserName(), currentShowAvs.getPassword());
			mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
			mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
			mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
			mVideoListAdapter
					.setAvsCloudInfo(avsCloudInfo);
			mVideoListAdapter.addData(mCloudVideoListCache.getCache(currentShowAvs.getCid()));
		}
		avs_name.setText(currentShowAvs.getName());
		mVideoListAdapter.notifyDataSetChanged();

		// The click comes from the open panel, so this toggle slides it closed.
		showMenuAvsList();
	}
}
