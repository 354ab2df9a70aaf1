/*
 * Shows the cloud recordings of the one camera whose id arrives as the "cid" argument, or a
 * purchase or trial screen when that camera has no paid service. initData reads the camera's
 * charge state and picks the layout. For a trial or paid camera it builds a one-entry camera list
 * through queryPaidAvs and updateAvsList, which selects that entry and starts a pull-to-refresh.
 * onRefresh leads to queryVideoList, whose CloudVideoHandler reply comes back to mHandler and is
 * shown and cached by updateAvsVideoList. currentShowAvs, mCid and mCameraInfo are the state these
 * steps share, and initView must run before initData because initData only toggles views that
 * initView looks up.
 */
package com.torralia.viewer.cloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.internal.ChargeInfo;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.RvsTaskId;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.BaseMainFragment;
import com.torralia.viewer.cloud.bean.AvsCloudInfo;
import com.torralia.viewer.cloud.bean.CloudAvsBean;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.cloud.bean.QueryOneDayVideoParam;
import com.torralia.viewer.cloud.cache.CloudVideoListCache;
import com.torralia.viewer.cloud.card.CardMainActivity;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.ctrl.CloudVideoHandler;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.PointHandler;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;
import com.torralia.viewer.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudListFragment extends BaseMainFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    private static final int LOAD_AVS_LIST = 0;
    private View mView;
    private PullToRefreshListView mCloudListView;
    private LinearLayout back_linlayout;
    private String mCid;
    /**
     * Set to true in onCreate when the fragment is rebuilt from saved state, and reset to false by
     * onShowFragment.
     */
    boolean isaction = false;
    /**
     * Receives replies from PointHandler on the main thread. Only a reply with what == 1 has an
     * effect: it stores the GET_POINT_7 flag so that getTaskPoint does not claim the task points
     * again.
     */
    private Handler mPointCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PrefUtils.putBoolean(getActivity(), GET_POINT_7, true);
            } else if (msg.what == 1) {
            } else if (msg.what == 0) {
            } else if (msg.what == PointHandler.MSG_GET_TOTAL_POINT) {
            }
        }
    };

    private View cloud_pay;
    private View spaceView;
    PointHandler mPointHandler;
    private CloudVideoHandler videoHandler;
    /**
     * Record type of the current query. queryVideoList resets it to PRERECORD before each query,
     * and mHandler only applies results while it still holds that type.
     */
    private int currentFileType = RvsRecordType.PRERECORD.intValue();
    private Animation silde_up_in;
    private Animation silde_up_out;
    private TextView tips_txt;
    private View tips_zone;
    private View mContainerView;

    /**
     * Builds a PointHandler that reports to mPointCallbackHandler and asks for the total points.
     * It then claims the thirty-day task points only while the GET_POINT_7 preference is unset;
     * the callback sets that flag once a claim succeeds.
     */
    private void getTaskPoint() {
        mPointHandler = new PointHandler(mPointCallbackHandler, "CloudListFragment");
        mPointHandler.getTotalPoint();
        if (mPointHandler == null) {
            mPointHandler = new PointHandler(mPointCallbackHandler, "CloudListFragment");
        }
        // 尚未领取时领取任务点数
        if (!PrefUtils.getBoolean(getActivity(), GET_POINT_7)) {
            mPointHandler.getTaskPoint(RvsTaskId.TASKID_THIRTY_DAYS);
        }
    }

    private Activity activity;
    private MyViewerHelper mMyViewerHelper;
    private ListView mAvsListView;
    private TextView avs_name;
    private LinearLayout avs_list_layout;
    private ExtractHandler mExtractHandler;
    private HandlerThread mHandlerThread;
    private String TAG = CloudListFragment.class.getSimpleName();
    private Bundle mBundlerData;
    private UserInfo mUserInfo;
    private CameraInfo mCameraInfo;
    private View mMain;
    private View mLoading;
    private AvsVideoListAdapter mVideoListAdapter;
    private AvsListAdapter mAvsListAdapter;
    private CloudVideoListCache mCloudVideoListCache;
    private CloudAvsBean currentShowAvs;
    /**
     * Time text in "MM/dd/yyyy HH:mm" form that is appended to the pull-to-refresh label.
     * initAvsListView sets it first, and each queryVideoList call sets it again, so the label
     * shown with a result carries the time that query was sent.
     */
    private Object lastUpdateTime;
    private View cloud_try;
    private View mShowBuyView;
    private RelativeLayout rl_active_service;
    private LinearLayout avs_list_layout_bg;
    /**
     * Height of the camera list as laid out in XML. updateAvsList restores it when the list has
     * zero or four or more entries.
     */
    private int avs_listView_height;

    /**
     * Keeps the host activity so that initData can pass it to MyViewerHelper when it reads the app
     * flavor.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = UserInfo.getUserInfo(getActivity());
        // The handler is given mHandler, so query results come back as messages that are handled
        // on the main thread. mHandler is a field initializer, so it already exists when this line
        // runs.
        videoHandler = new CloudVideoHandler(mHandler);
        // A non-null bundle means the fragment is being recreated, so the selected camera saved by
        // onSaveInstanceState is restored under the same key.
        if (savedInstanceState != null) {
            isaction = true;

            currentShowAvs = (CloudAvsBean) savedInstanceState
                    .getSerializable("currentShowAvs");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // 保存数据在savedInstanceState对象中
        savedInstanceState.putSerializable("currentShowAvs", currentShowAvs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run before initData, because initData only changes the visibility of views
        // that initView has looked up. getTaskPoint and the receiver start only after the views
        // exist.
        initAnim();
        initView();
        // 为listview添加数据源
        initData();
        getTaskPoint();
        registerReceiver();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Pending messages and delayed runnables are dropped so that they cannot touch views that are
     * gone. An example is the one-second refresh completion posted by queryVideoList.
     */
    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPointCallbackHandler != null) {
            mPointCallbackHandler.removeCallbacksAndMessages(null);
        }
        if (mPointHandler != null) {
            mPointHandler.removeCallBack();
        }
        // This call must stay paired with registerReceiver in onViewCreated, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadReceiver);
        if (videoHandler != null) {
            videoHandler.destory();
        }
        super.onDestroyView();
    }

    /**
     * Listens for the "UPDATE_CID_CLOUD_STATUS" action. The priority of 1000 only affects the
     * order in which receivers of an ordered broadcast are called.
     */
    private void registerReceiver() {
        IntentFilter filer = new IntentFilter();
        filer.addAction("UPDATE_CID_CLOUD_STATUS");
        filer.setPriority(1000);
        getActivity().registerReceiver(broadReceiver, filer);
    }

    /**
     * Each status broadcast reruns initData, so the layout follows the camera's new charge state.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("UPDATE_CID_CLOUD_STATUS")) {
                initData();
            }
        }
    };

    /**
     * @Description: 初始化视图
     */
    private void initView() {
        // Shared cache of video lists keyed by camera id. updateAvsVideoList writes it and
        // onItemClick reads it.
        mCloudVideoListCache = CloudVideoListCache.getInstance(getActivity());
        mMain = mView.findViewById(R.id.main);
        mLoading = mView.findViewById(R.id.loading);
        mShowBuyView = mView.findViewById(R.id.show_buy_view);
        mContainerView = mView.findViewById(R.id.container_view);
        tips_zone = mView.findViewById(R.id.tips_zone);
        tips_txt = (TextView) mView.findViewById(R.id.tips_txt);
        back_linlayout = (LinearLayout) mView
                .findViewById(R.id.back_linlayout);
        rl_active_service = (RelativeLayout) mView.findViewById(R.id.rl_active_service);
        back_linlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Opens the timeline screen for the camera named by the "cid" argument.
        rl_active_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenta = new Intent(getActivity(), CloudTimeLineActivity.class);
                intenta.putExtra("cid", mCid);
                startActivity(intenta);
            }
        });


        // initAvsListView must come first, because it sets lastUpdateTime, which initCloudListView
        // appends to the refresh label.
        initAvsListView();
        initCloudListView();
        spaceView = mView.findViewById(R.id.space);

        cloud_pay = mView.findViewById(R.id.cloud_pay);
        // The purchase screen opens only for an online camera, and it receives the camera id as a
        // string; any other state shows the offline toast.
        cloud_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraInfo != null && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                    Intent intent =
                            new Intent().setClass(getActivity(), CardMainActivity.class);
                    intent.putExtra("cid", String.valueOf(mCameraInfo.getCid()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT).show();
                }


            }
        });
        cloud_try = mView.findViewById(R.id.cloud_try);

        // A trial is started only when the charge status is 0. An online camera gets the redeem
        // request; a camera with a credentials error or any other state gets a toast.
        cloud_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraInfo.getChargeStatus() == 0) {
                    if (mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                        showLoading();
                        // The redeem call runs on a new thread, and its boolean result is posted
                        // back to mHandler so that the toasts and views are used on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean result = CloudHandler.redeem(Long.parseLong(mCid), 41L);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // By the time the redeem thread finishes, the fragment may
                                        // have been detached or its view destroyed. In that case
                                        // the result is dropped, because getResources and the
                                        // views would no longer be usable.
                                        if (!isAdded() || getView() == null) {
                                            return;
                                        }
                                        dismissLoading();
                                        if (result) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.trial_open_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.trial_open_fail), Toast.LENGTH_SHORT).show();
                                        }
                                        // initData reads the charge status again, so a successful
                                        // trial switches the layout away from the purchase screen.
                                        initData();
                                    }
                                });

                            }
                        }).start();
                    } else if (mCameraInfo.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
                        Toast.makeText(getActivity(), R.string.pwd_wrong, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // Opens the purchase screen only for trial (1) or charged (2) status and only when the
        // camera is online; other statuses do nothing.
        tips_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraInfo.getChargeStatus() == 2 || mCameraInfo.getChargeStatus() == 1) {
                    if (mCameraInfo != null && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                        Intent intent =
                                new Intent().setClass(getActivity(), CardMainActivity.class);
                        intent.putExtra("cid", String.valueOf(mCameraInfo.getCid()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }


    /**
     * @Description: 初始化cloudlist
     */
    private void initCloudListView() {
        mCloudListView = (PullToRefreshListView) mView
                .findViewById(R.id.cloud_list);
        // The adapter is given the inner ListView of the pull-to-refresh wrapper. Pull-down is the
        // only refresh gesture, and each refresh calls onRefresh.
        mVideoListAdapter = new AvsVideoListAdapter(getActivity(), mCloudListView.getRefreshableView());
        mCloudListView.setOnRefreshListener(this);
        mCloudListView.setAdapter(mVideoListAdapter);
        // 设置刷新模式: PULL_FROM_START 下拉刷新
        mCloudListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置刷新监听
        mCloudListView.setOnRefreshListener(this);
        mCloudListView
                .setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel)
                        + lastUpdateTime);
    }

    /**
     * @Description: 初始化avslist
     */
    private void initAvsListView() {
        avs_name = (TextView) mView.findViewById(R.id.avs_name);
        // This is the first timestamp for the refresh label, set before initCloudListView builds
        // that label.
        lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
        // 初始控键
        avs_list_layout = (LinearLayout) mView.findViewById(R.id.avs_list_layout);
        avs_list_layout_bg = (LinearLayout) mView.findViewById(R.id.avs_list_layout_bg);
        // 点击空白处取消显示列表
        avs_list_layout_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avs_list_layout.setVisibility(View.GONE);
                avs_list_layout_bg.setVisibility(View.GONE);
            }
        });
        avs_list_layout.setVisibility(View.GONE);
        mView.findViewById(R.id.more_avs_wrapper).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenuAvsList();
                    }
                });
        mAvsListView = (ListView) mView
                .findViewById(R.id.avs_listView);
        mAvsListView.setOnItemClickListener(this);
        mAvsListAdapter = new AvsListAdapter(getActivity());
        mAvsListView.setAdapter(mAvsListAdapter);
        // The XML height of the list is recorded before updateAvsList can change it, so it can be
        // restored later.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAvsListView
                .getLayoutParams();
        avs_listView_height = layoutParams.height;
    }

    /**
     * Toggles the camera menu and its background together, with a slide animation in each
     * direction. onItemClick and onBackPressed use it to close the menu.
     */
    private void showMenuAvsList() {
        if (avs_list_layout.getVisibility() == View.VISIBLE) {
            avs_list_layout.startAnimation(silde_up_out);
            avs_list_layout.setVisibility(View.GONE);
            avs_list_layout_bg.setVisibility(View.GONE);
        }

        else {
            avs_list_layout.startAnimation(silde_up_in);
            avs_list_layout.setVisibility(View.VISIBLE);
            avs_list_layout_bg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The helper and mView are set here, before onViewCreated runs; every init method finds
        // its views through mView.
        mMyViewerHelper = MyViewerHelper.getInstance(getActivity()
                .getApplicationContext());
        mView = inflater.inflate(R.layout.cloud_list, container, false);
        return mView;
    }

    private void initAnim() {
        silde_up_in = AnimationUtils.loadAnimation(getActivity(),
                R.anim.silde_up_in);
        silde_up_out = AnimationUtils.loadAnimation(getActivity(),
                R.anim.silde_up_out);
    }

    /**
     * @Description: 如果结果为空，则清空本地缓存云列表
     */

    private void updateAvsVideoList(List<CloudAvsVideoBean> data) {
        if (isAdded()) {
            mCloudListView.onRefreshComplete();
            mCloudListView.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel) + lastUpdateTime);
            if (data != null && !data.isEmpty()) {
                AvsCloudInfo avsCloudInfo = new AvsCloudInfo(
                        currentShowAvs.getType(),
                        currentShowAvs.getName(),
                        currentShowAvs.getCid(),
                        currentShowAvs.getUserName(),
                        currentShowAvs.getPassword());
                mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
                mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
                mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
                // The adapter is cleared before the new data is added, so a refresh replaces the
                // shown list instead of appending to it.
                mVideoListAdapter.clear();
                mVideoListAdapter.setAvsCloudInfo(avsCloudInfo);
                mVideoListAdapter.addData(data);
                mVideoListAdapter.notifyDataSetChanged();
                // The list is cached so that onItemClick can show it at once the next time this
                // camera is picked, before its query returns.
                mCloudVideoListCache.setCache(currentShowAvs.getCid(), data);
            } else {// 结果为空，则清空本地缓存云列表
                mCloudVideoListCache.deleteCache(currentShowAvs.getCid());
                mVideoListAdapter.addData(null);
                mVideoListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        queryVideoList();
    }

    /**
     * With a camera selected, a query is sent for its id with the fixed page value 5, and the
     * reply arrives later in mHandler. With no camera, the refresh is ended after 1000 ms and the
     * list is cleared. currentShowAvs is checked again at that point in case a camera was chosen
     * during the delay.
     */
    private void queryVideoList() {
        Log.e(TAG, "queryVideoList");
        if (currentShowAvs != null) {
            QueryOneDayVideoParam queryParam = new QueryOneDayVideoParam();
            queryParam.setCid(currentShowAvs.getCid());
            queryParam.setCurPageNum(5);
            currentFileType = RvsRecordType.PRERECORD.intValue();
            if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
            }
            // The record type is always PRERECORD here, which matches the only type that mHandler
            // applies.
            videoHandler.queryVideos(queryParam, RvsRecordType.valueOfInt(currentFileType));
        } else {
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
        lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
    }

    private static final String GET_POINT_7 = "avs_getpoint";// 是否已领取任务点数

    /**
     * Processes the messages that extract sends, on the looper of mHandlerThread rather than on
     * the main thread.
     */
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
     * Main-thread receiver for CloudVideoHandler replies. A reply carries the camera id in arg1,
     * the error code in arg2 and the video list in obj. The isDestroyed call below needs API 17,
     * which the TargetApi annotation declares.
     */
    private Handler mHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            int cid = msg.arg1;
            int code = msg.arg2;
            List<CloudAvsVideoBean> data = (List<CloudAvsVideoBean>) msg.obj;
            switch (msgId) {
            // 云录像列表查询结果
            case Constants.MSG_QUERY_CLOUD_FILES_ALARM: {
                // A reply is applied only when its id matches the selected camera. For example, a
                // late reply for camera 1001 is ignored after the user has switched to camera
                // 1002.
                if (currentShowAvs != null && cid == Integer.parseInt(currentShowAvs.getCid())) {
                    if (code == RvsError.SUCESS.intValue()) {
                        if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
                            updateAvsVideoList(data);
                        }
                    } else {
                        // Error toasts are skipped once the host activity is finishing or
                        // destroyed.
                        if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                            return;
                        }
                        // For a server parameter error, the credentials tip is shown and the list
                        // and its cache are cleared through updateAvsVideoList(null).
                        if (code == RvsError.CBMD_CLOUD_SERVER_PARM.intValue()) {
                            if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
                                Toast.makeText(getActivity(),
                                        R.string.cloud_videolist_request_user_pwd_error_tips,
                                        Toast.LENGTH_SHORT).show();
                                updateAvsVideoList(null);
                            }
                        } else {
                            // For any other code, the generic failure text is shown with the code
                            // appended, as in "(Code=7)".
                            Toast.makeText(getActivity(),
                                    getString(R.string.warnning_request_failed) + "(Code=" + code + ")",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The refresh is ended for every reply of this type, including replies for another
                // camera, so the spinner never stays on.
                mCloudListView.onRefreshComplete();
            }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Makes the tapped camera the current one. It shows that camera's cached list at once, if
     * there is one, and starts a refresh to fetch a fresh list. Bitmaps of the previous list are
     * recycled before the adapter is cleared.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudAvsBean info = (CloudAvsBean) mAvsListAdapter.getItem(position);
        currentShowAvs = info;
        // The current refresh is ended first. On this pull-to-refresh list, setRefreshing does
        // nothing while a refresh is already running, and ending it lets a new refresh start,
        // which leads to onRefresh and a new query for the tapped camera.
        mCloudListView.onRefreshComplete();
        mCloudListView.setRefreshing(true);
        // 回收列表图片
        mVideoListAdapter.recycleBitmaps();
        mVideoListAdapter.clear();
        if (mCloudVideoListCache.getCache(currentShowAvs.getCid()) != null) {
            AvsCloudInfo avsCloudInfo = new AvsCloudInfo(
                    currentShowAvs.getType(),
                    currentShowAvs.getName(),
                    currentShowAvs.getCid(),
                    currentShowAvs.getUserName(),
                    currentShowAvs.getPassword());
            mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
            mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
            mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
            mVideoListAdapter.setAvsCloudInfo(avsCloudInfo);
            mVideoListAdapter.addData(mCloudVideoListCache.getCache(currentShowAvs.getCid()));
        }
        avs_name.setText(currentShowAvs.getName());
        mVideoListAdapter.notifyDataSetChanged();
        showMenuAvsList();
    }

    /**
     * Requires a "cid" argument and a camera known to MyViewerHelper. Charge status 0 shows the
     * purchase view. Status 1 shows the trial tip with the days left and loads the camera list.
     * Status 2 shows the paid view with the expiry date, unless the camera is uncharged or its
     * package id is 1001; those cases get the purchase view instead. A camera with no charge info
     * but a non-empty name gets the purchase view, and otherwise only the main view is shown.
     */
    public void initData() {
        mBundlerData = getArguments();
        mCid = mBundlerData.getString("cid");
        mCameraInfo = MyViewerHelper.getInstance(null).getCameraInfo(Long.parseLong(mCid));
        ChargeInfo chargeInfo = mCameraInfo.getChargeInfo();
        if (chargeInfo != null) {
            mMain.setVisibility(View.VISIBLE);
            dismissLoading();
            if (mCameraInfo.getChargeStatus() == 0) {
                tips_zone.setVisibility(View.GONE);
                mShowBuyView.setVisibility(View.VISIBLE);
                mContainerView.setVisibility(View.GONE);
                cloud_pay.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                cloud_try.setVisibility(View.GONE);
                rl_active_service.setVisibility(View.GONE);
            } else if (mCameraInfo.getChargeStatus() == 1) {
                tips_zone.setVisibility(View.VISIBLE);
                mShowBuyView.setVisibility(View.GONE);
                mContainerView.setVisibility(View.VISIBLE);
                cloud_pay.setVisibility(View.GONE);
                // 试用
                cloud_try.setVisibility(View.GONE);
                rl_active_service.setVisibility(View.GONE);
                tips_txt.setText(getString(R.string.charge_try_ing, "" + chargeInfo.expireDay()));
                // Loading the list selects the camera and starts a refresh, so the trial view
                // fills with recordings.
                updateAvsList(queryPaidAvs());
            } else if (mCameraInfo.getChargeStatus() == 2) {
                if (mCameraInfo.getChargeInfo().isCharged()) {
                    // 设备版本过低时隐藏
                    if (mMyViewerHelper.getVersionNumberYGT(Long.parseLong(mCid)) < 170926) {
                        rl_active_service.setVisibility(View.GONE);
                    } else {
                        rl_active_service.setVisibility(View.VISIBLE);
                    }

                    // The test is whether the app flavor is contained in the literal string, which
                    // is a substring match rather than an equality check; a match hides the entry.
                    if ("zhongyunaoge".contains(MyViewerHelper.getInstance(activity).getAppFlavor())) {
                        rl_active_service.setVisibility(View.GONE);
                    }

                    // A charged camera with package id 1001 gets the same layout as an unpurchased
                    // one, except that rl_active_service keeps the visibility set above.
                    if (mCameraInfo.getChargeInfo().getPackageId() == 1001) {
                        tips_zone.setVisibility(View.GONE);
                        mShowBuyView.setVisibility(View.VISIBLE);
                        mContainerView.setVisibility(View.GONE);
                        cloud_pay.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.GONE);
                        cloud_try.setVisibility(View.GONE);
                    } else {
                        // 已购买
                        tips_zone.setVisibility(View.VISIBLE);
                        mShowBuyView.setVisibility(View.GONE);
                        mContainerView.setVisibility(View.VISIBLE);
                        cloud_pay.setVisibility(View.GONE);
                        cloud_try.setVisibility(View.GONE);
                        tips_txt.setText(getString(R.string.charge_end_inbuy, "" + chargeInfo.getExpireDate()));
                        updateAvsList(queryPaidAvs());
                    }
                } else {
                    // 未购买
                    tips_zone.setVisibility(View.GONE);
                    mShowBuyView.setVisibility(View.VISIBLE);
                    mContainerView.setVisibility(View.GONE);
                    cloud_pay.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                    cloud_try.setVisibility(View.GONE);
                    rl_active_service.setVisibility(View.GONE);
                }
            }

        }
        else if (mCameraInfo.getChargeInfo() == null && !mCameraInfo.getCameraName().isEmpty()) {
            mMain.setVisibility(View.VISIBLE);
            dismissLoading();
            tips_zone.setVisibility(View.GONE);
            mShowBuyView.setVisibility(View.VISIBLE);
            mContainerView.setVisibility(View.GONE);
            cloud_pay.setVisibility(View.VISIBLE);
            cloud_try.setVisibility(View.GONE);
            rl_active_service.setVisibility(View.GONE);

        } else {
            rl_active_service.setVisibility(View.GONE);
            mMain.setVisibility(View.VISIBLE);
            dismissLoading();
        }

    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Scans every known camera and skips any that is null, has a credentials error, has no charge
     * info, is not charged, or has an id other than mCid. The first camera that passes becomes a
     * CloudAvsBean carrying its user and password, and the loop stops. The returned list therefore
     * holds zero or one entry. Iteration is synchronized on the shared list.
     */
    public List<CloudAvsBean> queryPaidAvs() {
        Log.e("devuser", "queryPaidAvs");
        List<CameraInfo> localAvslist = MyViewerHelper.getInstance(null).getAllCameraInfos();
        List<CloudAvsBean> avslist = new ArrayList<CloudAvsBean>();
        synchronized (localAvslist) {
            if (localAvslist != null) {
                for (CameraInfo camera : localAvslist) {
                    if (camera == null) {
                        continue;
                    }
                    if (camera.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
                        continue;
                    }
                    if (camera.getChargeInfo() == null) {
                        continue;
                    }
                    if (camera.getChargeInfo().isCharged() == false) {
                        continue;
                    }
                    if (camera.getCid() != Long.valueOf(mCid)) {
                        continue;
                    }
                    CloudAvsBean avsbean = new CloudAvsBean(camera.getServerType(),
                            camera.getCameraName(),
                            String.valueOf(camera.getCid()),
                            50.0f, 20.0f);
                    avsbean.setUserName(camera.getCameraUser());
                    avsbean.setPassword(camera.getCameraPwd());
                    avslist.add(avsbean);
                    break;
                }
                return avslist;
            }
        }
        return null;
    }

    /**
     * A null list changes nothing. Otherwise the menu contents are replaced and the first entry,
     * or null, becomes the selected camera. One to three entries make the list wrap its content,
     * while zero or four or more restore the XML height; for example, two entries wrap. The name
     * falls back to the default device name when there is no camera or its name is empty. The
     * final setRefreshing leads to a query, or to the delayed clear in queryVideoList when no
     * camera is selected.
     */
    private void updateAvsList(List<CloudAvsBean> avsCloudList) {
        if (avsCloudList != null) {
            mAvsListAdapter.clear();
            mAvsListAdapter.addData(avsCloudList);
            mAvsListAdapter.notifyDataSetChanged();
            if (!avsCloudList.isEmpty()) {
                currentShowAvs = avsCloudList.get(0);

            } else {
                currentShowAvs = null;
            }
                            if (avsCloudList.size() < 4 && avsCloudList.size() != 0) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                        mAvsListView.getLayoutParams();
                                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                mAvsListView.setLayoutParams(layoutParams);
                            } else {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                        mAvsListView.getLayoutParams();
                                layoutParams.height = avs_listView_height;
                                mAvsListView.setLayoutParams(layoutParams);
                            }
                            if (avsCloudList.size() > 1) { }
                            String text = "";
                            if (currentShowAvs == null) {
                                text = getActivity().getString(R.string.default_new_device_name);
                            } else {
                                text = currentShowAvs.getName();
                                if (TextUtils.isEmpty(currentShowAvs.getName())) {
                                    text = getActivity().getString(R.string.default_new_device_name);
                                }
                            }
                            avs_name.setText(text);
                            mCloudListView.setRefreshing(true);
        }
    }

    /**
     * An open camera menu is closed first; otherwise the host, which must be a MainActivity, shows
     * its exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (avs_list_layout != null && avs_list_layout.getVisibility() == View.VISIBLE) {
            showMenuAvsList();
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showExitDlg();
            }

        }
    }

    /**
     * Reruns initData each time the fragment is shown, so the layout matches the current charge
     * state.
     */
    public void onShowFragment() {
        initData();
        isaction = false;
    }
    /**
     * Starts the background thread and its handler on first use, and again whenever the earlier
     * thread is no longer alive. It then queues a message with the given what on that thread.
     */
    public void extract(int what) {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }

        Message msg = mExtractHandler.obtainMessage(what);
        mExtractHandler.sendMessage(msg);
    }
    /**
     * Quits the background looper. Once the thread has ended, the next extract call creates a new
     * one.
     */
    public void destoryHandlerThread() {
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quit();
        }
    }
}
