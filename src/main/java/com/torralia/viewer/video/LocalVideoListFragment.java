/*
 * Lists the recorded .mp4 videos and captured .jpg pictures from two storage folders as one album
 * grouped under day headers, and lets the user open, multi-select and delete them. A LoadDataTask
 * runs queryData off the main thread; queryData scans both folders, builds FileData entries, sorts
 * them with sorTime and flags the first entry of each day. onPostExecute then swaps the result
 * into mData and refreshes PushListAdapter, which draws rows, loads thumbnails asynchronously and
 * hands the full list to PhotoPagerActivity on a tap. Edit mode is driven by mIsMultiChoice, with
 * chosen entries held in mSelected. delData removes those entries' files and AlbumDbHelper
 * records, hands day headers on and leaves edit mode.
 */
package com.torralia.viewer.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.BaseMainFragment;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.db.CameraInfoProvider;
import com.torralia.viewer.utils.AsyncImageViewLoader;
import com.torralia.viewer.utils.BitmapUtils;
import com.torralia.viewer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Must be attached to a MainActivity, because back handling and edit mode cast getActivity() to it
 * to show the exit dialog and to hide or show the bottom bar.
 */
public class LocalVideoListFragment extends BaseMainFragment {
    private static final String TAG = LocalVideoListFragment.class.getSimpleName();
    /**
     * Values of FileData.mType; any value other than VIDEO_MP4 is drawn and thumbnailed as a
     * picture.
     */
    public static final int VIDEO_MP4 = 1;
    public static final int PIC_JPG = 0;
    /**
     * Message code sent from onPostExecute when a load returned at least one entry; mHandler hides
     * the empty placeholder when it receives it.
     */
    public static final int MSG_HAVEDATA = 1000;

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups in getView.
     */
    public static class ViewHolder {
        public View title_zone;
        public ImageView checkbox;
        public TextView y_m_d_txt;
        public TextView h_min_txt;
        public ImageView type_icon;
        public ImageView thum;
        public View checkbox_zone;
        public TextView cameraName;
        public View type_bg;
    }

    /**
     * One album entry, built by queryData from a file path. It is Parcelable so the whole list can
     * travel to PhotoPagerActivity in an Intent extra. It does not override equals, so the list
     * calls contains, indexOf, remove and removeAll match entries by identity, not by path.
     */
    public static class FileData implements Parcelable {


        /**
         * True for the entry that shows the date header of its day; set by queryData and handed on
         * by delData.
         */
        public boolean mIsFirst = false;

        public int mType;

        /**
         * File name without its extension; the date fields are parsed from it only when it is
         * exactly 14 characters long.
         */
        public String mTime;

        /**
         * File name with its extension, used as the thumbnail loader key.
         */
        public String mTimeAndSuffix;

        /**
         * Header date text; stays null for a video whose name is not 14 characters long.
         */
        public String mYearMonthDay;

        public String mHourMin;

        public String mFullPath;

        public String mCameraName;

        public FileData() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other scrambles fields on the receiving side. The boolean travels as one byte,
         * nonzero meaning true.
         */
        protected FileData(Parcel in) {
            mIsFirst = in.readByte() != 0;
            mType = in.readInt();
            mTime = in.readString();
            mTimeAndSuffix = in.readString();
            mYearMonthDay = in.readString();
            mHourMin = in.readString();
            mFullPath = in.readString();
            mCameraName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(mIsFirst ? (byte) 1 : (byte) 0);
            dest.writeInt(mType);
            dest.writeString(mTime);
            dest.writeString(mTimeAndSuffix);
            dest.writeString(mYearMonthDay);
            dest.writeString(mHourMin);
            dest.writeString(mFullPath);
            dest.writeString(mCameraName);
        }

        /**
         * Required by the Parcelable contract to rebuild entries and arrays on the receiving side.
         */
        public static final Creator<FileData> CREATOR = new Creator<FileData>() {
            @Override
            public FileData createFromParcel(Parcel source) {
                return new FileData(source);
            }

            @Override
            public FileData[] newArray(int size) {
                return new FileData[size];
            }
        };
    }

    private PullToRefreshListView mCameraListView;
    private PushListAdapter mPushAdapter;
    /**
     * Entries shown by the adapter; each finished load replaces the whole list rather than filling
     * it in place.
     */
    private ArrayList<FileData> mData = new ArrayList<LocalVideoListFragment.FileData>();
    /**
     * Entries picked in edit mode; because matching is by identity, they only count while they are
     * the same objects held in mData.
     */
    private ArrayList<FileData> mSelected;
    private Uri uri = CameraInfoProvider.CONTENT_URI_PUSH;
    private View mEditBtnZone;
    private TextView mEditText;
    private View mEditZone;
    private TextView mShowSelectNum;
    private View mDelete;
    private TextView mTitleText;
    private File mPicPath;
    private File mVideoPath;
    private View mBackZone;
    /**
     * Edit mode flag, read by the adapter, the row listeners, the select-all toggle and the
     * refresh listener.
     */
    private boolean mIsMultiChoice = false;
    /**
     * True from onPreExecute until onPostExecute of a load; onShowFragment starts no new load
     * while it is set.
     */
    private boolean mIsLoad = false;
    private TextView mSelectTxt;
    private FrameLayout mEmptyRec;
    private ImageView mEmptyRecImg;
    private FrameLayout progressbar;
    /**
     * Created while the fragment is constructed, so messages are handled on that thread's looper;
     * its only job is hiding the empty placeholder.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HAVEDATA:
                    mEmptyRec.setVisibility(View.GONE);
                    break;
            }
        }

    };
    /**
     * Most recent load; set to null when it finishes so getDataFromDb knows there is nothing to
     * cancel.
     */
    private LoadDataTask mLoadTask;


    /**
     * mSelected exists from construction on, before any view, click or load can touch it.
     */
    public LocalVideoListFragment() {
        super();
        mSelected = new ArrayList<LocalVideoListFragment.FileData>();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_video_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onViewCreated, so initView has already found the progress bar and list that the
     * load task's callbacks use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDataFromDb();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Finds and wires every view. Pull-to-refresh starts disabled, and even when pulled, a reload
     * is skipped in edit mode so the selection is not wiped by onPreExecute.
     */
    private void initView(View view) {
        progressbar = (FrameLayout) view.findViewById(R.id.progressbar_zone);
        mCameraListView = (PullToRefreshListView) view.findViewById(R.id.pushlist);
        mCameraListView.setPullToRefreshEnabled(false);
        mCameraListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!mIsMultiChoice) {
                    getDataFromDb();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mPushAdapter = new PushListAdapter(getActivity());
        mCameraListView.setAdapter(mPushAdapter);

        // The edit button toggles edit mode; showEditState then updates the header bar, the bottom
        // bar and the rows.
        mEditBtnZone = view.findViewById(R.id.opt_linlayout);
        mEditBtnZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMultiChoice = !mIsMultiChoice;
                showEditState();
            }
        });
        mEditZone = view.findViewById(R.id.edit_zone);
        mShowSelectNum = (TextView) view.findViewById(R.id.txt_item_num);
        mDelete = view.findViewById(R.id.del);
        // Delete asks for confirmation only when something is selected; with an empty selection
        // the tap does nothing.
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelected.size() > 0) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.delete_title)
                            .setMessage(R.string.confirm_delete_files)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    delData();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });

        mEditText = (TextView) view.findViewById(R.id.opt);
        mEditText.setText(R.string.edit);
        mBackZone = view.findViewById(R.id.back_linlayout);
        mBackZone.setVisibility(View.GONE);
        mSelectTxt = (TextView) view.findViewById(R.id.edit_from_back);
        // In edit mode the back zone is the select-all toggle. Example: with 3 entries and 1
        // selected it selects all 3; pressed again with 3 of 3 selected it clears the selection.
        mBackZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.size() != mData.size()) {
                    mSelected.clear();
                    mSelected.addAll(mData);
                } else {
                    mSelected.clear();
                }
                mPushAdapter.notifyDataSetChanged();
                updateShowNum();
            }
        });

        mTitleText = (TextView) view.findViewById(R.id.title);
        mTitleText.setText(R.string.album);

        mEmptyRec = (FrameLayout) view.findViewById(R.id.empty_rec);
        mEmptyRecImg = (ImageView) view.findViewById(R.id.empty_rec_img);

    }

    /**
     * Back leaves edit mode first; only outside edit mode does it ask MainActivity for its exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (mIsMultiChoice) {
            exitEditMode();
        } else {
            ((MainActivity) getActivity()).showExitDlg();
        }
    }

    /**
     * Clears the selection before showEditState redraws, so no row keeps a check mark.
     */
    private void exitEditMode() {
        mSelected.clear();
        mIsMultiChoice = false;
        showEditState();
    }

    /**
     * Called when the fragment is shown; it reloads each time unless a load is already running.
     */
    public void onShowFragment() {
        if (!mIsLoad) {
            getDataFromDb();
        }
    }

    /**
     * Removes each selected entry from disk, from AlbumDbHelper and from mData, handing day
     * headers on where needed, then leaves edit mode.
     */
    private void delData() {

        if (mSelected.size() > 0) {

            getActivity().getContentResolver();
            for (int i = 0; i < mSelected.size(); i++) {
                FileData tmpData = mSelected.get(i);
                File delFile = new File(tmpData.mFullPath);
                // Only existing regular files get the header handoff and the record and file
                // removal; entries whose files are already gone are still dropped from mData by
                // removeAll below.
                if (delFile.exists() && delFile.isFile()) {
                    // Deleting a day's header item hands the header to the following item that is
                    // not also selected, but only when that item is from the same day. Otherwise
                    // the day header would vanish while its other items stay in the list.
                    if (tmpData.mIsFirst) {
                        // the next item of the same day becomes the day header
                        int index = mData.indexOf(tmpData);
                        // Example: mData holds A (header), B and C from one day, with A and B
                        // selected. index is 0, next skips B and stops at 2, and C becomes the
                        // header.
                        int next = index + 1;
                        while (next < mData.size() && mSelected.contains(mData.get(next))) {
                            next++;
                        }
                        try {
                            // When no unselected item follows, get(next) throws. That is caught
                            // below, and no header is handed on.
                            FileData nextData = mData.get(next);
                            if (nextData != null && TextUtils.equals(nextData.mYearMonthDay, tmpData.mYearMonthDay)) {
                                nextData.mIsFirst = true;
                            }
                        } catch (final ArrayIndexOutOfBoundsException e) {
                        } catch (final IndexOutOfBoundsException e) {

                        }
                    }
                    // The AlbumDbHelper record is removed before the file itself; the result of
                    // File.delete is not checked.
                    AlbumDbHelper.deleteFromPath(getActivity(), tmpData.mFullPath);
                    delFile.delete();
                }
            }
        }
        // removeAll matches by identity, so exactly the selected objects leave the list, even if
        // two entries share a path.
        mData.removeAll(mSelected);
        mSelected.clear();
        mPushAdapter.notifyDataSetChanged();
        exitEditMode();
    }


    /**
     * Syncs the header bar, the edit zone and MainActivity's bottom bar with mIsMultiChoice, and
     * shows the empty placeholder whenever mData is empty. Leaving edit mode also clears the
     * selection.
     */
    private void showEditState() {
        if (mIsMultiChoice) {
            mBackZone.setVisibility(View.VISIBLE);
            mEditText.setText(R.string.cancel);
            mEditZone.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).hideMainBottom();
            updateShowNum();

        } else {
            mBackZone.setVisibility(View.GONE);
            mEditText.setText(R.string.edit);
            mSelected.clear();
            mEditZone.setVisibility(View.GONE);
            ((MainActivity) getActivity()).showMainBottom();
        }
        if (mData != null && mData.size() > 0) {
            mEmptyRec.setVisibility(View.GONE);
        } else {
            mEmptyRec.setVisibility(View.VISIBLE);
        }
        mPushAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selected count and, in edit mode, labels the select-all toggle. The label reads
     * unselect-all only when every entry of a nonempty list is selected; with an empty list it
     * stays select-all, even though 0 of 0 are selected.
     */
    private void updateShowNum() {
        mShowSelectNum.setText(getString(R.string.show_seclect_num, "" + mSelected.size()));

        if (mIsMultiChoice) {
            // Parsed as (not all selected and list nonempty) or (list empty), because && binds
            // tighter than ||.
            if (mSelected.size() != mData.size() && mData.size() > 0 || mData.size() == 0) {
                mSelectTxt.setText(R.string.select_all);
            } else {
                mSelectTxt.setText(R.string.unselect_all);
            }
        }
    }

    /**
     * Renders mData row by row. It reads the fragment's mData, mSelected and mIsMultiChoice
     * directly, so any change to them needs notifyDataSetChanged to show.
     */
    public class PushListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        WidgetAsyncPreviewLoader mPreviewLoader;

        class WidgetAsyncPreviewLoader extends AsyncImageViewLoader<FileData> {

            /**
             * Builds a thumbnail from the file: a frame from BitmapUtils.getVideoImage for videos,
             * BitmapUtils.CreateThumbnal460 otherwise. Any exception is logged and, like a null
             * bitmap, yields a null drawable; x and y are not used.
             */
            @Override
            protected Drawable loadDrawable(FileData path, int x, int y) {
                Drawable tmp = null;

                try {
                    Log.w("AsyncImageViewLoader", "loadDrawable:" + path.mTimeAndSuffix);
                    Bitmap bmp = null;
                    if (path.mType == VIDEO_MP4) {
                        bmp = BitmapUtils.getVideoImage(path.mFullPath);
                    } else {
                        bmp = BitmapUtils.CreateThumbnal460(path.mFullPath);
                    }
                    if (bmp != null) {
                        tmp = new BitmapDrawable(LocalVideoListFragment.this.getResources(), bmp);
                    }
                } catch (Exception e) {
                    Log.e("AsyncImageViewLoader", "loadDrawable error:" + e);
                    e.printStackTrace();
                }
                return tmp;
            }
        }

        public PushListAdapter(Context context) {
            mPreviewLoader = new WidgetAsyncPreviewLoader();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null mData counts as zero rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.local_video_list_item, null);
                holder = new ViewHolder();
                holder.title_zone = view.findViewById(R.id.title_zone);
                holder.type_bg = view.findViewById(R.id.type_bg);
                holder.y_m_d_txt = (TextView) view.findViewById(R.id.y_m_d_txt);
                holder.h_min_txt = (TextView) view.findViewById(R.id.h_min_txt);
                holder.thum = (ImageView) view.findViewById(R.id.thum);
                holder.type_icon = (ImageView) view.findViewById(R.id.type_icon);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                holder.checkbox_zone = view.findViewById(R.id.checkbox_zone);
                holder.cameraName = (TextView) view.findViewById(R.id.cameraName);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FileData itemData = mData.get(position);

            holder.y_m_d_txt.setText(itemData.mYearMonthDay);
            holder.h_min_txt.setText(itemData.mHourMin);

            // Set on every bind, because a recycled row keeps the header state of the entry it
            // showed before.
            if (itemData.mIsFirst) {
                holder.title_zone.setVisibility(View.VISIBLE);
            } else {
                holder.title_zone.setVisibility(View.GONE);
            }

            if (itemData.mType == VIDEO_MP4) {
                holder.type_icon.setImageResource(R.drawable.type_video);
                holder.type_bg.setBackgroundColor(getResources().getColor(R.color.video_bg));
            } else {
                holder.type_icon.setImageResource(R.drawable.type_pic);
                holder.type_bg.setBackgroundColor(getResources().getColor(R.color.pic_bg));

            }

            if (mIsMultiChoice) {
                holder.checkbox_zone.setVisibility(View.VISIBLE);
                if (mSelected.contains(itemData)) {
                    holder.checkbox.setImageResource(R.drawable.check_select);
                } else {
                    holder.checkbox.setImageResource(R.drawable.check_unselect);
                }
            } else {
                holder.checkbox_zone.setVisibility(View.GONE);
            }

            final ViewHolder tmp = holder;
            // A new listener is set on each bind so it captures this row's entry; it toggles the
            // selection and updates only this row's check mark instead of refreshing the whole
            // list.
            holder.checkbox_zone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIsMultiChoice) {
                        if (mSelected.contains(itemData)) {
                            mSelected.remove(itemData);
                            tmp.checkbox.setImageResource(R.drawable.check_unselect);
                        } else {
                            mSelected.add(itemData);
                            tmp.checkbox.setImageResource(R.drawable.check_select);
                        }
                        updateShowNum();
                    }
                }

            });


            // Keyed by file name with extension; R.drawable.empty_bg is passed as the placeholder
            // image.
            mPreviewLoader.loadDrawable(itemData.mTimeAndSuffix, itemData, holder.thum, R.drawable.empty_bg, 0, 0);

            // A tap passes the whole mData list and the tapped position, so the pager can move
            // through every entry.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("list_key", mData);
                    intent.putExtra("cur_postion", position);
                    intent.setClass(getActivity(), PhotoPagerActivity.class);
                    startActivity(intent);
                }
            });

            holder.cameraName.setText(itemData.mCameraName);
            return view;
        }
    }

    /**
     * Cancels an unfinished previous load before starting a new one, so only the newest task's
     * result reaches mData. executeParallel uses the thread pool, so a cancelled query may still
     * be scanning while the new one starts.
     */
    private void getDataFromDb() {
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.setCancel(true);
        }
        mLoadTask = new LoadDataTask();
        AsyncTaskCompat.executeParallel(mLoadTask);

    }

    /**
     * Runs on LoadDataTask's background thread. Scans the video folder for .mp4 files and the
     * capture folder for .jpg files, fills one FileData per file, sorts the list with sorTime,
     * then flags day headers. Returns an empty list when neither folder yields a match.
     */
    public ArrayList<FileData> queryData() {
        ArrayList<FileData> tmpData = new ArrayList<FileData>();

        mVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo");
        mPicPath = FileUtils.mkdirsOnSDCard("mgis/capture");
        if (mVideoPath.exists() && mVideoPath.isDirectory()) {

            File[] list = mVideoPath.listFiles();
            if (list != null && list.length > 0) {
                for (File one : list) {
                    if (one.exists() && one.isFile() && one.getAbsolutePath().endsWith(".mp4")) {
                        FileData data = new FileData();
                        data.mType = VIDEO_MP4;
                        data.mFullPath = one.getAbsolutePath();
                        // Example: for a path ending in /NAME.mp4, mTime becomes NAME and
                        // mTimeAndSuffix becomes NAME.mp4.
                        data.mTime = data.mFullPath.substring(data.mFullPath.lastIndexOf("/") + 1, data.mFullPath.lastIndexOf("."));
                        data.mTimeAndSuffix = data.mFullPath.substring(data.mFullPath.lastIndexOf("/") + 1, data.mFullPath.length());

                        // file names are yyyyMMddHHmmss
                        if (data.mTime != null && data.mTime.length() == 14) {
                            // Characters 0 to 8 become year.month.day for the header and
                            // characters 8 to 12 become hour:minute for the row. A video whose
                            // name is not 14 characters long is still listed, with null date and
                            // time text.
                            String year = data.mTime.substring(0, 4);
                            String month = data.mTime.substring(4, 6);
                            String day = data.mTime.substring(6, 8);
                            String hor = data.mTime.substring(8, 10);
                            String min = data.mTime.substring(10, 12);
                            String second = data.mTime.substring(12, 14);
                            data.mYearMonthDay = year + "." + month + "." + day;
                            data.mHourMin = hor + ":" + min;
                        }
                        data.mCameraName = AlbumDbHelper.queryNameFromPath(getActivity(), data.mFullPath);
                        tmpData.add(data);
                    }
                }
            }
        }

        if (mPicPath.exists() && mPicPath.isDirectory()) {

            File[] list = mPicPath.listFiles();
            if (list != null && list.length > 0) {
                for (File one : list) {
                    if (one.exists() && one.isFile() && one.getAbsolutePath().endsWith(".jpg")) {
                        FileData data = new FileData();
                        data.mType = PIC_JPG;
                        data.mFullPath = one.getAbsolutePath();
                        data.mTime = data.mFullPath.substring(data.mFullPath.lastIndexOf("/") + 1, data.mFullPath.lastIndexOf("."));
                        // Unlike videos, a .jpg whose name is not 14 characters long is skipped
                        // entirely.
                        if (data.mTime.length() != 14) {
                        } else {
                            data.mTimeAndSuffix = data.mFullPath.substring(data.mFullPath.lastIndexOf("/") + 1, data.mFullPath.length());

                            if (data.mTime != null && data.mTime.length() == 14) {
                                String year = data.mTime.substring(0, 4);
                                String month = data.mTime.substring(4, 6);
                                String day = data.mTime.substring(6, 8);
                                String hor = data.mTime.substring(8, 10);
                                String min = data.mTime.substring(10, 12);
                                String second = data.mTime.substring(12, 14);
                                data.mYearMonthDay = year + "." + month + "." + day;
                                data.mHourMin = hor + ":" + min;
                            }
                            data.mCameraName = AlbumDbHelper.queryNameFromPath(getActivity(), data.mFullPath);
                            tmpData.add(data);
                        }
                    }
                }
            }
        }
        if (tmpData.size() > 0) {
            Collections.sort(tmpData, new sorTime());
        }
        // mark the first item of each day so its date header is shown
        String mlastYearMonthDay = "";
        // An entry becomes a header whenever its date differs from the entry before it; the empty
        // start value makes the first entry a header. Entries with null dates compare equal to
        // each other, so a run of them shares one header.
        for (FileData data : tmpData) {
            if (TextUtils.equals(mlastYearMonthDay, data.mYearMonthDay)) {
                data.mIsFirst = false;
            } else {
                data.mIsFirst = true;
                mlastYearMonthDay = data.mYearMonthDay;
            }
            Log.i(TAG, data.mIsFirst + "---" + data.mFullPath);
        }
        return tmpData;
    }

    /**
     * Loads entries off the main thread and publishes them on it. setCancel marks the task and
     * calls cancel(true), after which AsyncTask calls onCancelled instead of onPostExecute.
     */
    class LoadDataTask extends AsyncTask<Void, Void, ArrayList<FileData>> {

        private boolean isCancel = false;

        public void setCancel(boolean flag) {
            if (isCancelled()) {
                return;
            }
            if (flag) {
                isCancel = flag;
                if (this != null && getStatus() != Status.FINISHED)
                    cancel(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<FileData> result) {
            super.onPostExecute(result);
            mIsLoad = false;
            progressbar.setVisibility(View.GONE);
            if (mCameraListView != null)
                mCameraListView.onRefreshComplete();
            if (isCancelled()) {
                mLoadTask = null;
            } else {
                // An empty result replaces mData and shows the empty placeholder.
                if (result != null) {
                    if (result.size() > 0) {
                        Message msg = new Message();
                        msg.what = MSG_HAVEDATA;
                        // Hiding the placeholder goes through mHandler, so it happens on a later
                        // pass of the message loop, after the list below is refreshed.
                        mHandler.sendMessage(msg);
                    } else {
                        mEmptyRec.setVisibility(View.VISIBLE);
                    }

                    mData = result;
                    mPushAdapter.notifyDataSetChanged();
                }
                mLoadTask = null;
            }


        }

        @Override
        protected ArrayList<FileData> doInBackground(Void... params) {
            return queryData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsLoad = true;
            mSelected.clear();
            progressbar.setVisibility(View.VISIBLE);
        }
    }

}
