package com.torralia.viewer.video;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.torralia.viewer.R;
import com.torralia.viewer.video.jsonBean.FileList;
import com.torralia.viewer.video.timelinerecord.TimeLineUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of the recordings of one type (argument "video_type": alarm or scheduled) on the SD card of
 * the camera in argument "cid", fetched from the camera page by page.
 */
public class RemoteVideolistFragment extends Fragment implements RecordFileListCallback {
    private static final int PAGE_SIZE = 20;
    // The same first day TimeLineRecordActivity asks the calendar from.
    private static final String START_TIME = "2017-01-01 0:00:00";

    /**
     * The SDK holds one record-list callback, while both tabs of VideoTabActivity load at once, so
     * one listener hands every reply to each open list and each keeps only its own request ids.
     */
    private static final List<RemoteVideolistFragment> sOpenLists = new CopyOnWriteArrayList<>();
    private static final RecordFileListCallback sCallback = new RecordFileListCallback() {
        @Override
        public void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles) {
            for (RemoteVideolistFragment list : sOpenLists) {
                list.onRecordFileList(requestID, totalCount, currentCount, recordFiles);
            }
        }
    };

    private Media media;
    private long mCid;
    private RvsRecordType mType;
    private String endTime;
    private int pageIndex = 0;
    private long requestId = -1;
    private FileList fileList = new FileList();
    private ArrayAdapter<FileList.File> mAdapter;
    private TextView mEmptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        mEmptyText = new TextView(getActivity());
        mEmptyText.setText(R.string.loading_label);
        root.addView(listView);
        root.addView(mEmptyText);
        listView.setEmptyView(mEmptyText);
        mAdapter = new ArrayAdapter<FileList.File>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FileList.File file = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(file.getCreatetime());
                ((TextView) view.findViewById(android.R.id.text2)).setText(file.getFilename());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCid = Long.parseLong(getArguments().getString("cid"));
        mType = RvsRecordType.valueOfInt(getArguments().getInt("video_type"));
        endTime = TimeLineUtil.stampToDate(System.currentTimeMillis());
        media = Viewer.getViewer().getMedia();
        sOpenLists.add(this);
        media.setRecordFilesCallback(sCallback, null);
        requestNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sOpenLists.remove(this);
    }

    private void requestNextPage() {
        pageIndex = pageIndex + 1;
        requestId = media.requestStreamerRecordFiles(mCid, 0, pageIndex, PAGE_SIZE, START_TIME, endTime, mType);
    }

    /**
     * Comes on an SDK thread. A full page asks for the next one; a short, empty or null page ends
     * the list.
     */
    @Override
    public void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles) {
        if (requestID != requestId) {
            return;
        }
        final List<FileList.File> page = new ArrayList<>();
        if (recordFiles != null) {
            for (RecordFileInfo info : recordFiles) {
                if (info != null) {
                    FileList.File file = fileList.new File();
                    file.setFilename(info.getFileName());
                    file.setCreatetime(info.getCreateTime());
                    page.add(file);
                }
            }
        }
        final boolean last = recordFiles == null || recordFiles.length < PAGE_SIZE;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addAll(page);
                if (last) {
                    mEmptyText.setText(R.string.alarm_novideo_tip);
                }
            }
        });
        if (!last) {
            requestNextPage();
        }
    }
}
