package com.torralia.viewer.cameralist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.WatchActivityDirect;
import com.torralia.viewer.cloud.AvsListAdapter;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.smart.SmartControlCenterActivity;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.ImageDownloader2;
import com.torralia.viewer.video.VideoTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 of MainActivity: the account's cameras. They are kept by MyViewerHelper and the camerainfo
 * table, and synced with the account's list on the server (CidOperationHandler message 1000). Rows
 * follow the SDK through MyViewerHelper.CameraStateListener; the row widgets, the alarm control and
 * the choice of live view are shared with ApListFragment.
 */
public class CameraListFragment extends BaseMainFragment implements MyViewerHelper.CameraStateListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private static final String TAG = CameraListFragment.class.getSimpleName();

    private MyViewerHelper mMyViewerHelper;
    private CidOperationHandler mCidOperationHandler;
    private PullToRefreshListView mCameraListView;
    /** A copy of the helper's list, taken on the main thread before each notify. */
    private final List<CameraInfo> mCameras = new ArrayList<CameraInfo>();
    private final CameraListAdapter mAdapter = new CameraListAdapter();

    /**
     * Message 1000 carries the server list; every message, including the ones the state listener
     * sends from the SDK thread, redraws the rows. The helper's list stays null until its loading
     * thread has read the camerainfo table.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<CameraInfo> all = mMyViewerHelper.getAllCameraInfos();
            if (all != null && msg.what == 1000 && msg.arg1 == RvsError.SUCESS.intValue()) {
                syncCidList((CidInfo[]) msg.obj, all);
            }
            mCameras.clear();
            if (all != null) {
                mCameras.addAll(all);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyViewerHelper = MyViewerHelper.getInstance(getActivity().getApplicationContext());
        mCidOperationHandler = new CidOperationHandler(mHandler, getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.add_cid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CameraAddCidExt.class));
            }
        });
        mCameraListView = (PullToRefreshListView) view.findViewById(R.id.cameraList);
        mCameraListView.setOnRefreshListener(this);
        mCameraListView.setOnItemClickListener(this);
        mCameraListView.setAdapter(mAdapter);
        // Thumbnails arrive in the downloader, which finds their row by the cid tag.
        ImageDownloader2.getInstance(getActivity(), mCameraListView.getRefreshableView());
        mMyViewerHelper.addCameraStateListener(this);
        doRequestHttpOnCreate();
    }

    /**
     * Asks the server for the account's list; MainActivity also calls it on a new intent.
     */
    public void doRequestHttpOnCreate() {
        mCidOperationHandler.updateCidList();
    }

    /**
     * Brings the helper's list and the camerainfo table in line with the server: listed cameras are
     * added or updated, the others removed.
     */
    private void syncCidList(CidInfo[] infos, List<CameraInfo> all) {
        List<Long> cids = new ArrayList<Long>();
        for (CidInfo info : infos) {
            cids.add(info.getCid());
            mMyViewerHelper.addOrUpdateStreamer(info.getCid(), info.getUserName(), info.getPassword());
        }
        for (CameraInfo camera : new ArrayList<CameraInfo>(all)) {
            if (!cids.contains(camera.getCid())) {
                MyViewerHelper.getDbHelper().delete(camera);
                mMyViewerHelper.removeCameraInfo(camera);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCameraStateChange(long cid, StreamerPresenceState state) {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCameraConnectionChange(long cid, boolean isConnecting) {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onUpdateList() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * An online camera opens the live view that ApListFragment would pick for it: the direct view
     * when the SDK has no lens information, otherwise the one for its lens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CameraInfo info = (CameraInfo) parent.getAdapter().getItem(position);
        if (info.getIsOnline() != CameraInfo.AvsState.ONLINE) {
            Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        StreamerInfo streamerInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(info.getCid());
        RvsCameraInfo[] cameras = streamerInfo == null ? null : streamerInfo.getCameraInfo();
        if (cameras == null) {
            startActivity(new Intent(getActivity(), WatchActivityDirect.class).putExtra("cid", info.getCid())
                    .putExtra("camera_name", info.getCameraName()).putExtra("password", info.getCameraPwd())
                    .putExtra("ssid", ""));
        } else {
            startActivity(ApListFragment.watchIntent(getActivity(), cameras[0], info, "", info.getCameraName()));
        }
    }

    /**
     * The spinner closes after 500 ms whatever the outcome, as in ApListFragment.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        doRequestHttpOnCreate();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraListView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        ((MainActivity) getActivity()).showExitDlg();
    }

    @Override
    public void onDestroyView() {
        mMyViewerHelper.removeCameraStateListener(this);
        if (ImageDownloader2.getInstance() != null) {
            ImageDownloader2.getInstance().destory();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mCidOperationHandler.removeCallBack();
        super.onDestroy();
    }

    private class CameraListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCameras.size();
        }

        @Override
        public CameraInfo getItem(int position) {
            return mCameras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApListFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.camera_list_item, null);
                holder = ApListFragment.ViewHolder.of(convertView);
            } else {
                holder = (ApListFragment.ViewHolder) convertView.getTag();
            }
            CameraInfo info = getItem(position);
            String cid = String.valueOf(info.getCid());
            boolean online = info.getIsOnline() == CameraInfo.AvsState.ONLINE;
            holder.cameraName.setText(info.getCameraName());
            holder.cameraStateView.setImageResource(online ? R.drawable.avs_online : R.drawable.avs_offline);
            holder.cameraStateTxtView.setTextColor(getResources().getColor(
                    online ? R.color.text_state_online : R.color.text_state_offline));
            if (info.getIsOnline() == CameraInfo.AvsState.CONNECTING) {
                holder.cameraStateTxtView.setText(R.string.connecting);
            } else if (info.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
                holder.cameraStateTxtView.setText(R.string.member_cid_status_wrong_password);
            } else {
                holder.cameraStateTxtView.setText(online ? R.string.online : R.string.offline);
            }
            // Cloud state, AP mode and LAN search are not shown in this list, as in ApListFragment.
            holder.cloudStateView.setVisibility(View.GONE);
            holder.deadline_TxtView.setVisibility(View.GONE);
            holder.apMode.setVisibility(View.GONE);
            holder.lanSearch.setVisibility(View.GONE);
            StreamerInfo streamerInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(info.getCid());
            holder.typeIcon.setImageResource(AvsListAdapter.getTypeIconDrawable(
                    streamerInfo == null ? Constants.SER_TYPE_UNKNOWN : streamerInfo.getStreamerType()));
            holder.thumbView.setImageResource(R.drawable.avs_type_default);
            holder.thumbView.setTag(cid);
            ImageDownloader2.getInstance().imageDownload(cid, holder.thumbView);
            // The 433 check reads the streamer's SDK version, so it is made for online cameras only.
            boolean smart = online && mMyViewerHelper.isAvs433Enabled(info.getCid());
            holder.smartctrl_img.setVisibility(smart ? View.VISIBLE : View.GONE);
            holder.alarmImg.setVisibility(smart ? View.GONE : View.VISIBLE);
            holder.showAlarm(info.getCid(), online);
            View.OnClickListener rowClick = new RowClick(info, holder, smart);
            holder.settingView.setOnClickListener(rowClick);
            holder.remotevideoView.setOnClickListener(rowClick);
            holder.logger.setOnClickListener(rowClick);
            holder.alarmCtrl.setOnClickListener(rowClick);
            return convertView;
        }
    }

    /**
     * The row icons: settings, SD-card recordings, alarm messages and the alarm control (the smart
     * control center for 433 cameras, otherwise arm/disarm).
     */
    private class RowClick implements View.OnClickListener {
        private final CameraInfo mInfo;
        private final ApListFragment.ViewHolder mHolder;
        private final boolean mSmart;

        RowClick(CameraInfo info, ApListFragment.ViewHolder holder, boolean smart) {
            mInfo = info;
            mHolder = holder;
            mSmart = smart;
        }

        @Override
        public void onClick(View v) {
            String cid = String.valueOf(mInfo.getCid());
            if (v == mHolder.settingView) {
                startActivity(new Intent(getActivity(), CidMainSettingActivity.class).putExtra("cid", cid));
            } else if (v == mHolder.logger) {
                startActivity(new Intent(getActivity(), PushListActvity.class).putExtra("cid", cid));
            } else if (mInfo.getIsOnline() != CameraInfo.AvsState.ONLINE) {
                Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT).show();
            } else if (v == mHolder.remotevideoView) {
                startActivity(new Intent(getActivity(), VideoTabActivity.class).putExtra("cid", cid)
                        .putExtra("camera_name", mInfo.getCameraName()));
            } else if (mSmart) {
                startActivity(new Intent(getActivity(), SmartControlCenterActivity.class).putExtra("cid", cid));
            } else {
                mHolder.toggleAlarm(getActivity(), mInfo.getCid());
            }
        }
    }
}
