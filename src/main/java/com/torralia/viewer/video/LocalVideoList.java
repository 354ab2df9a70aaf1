/*
 * Builds an album screen from the files in one folder on external storage. onCreate scans the
 * folder chosen by the "type" extra and turns each matching file into a FileData with its day,
 * time and camera name. It then sorts the list and marks the first row of each day. FileAdapter
 * renders mData into rows, and a tap hands the whole list and the tapped position to
 * PhotoPagerActivity. mData is filled once in onCreate and only read afterwards, so the day marks
 * are set before the list is shown.
 */
package com.torralia.viewer.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torralia.viewer.R;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The album of one kind of file, newest first: extra "type" 1 lists the recorded videos
 * (mgis/recordVideo, .mp4), 2 the captured pictures (mgis/capture, .jpg). A row opens
 * PhotoPagerActivity on the list.
 */
public class LocalVideoList extends Activity {

    /**
     * The adapter, the day-header flags and the pager intent all read this one list, so its order
     * after sorting is both the order shown and the order paged.
     */
    private ArrayList<LocalVideoListFragment.FileData> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album);
        // The default of 1 means a missing extra lists videos; any other value, such as 2 or 5,
        // lists pictures.
        boolean video = getIntent().getIntExtra("type", 1) == 1;
        // listFiles returns null when the path is not a readable directory, hence the check below;
        // an empty folder simply leaves an empty screen.
        File[] list = FileUtils.mkdirsOnSDCard(video ? "mgis/recordVideo" : "mgis/capture").listFiles();
        if (list != null) {
            for (File one : list) {
                String name = one.getName();
                // Skips directories and files with other extensions; the test is case sensitive,
                // so "CLIP.MP4" is left out.
                if (!one.isFile() || !name.endsWith(video ? ".mp4" : ".jpg")) {
                    continue;
                }
                LocalVideoListFragment.FileData data = new LocalVideoListFragment.FileData();
                data.mType = video ? LocalVideoListFragment.VIDEO_MP4 : LocalVideoListFragment.PIC_JPG;
                data.mFullPath = one.getAbsolutePath();
                data.mTimeAndSuffix = name;
                // Cuts at the last dot only, so a name such as "a.b.mp4" gives "a.b".
                data.mTime = name.substring(0, name.lastIndexOf("."));
                // Names are yyyyMMddHHmmss, shown as "yyyy.MM.dd" and "HH:mm" as in the album tab.
                if (data.mTime.length() == 14) {
                    // Takes characters 0-3, 4-5 and 6-7 for the day and 8-9, 10-11 for the time;
                    // names of any other length leave both fields as FileData sets them.
                    data.mYearMonthDay = data.mTime.substring(0, 4) + "." + data.mTime.substring(4, 6) + "." + data.mTime.substring(6, 8);
                    data.mHourMin = data.mTime.substring(8, 10) + ":" + data.mTime.substring(10, 12);
                }
                // One lookup per file, matching the stored camera name by full path.
                data.mCameraName = AlbumDbHelper.queryNameFromPath(this, data.mFullPath);
                mData.add(data);
            }
        }
        // Must run before the header pass, since mIsFirst compares each file with the one just
        // before it.
        Collections.sort(mData, new sorTime());
        // The first file of each day carries the day header.
        String lastDay = "";
        for (LocalVideoListFragment.FileData data : mData) {
            // Starting from an empty string gives the first row a header; for days A, A, B the
            // flags come out true, false, true.
            data.mIsFirst = !TextUtils.equals(lastDay, data.mYearMonthDay);
            lastDay = data.mYearMonthDay;
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new FileAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalVideoList.this, PhotoPagerActivity.class);
                // The whole sorted list travels in the intent, so position indexes the same order
                // on the other side.
                intent.putParcelableArrayListExtra("list_key", mData);
                // Key spelled "cur_postion"; PhotoPagerActivity reads the same spelling.
                intent.putExtra("cur_postion", position);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    /**
     * Positions map one to one onto mData indices, and the item id is just the position.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.local_video_list_item, parent, false);
                // Hidden once when a row is inflated; recycled rows keep it hidden because nothing
                // shows it again.
                view.findViewById(R.id.checkbox_zone).setVisibility(View.GONE);
            }
            LocalVideoListFragment.FileData data = mData.get(position);
            // Set on every call, not only on inflation, because a recycled row may have carried
            // another day's header.
            view.findViewById(R.id.title_zone).setVisibility(data.mIsFirst ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.y_m_d_txt)).setText(data.mYearMonthDay);
            ((TextView) view.findViewById(R.id.h_min_txt)).setText(data.mHourMin);
            ((TextView) view.findViewById(R.id.cameraName)).setText(data.mCameraName);
            ((ImageView) view.findViewById(R.id.type_icon)).setImageResource(
                    data.mType == LocalVideoListFragment.VIDEO_MP4 ? R.drawable.type_video : R.drawable.type_pic);
            // Glide takes a frame from a video file and scales a picture down.
            Glide.with(LocalVideoList.this).load(new File(data.mFullPath)).placeholder(R.drawable.empty_bg)
                    .into((ImageView) view.findViewById(R.id.thum));
            return view;
        }
    }
}
