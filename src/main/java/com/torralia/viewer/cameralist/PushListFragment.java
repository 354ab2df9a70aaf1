/*
 * Shows the stored alert messages for one camera, picked by the "cid" argument, in a
 * pull-to-refresh list with an edit mode for deleting several messages at once. Rows are read from
 * the push content provider by a background AsyncTask, which then replaces mData on the main
 * thread. The inner adapter draws those rows and loads GIF thumbnails from disk. mIsMultiChoice
 * switches between viewing and selecting, and mSelected holds references to items of mData and is
 * cleared whenever a reload starts. Deleting removes the database rows and GIF files on a worker
 * thread, then updates mData and leaves edit mode through the fragment's Handler.
 */
package com.torralia.viewer.cameralist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.CloudMainActivity;
import com.torralia.viewer.cloud.CloudNeedUpgradeActivity;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoProvider;
import com.torralia.viewer.utils.AsyncImageViewLoader;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.video.GifPagerActivity;

import java.io.File;
import java.util.ArrayList;

public class PushListFragment extends BaseMainFragment implements AdapterView.OnItemClickListener {
    private View            mEditBtnZone;
    private TextView        mEditText;
    private TextView        mSelectTxt;
    private TextView        mTitleText;
    private PullToRefreshListView mCameraListView;
    /**
     * Current rows, highest id first; LoadDataTask replaces the whole list, and a delete shrinks
     * it in place.
     */
    private ArrayList<pushData> mData = new ArrayList<pushData>();
    private LoadDataTask          mLoadTask;
    public static final int MSG_HAVEMSG = 1000;
    private static final String TAG = PushListFragment.class.getSimpleName();
    private FrameLayout progressbar;
    private PushListAdapter mPushAdapter;
    private Uri uri = CameraInfoProvider.CONTENT_URI_PUSH;
    private TextView mShowSelectNum;
    private View mDelete;
    /**
     * Items picked in edit mode. They are the same objects held in mData, and pushData keeps
     * Object's equals, so contains and removeAll match by reference.
     */
    private ArrayList<pushData> mSelected = new ArrayList<pushData>();
    private boolean mIsMultiChoice = false;
    /**
     * True from a load task's onPreExecute until its onPostExecute; onShowFragment checks it so it
     * does not start a second load.
     */
    private boolean mIsLoad = false;
    private ImageView       mBackIcon;
    private View mBackZone;
    private FrameLayout mEmptyMsg;
    private String mCid;
    private View mEditZone;
    private ProgressDialog mWaitingDialog;
    /**
     * Set while a delete thread runs, so a second confirm tap does nothing until that thread
     * finishes.
     */
    boolean mDeling = false;
    /**
     * Static copy of mDeling that can be read without a fragment instance.
     */
    public static boolean sDelettingPush = false;
    /**
     * Bound to the thread that builds the fragment, so the delete thread posts its list and dialog
     * updates back through it.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {
        // The camera id must be a numeric string, because the cloud check below parses it with
        // Long.parseLong, which throws NumberFormatException otherwise.
        mCid = getArguments().getString("cid");
        progressbar = (FrameLayout) v.findViewById(R.id.progressbar_zone);
        mCameraListView = (PullToRefreshListView) v.findViewById(R.id.pushlist);
        mCameraListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reload is ignored in edit mode, because a reload clears the
                // selection.
                if (!mIsMultiChoice) {
                    getDataFromDb();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mPushAdapter = new PushListAdapter(getActivity());
        mCameraListView.setOnItemClickListener(this);
        mCameraListView.setAdapter(mPushAdapter);
        // Pulling is disabled right after the listener is registered; loads come from
        // onActivityCreated and onShowFragment instead.
        mCameraListView.setPullToRefreshEnabled(false);

        mEditBtnZone = v.findViewById(R.id.opt_linlayout);
        mEditBtnZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between view and edit mode, and showEditState then redraws the
                // header, edit bar and rows for the new mode.
                mIsMultiChoice = !mIsMultiChoice;
                showEditState();
            }
        });
        mEditZone = v.findViewById(R.id.edit_zone);
        mShowSelectNum = (TextView) v.findViewById(R.id.txt_item_num);
        mDelete = v.findViewById(R.id.del);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing; otherwise deletion waits for the
                // user to confirm in the dialog.
                if (mSelected.size() > 0) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.delete_title)
                            .setMessage(R.string.confirm_delete_files)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delData();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            }
        });

        mEditText = (TextView) v.findViewById(R.id.opt);
        mEditText.setText(R.string.edit);
        mBackZone = v.findViewById(R.id.back_linlayout);
        mBackZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the back zone works as a select-all toggle: with 5 rows and 2
                // selected it selects all 5, and with 5 of 5 selected it clears them. Outside edit
                // mode it closes the activity.
                if (mIsMultiChoice) {
                    if (mSelected.size() != mData.size()) {
                        mSelected.clear();
                        mSelected.addAll(mData);
                    } else {
                        mSelected.clear();
                    }
                    mPushAdapter.notifyDataSetChanged();
                    updateShowNum();
                } else {
                    getActivity().finish();
                }
            }
        });
        mBackIcon = (ImageView) v.findViewById(R.id.edit_from_back_icon);
        mBackIcon.setVisibility(View.VISIBLE);
        mSelectTxt = (TextView) v.findViewById(R.id.edit_from_back);
        mTitleText = (TextView) v.findViewById(R.id.title);
        mTitleText.setText(R.string.message);
        mEmptyMsg = (FrameLayout) v.findViewById(R.id.empty_msg);

        //cloud
        CameraInfo info = MyViewerHelper.getInstance(null).getCameraInfo(Long.parseLong(mCid));
        // The cloud tips banner appears when the camera record is missing, has no charge info, or
        // is not marked as charged.
        if (info == null || info.getChargeInfo() == null || !info.getChargeInfo().isCharged()) {
            View tips_zone = v.findViewById(R.id.tips_zone);
            tips_zone.setVisibility(View.VISIBLE);
            tips_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curVersion = MyViewerHelper.getInstance(null).getVersionNumberYGT(Long.parseLong(mCid));
                    // A version number below 170927 leads to the upgrade screen instead of the
                    // cloud screen; both screens receive the camera id.
                    if (curVersion < 170927) {
                        Intent i = new Intent(getActivity(), CloudNeedUpgradeActivity.class);
                        i.putExtra("cid", mCid);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), CloudMainActivity.class);
                        i.putExtra("cid", mCid);
                        startActivity(i);
                    }
                }
            });
        }

    }

    /**
     * Deletes every selected message: the database row by its id, and the matching GIF file, whose
     * path is rebuilt from cid and createtime. The selection is copied first, so the worker loop
     * walks a fixed list while the UI thread may still change mSelected.
     */
    private void delData() {
        if(!mDeling) {
            sDelettingPush = true;
            mDeling = true;
            showWaitDlg();
            final ArrayList<pushData> toDelete = new ArrayList<pushData>(mSelected);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (toDelete.size() > 0) {
                        ContentResolver cr = getActivity().getContentResolver();
                        for (int i = 0; i < toDelete.size(); i++) {
                            // Rows are deleted one at a time by id, and the returned count is only
                            // logged.
                            int num = cr.delete(uri, "id = ?", new String[]{toDelete.get(i).id});
                            Log.i(TAG, "db delete:" + num);
                            String path = FileUtils.getGifPath(getActivity(), toDelete.get(i).cid, toDelete.get(i).createtime);
                            File mFile = new File(path);
                            // Only a regular file is deleted; a missing GIF is skipped without
                            // error.
                            if (mFile != null && mFile.isFile()) {
                                mFile.delete();
                            }
                        }
                    }
                    // List changes happen on the main thread through mHandler because mData backs
                    // the adapter. removeAll matches by reference, which works because the copied
                    // items are the same objects held in mData.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mData.removeAll(toDelete);
                            mSelected.clear();
                            mDeling = false;
                            sDelettingPush = false;
                            dismissWaitDlg();
                            mPushAdapter.notifyDataSetChanged();

                            // Leaving edit mode also rechecks the empty message, so deleting the
                            // last row brings it back.
                            exitEditMode();
                        }
                    });
                }
            }.start();
        }

    }
    /**
     * Does nothing when the dialog was never built or is not showing.
     */
    public void dismissWaitDlg() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
    public void showWaitDlg() {
        // The dialog is built once and reused; the user cannot cancel it, so it closes only
        // through dismissWaitDlg.
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(getActivity());
            mWaitingDialog.setMessage(getString(R.string.waiting));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    /**
     * Applies mIsMultiChoice to the header, edit bar and rows, and leaving edit mode drops the
     * selection. In both modes the empty message is shown exactly when mData is empty.
     */
    private void showEditState() {
        if (mIsMultiChoice) {
            mEditText.setText(R.string.cancel);
            mEditZone.setVisibility(View.VISIBLE);
            updateShowNum();
        } else {
            mEditText.setText(R.string.edit);
            mSelected.clear();
            mEditZone.setVisibility(View.GONE);
            mSelectTxt.setText(R.string.back_nav_item);
            mBackIcon.setVisibility(View.VISIBLE);
        }
        if(mData != null && mData.size() > 0){
            mEmptyMsg.setVisibility(View.GONE);
        } else {
            mEmptyMsg.setVisibility(View.VISIBLE);
        }
        mPushAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the thread that created the fragment; LoadDataTask sends MSG_HAVEMSG through it to
     * hide the empty message once rows arrive.
     */
    private Handler mMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HAVEMSG: {
                    mEmptyMsg.setVisibility(View.GONE);
                    break;
                }
            }
        }

    };

    /**
     * Refreshes the selected count and, in edit mode, the toggle label. The label reads select all
     * when the list is empty or not every row is selected. It reads unselect all only when every
     * row of a nonempty list is selected, for example 3 of 3.
     */
    private void updateShowNum() {
        mShowSelectNum.setText(getString(R.string.show_seclect_num, mSelected.size()));
        if (mIsMultiChoice) {
            mBackIcon.setVisibility(View.INVISIBLE);
            if ((mSelected.size() != mData.size() && mData.size() > 0) || mData.size() == 0) {
                mSelectTxt.setText(R.string.select_all);
            } else {
                mSelectTxt.setText(R.string.unselect_all);
            }
        }
    }
    private void getDataFromDb(){
        // A pending or running load is cancelled with interruption before the new one starts. A
        // cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest query
        // replaces mData.
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.setCancel(true);
        }

        mLoadTask = new LoadDataTask();
        // Runs on the parallel executor rather than AsyncTask's default serial one.
        AsyncTaskCompat.executeParallel(mLoadTask);
    }

    /**
     * Reads every push row whose servercid equals mCid, highest id first, into new pushData
     * objects. It is called from doInBackground, so it runs off the main thread. A missing column
     * makes getColumnIndexOrThrow throw, and the cursor is closed in finally either way. No
     * matching rows gives an empty list.
     */
    public ArrayList<pushData> queryData(){
        Cursor c = null;
        ArrayList<pushData> tmpData = new ArrayList<pushData>();
        try {
            c = getActivity().getContentResolver().query(uri, null, "servercid = ? ",
                    new String[] {mCid}, "id DESC");
            if(c != null && c.moveToFirst()){
                for(;;) {
                    String id = c.getString(c.getColumnIndexOrThrow("id"));
                    String type = c.getString(c.getColumnIndexOrThrow("type"));
                    String alter = c.getString(c.getColumnIndexOrThrow("alert"));
                    String cid = c.getString(c.getColumnIndexOrThrow("servercid"));
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    String createtime = c.getString(c.getColumnIndexOrThrow("createtime"));
                    int haveGif = c.getInt(c.getColumnIndexOrThrow("havegif"));
                    pushData data = new pushData();
                    data.id = id;
                    data.type = type;
                    data.alert = alter;
                    data.cid = cid;
                    data.name = name;
                    data.createtime = createtime;
                    // Only a stored 1 counts as having a GIF; any other value gives false.
                    data.haveGif = (haveGif == 1);

                    tmpData.add(data);
                    Log.i(TAG, "get:" + type);
                    if(!c.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            if (c != null){
                c.close();
            }
        }
        return tmpData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pushl_layout, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the host activity exists, because the query and the adapter
        // both go through getActivity().
        getDataFromDb();
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a press outside edit mode closes the activity.
        if (mIsMultiChoice) {
            exitEditMode();
        } else {
            getActivity().finish();
        }
    }

    private void exitEditMode() {
        mSelected.clear();
        mIsMultiChoice = false;
        showEditState();
    }

    /**
     * Reads the fragment's mData, mSelected and mIsMultiChoice directly, so any change to them
     * needs notifyDataSetChanged before the rows show it.
     */
    public class PushListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private WidgetAsyncPreviewLoader mPreviewLoader = new WidgetAsyncPreviewLoader();

        public PushListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the message's database id.
            return position;
        }

        /**
         * Decodes a GIF file path into a small Drawable. It returns null when the path is null,
         * when decoding gives no bitmap, or when decoding throws.
         */
        class WidgetAsyncPreviewLoader extends AsyncImageViewLoader<String> {
            @Override
            protected Drawable loadDrawable(String uri, int width, int height) {
                Drawable d = null;
                if (uri != null) {
                    try {
                        BitmapFactory.Options ops = new BitmapFactory.Options();
                        ops.inJustDecodeBounds = false;
                        // Heavy subsampling keeps list thumbnails small in memory.
                        ops.inSampleSize = 15;
                        Bitmap bm = BitmapFactory.decodeFile(uri, ops);
                        if (null != bm) {
                            d = new BitmapDrawable(getResources(), bm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return d;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            // Views are recycled: a row view is inflated only when none is passed in, and the
            // holder stored in the tag avoids repeated findViewById calls.
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.push_item_view, null);
                holder = new ViewHolder();
                holder.data_txt = (TextView) view.findViewById(R.id.data_txt);
                holder.type_txt = (TextView) view.findViewById(R.id.type_txt);
                holder.time_txt = (TextView) view.findViewById(R.id.time_txt);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                holder.checkbox_zone = view.findViewById(R.id.checkbox_zone);
                holder.push_image = (ImageView)view.findViewById(R.id.push_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            String mPushType = mData.get(position).type;
            Log.d("ZXH", "####### mPushType = "+mPushType);
            // Unknown or null types fall back to the motion detection label; calling equals on the
            // constant keeps a null type from throwing.
            int typeRes = R.string.type_motion_detection;
            if (Constants.TYPE_MOTION_DOOR.equals(mPushType)) {
                typeRes = R.string.type_motion_door;
            } else if (Constants.TYPE_MOTION_SMOKE.equals(mPushType)) {
                typeRes = R.string.type_motion_smoke;
            } else if (Constants.TYPE_MOTION_GAS.equals(mPushType)) {
                typeRes = R.string.type_motion_gas;
            } else if (Constants.TYPE_MOTION_PIR.equals(mPushType)) {
                typeRes = R.string.type_motion_pir;
            } else if (Constants.TYPE_MOTION_IMMERSION.equals(mPushType)) {
                typeRes = R.string.type_motion_immersion;
            } else if (Constants.TYPE_MOTION_EMERGENCY.equals(mPushType)) {
                typeRes = R.string.type_motion_emergency;
            }

            holder.type_txt.setText(typeRes);
            holder.data_txt.setText(mData.get(position).name);
            holder.time_txt.setText(mData.get(position).createtime);
            if(mData.get(position).haveGif){
                holder.push_image.setVisibility(View.VISIBLE);
                String path = FileUtils.getGifPath(getActivity(), mData.get(position).cid, mData.get(position).createtime);
                // The path is passed to the async loader as both key and source, together with a
                // default drawable resource and zero width and height.
                mPreviewLoader.loadDrawable(path, path, holder.push_image, R.drawable.main_album, 0, 0);
            } else {
                holder.push_image.setVisibility(View.GONE);
            }
            if (mIsMultiChoice) {
                holder.checkbox_zone.setVisibility(View.VISIBLE);
                if (mSelected.contains(mData.get(position))) {
                    holder.checkbox.setImageResource(R.drawable.check_select2);
                } else {
                    holder.checkbox.setImageResource(R.drawable.check_unselect);
                }
            } else {
                holder.checkbox_zone.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind, so a recycled view toggles the row at its
            // current position. It also updates the checkbox image directly, without redrawing the
            // whole list.
            holder.checkbox_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsMultiChoice) {
                        if (mSelected.contains(mData.get(position))) {
                            mSelected.remove(mData.get(position));
                            holder.checkbox.setImageResource(R.drawable.check_unselect);
                        } else {
                            mSelected.add(mData.get(position));
                            holder.checkbox.setImageResource(R.drawable.check_select2);
                        }
                        updateShowNum();
                    }
                }
            });
            return view;
        }


    }

    /**
     * Loads when the fragment is shown, unless a load is already running.
     */
    public void onShowFragment(){
        if(!mIsLoad) {
            getDataFromDb();
        }
    }
    /**
     * Holds a row's child views in the row's tag so a recycled row needs no lookups.
     */
    public static class ViewHolder{
        public TextView data_txt;
        public TextView type_txt;
        public TextView time_txt;
        public ImageView checkbox;
        public ImageView push_image;
        public View checkbox_zone;
    }

    /**
     * One push message row. It keeps Object's equals, so list lookups compare references.
     */
    public static class pushData{
        public String alert;
        public String cid;
        public String createtime;
        public String id;
        public String name;
        public String type;
        public boolean haveGif;
    }

    /**
     * Queries the database off the main thread; mLoadTask refers to the current task and is
     * cleared when that task finishes.
     */
    class LoadDataTask extends AsyncTask<Void, Void, ArrayList<pushData>> {
        private boolean isCancel = false;

        /**
         * Marks the task and cancels it with interruption unless it is already cancelled or
         * finished; passing false does nothing.
         */
        public void setCancel(boolean cancel) {
            if (!isCancelled()) {
                if (cancel) {
                    isCancel = true;
                    if (this != null && getStatus() != AsyncTask.Status.FINISHED) {
                        cancel(true);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(ArrayList<pushData> data) {
            super.onPostExecute(data);
            // mIsLoad is cleared first, so onShowFragment can start another load from here on.
            mIsLoad = false;
            progressbar.setVisibility(View.GONE);
            if (mCameraListView != null) {
                mCameraListView.onRefreshComplete();
            }
            if (isCancelled()) {
                mLoadTask = null;
                return;
            } else {
                // An empty result leaves mData and the empty message as they were; only a nonempty
                // list replaces mData and hides the message.
                if(data!= null && data.size()>0){
                    Message msg = new Message();
                    msg.what = MSG_HAVEMSG;
                    mMsgHandler.sendMessage(msg);
                    mData = data;
                    mPushAdapter.notifyDataSetChanged();
                }
                mLoadTask = null;
            }

        }

        @Override
        protected ArrayList<pushData> doInBackground(Void... voids) {
            ArrayList<pushData> wifiList = queryData();
            return wifiList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsLoad = true;
            // A reload clears the selection, because the new list holds new objects that old
            // selections could never match.
            mSelected.clear();
            progressbar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //正常点击界面跳转到弹出的大图
        int i = position - 1;
        // The position is lowered by one before mData is indexed. A row opens the GIF viewer only
        // when it has a GIF and that file exists on disk.
        if(mData != null && mData.size() > i && mData.get(i).haveGif) {
            String path = FileUtils.getGifPath(getActivity(), mData.get(i).cid, mData.get(i).createtime);
            File mFile = new File(path);
            if(mFile.isFile()){
                Intent intent = new Intent();
                intent.putExtra("gif_path", path);
                intent.setClass(getActivity(), GifPagerActivity.class);
                startActivity(intent);
            }
        }
    }
}
