/*
 * Fetches a camera's recorded file list from the SDK page by page and shows each file's start time
 * and length; a tap plays it. onActivityCreated reads the arguments, registers this list with a
 * shared static callback and sends the first request. Each matching reply converts its
 * RecordFileInfo entries to FileList.File, appends them on the UI thread and asks for the next
 * page until a short page arrives. requestId and nextIndex carry the paging state from one request
 * to its reply. onDestroyView unregisters the list so later replies no longer reach it.
 */
package com.torralia.viewer.video;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.BaseGLVideoView;
import com.taltavik.rvs.viewer.ui.MyGLTimeLineVideoView;
import com.torralia.viewer.FisheyeVideoActivity;
import com.torralia.viewer.R;
import com.torralia.viewer.video.jsonBean.FileList;
import com.torralia.viewer.video.timelinerecord.TimeLineUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of the recordings of one type (argument "video_type": alarm or scheduled) on the SD card of
 * the camera in argument "cid", newest first with their times and lengths, fetched from the camera
 * page by page; a tap plays one.
 */
public class RemoteVideolistFragment extends Fragment implements RecordFileListCallback {
    /**
     * Also the end test: a reply with fewer entries than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    // The same first day TimeLineRecordActivity asks the calendar from.
    private static final String START_TIME = "2017-01-01 0:00:00";

    /**
     * The SDK holds one record-list callback, while both tabs of VideoTabActivity load at once, so
     * one listener hands every reply to each open list and each keeps only its own request ids.
     */
    private static final List<RemoteVideolistFragment> sOpenLists = new CopyOnWriteArrayList<>();
    /**
     * Static, so a second list registering it again leaves the same listener object in place; it
     * fans every reply out to each list in sOpenLists.
     */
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
    /** The place (from 1) in the list of the first file of the next page. */
    private int nextIndex = 1;
    /**
     * Id of the latest request; replies carrying any other id are ignored.
     */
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
                ((TextView) view.findViewById(android.R.id.text1)).setText(TimeLineUtil.stampToDate(createTime(file)));
                // Timerange holds seconds as text; 3725 shows as 01:02:05. A non-numeric value
                // throws here.
                int seconds = Integer.parseInt(file.getTimerange());
                ((TextView) view.findViewById(android.R.id.text2)).setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(mAdapter.getItem(position));
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cid arrives as a string argument; a missing or non-numeric value throws.
        mCid = Long.parseLong(getArguments().getString("cid"));
        mType = RvsRecordType.valueOfInt(getArguments().getInt("video_type"));
        // The query window ends when the list opens, so later recordings are not listed.
        endTime = TimeLineUtil.stampToDate(System.currentTimeMillis());
        media = Viewer.getViewer().getMedia();
        // Registered before the callback is set and the request sent, so even the first reply
        // finds this list.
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
        // Asks for PAGE_SIZE files from position nextIndex; the new id replaces the old one, so
        // only this page's reply is accepted.
        requestId = media.requestStreamerRecordFiles(mCid, 0, nextIndex, PAGE_SIZE, START_TIME, endTime, mType);
    }

    /** The file's create time ("yyyyMMddHHmmss") in ms. */
    private static long createTime(FileList.File file) {
        // Turns "yyyyMMddHHmmss" into "yyyy-MM-dd HH:mm:ss" for dateToStamp, which reads it in the
        // phone's time zone; a string that does not match stays as it is and parses to 0.
        return TimeLineUtil.dateToStamp(file.getCreatetime().replaceAll("(....)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6"));
    }

    /**
     * Plays the file: a fisheye camera's in FisheyeVideoActivity, with the lens extras the live view
     * gets; another camera's in a player over this list, which Back closes.
     */
    private void play(FileList.File file) {
        // Timerange in seconds converted to ms for both players.
        int ms = Integer.parseInt(file.getTimerange()) * 1000;
        RvsCameraInfo[] lens = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mCid).getCameraInfo();
        // Reads only the first lens; a camera with no lens info counts as type 0 and gets the
        // dialog player.
        int picType = lens == null ? 0 : lens[0].getPicType();
        // Type 2 opens with setupMode 1, the lens rotation and fisheyeMode 180; type 1 opens with
        // setupMode 0, no rotation and 360.
        if (picType == 1 || picType == 2) {
            startActivity(new Intent(getActivity(), FisheyeVideoActivity.class).putExtra("cid", mCid)
                    .putExtra("videodate", file.getCreatetime()).putExtra("filetime", ms)
                    .putExtra("setupMode", picType == 2 ? 1 : 0).putExtra("degrees", picType == 2 ? lens[0].getRotationAngle() : 0f)
                    .putExtra("fisheyeMode", picType == 2 ? 180 : 360));
            return;
        }
        final MyGLTimeLineVideoView player = new MyGLTimeLineVideoView(getActivity());
        player.setOnLinkCameraStatusListener(new BaseGLVideoView.LinkMediaStatusListener() {
            @Override
            public void startToLink() {
            }

            @Override
            public void linkSucces() {
                // Playback resumes only once the link to the camera succeeds.
                player.resumeVideo();
            }

            @Override
            public void linkFailed(AbstractMediaView.LinkCameraError error) {
                Toast.makeText(getActivity(), R.string.alarm_novideo_tip, Toast.LENGTH_SHORT).show();
            }
        });
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout frame = new FrameLayout(getActivity());
        // 16:9 box at full screen width; 1080 px wide gives 607 px high after integer division.
        frame.addView(player, new FrameLayout.LayoutParams(width, width * 9 / 16));
        new AlertDialog.Builder(getActivity()).setView(frame).setNegativeButton(R.string.back_nav_item, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Stops the stream however the dialog closes, by the Back button or
                        // otherwise.
                        player.stopPlayVideo();
                    }
                }).show();
        // Section 0: the recording that starts at that time.
        player.openVideoFile(mCid, 0, TimeLineUtil.stampToDate(createTime(file)), 0, ms);
    }

    /**
     * Comes on an SDK thread. A full page asks for the next one; a short, empty or null page ends
     * the list.
     */
    @Override
    public void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles) {
        // Every open list receives every reply, so this drops those meant for the other list or
        // for an older request.
        if (requestID != requestId) {
            return;
        }
        final List<FileList.File> page = new ArrayList<>();
        if (recordFiles != null) {
            for (RecordFileInfo info : recordFiles) {
                // Null entries are skipped here but still count in the page length below.
                if (info != null) {
                    FileList.File file = fileList.new File();
                    file.setFilename(info.getFileName());
                    file.setCreatetime(info.getCreateTime());
                    file.setTimerange(String.valueOf(info.getFileDuration()));
                    page.add(file);
                }
            }
        }
        // A reply of 20 entries is not last and moves nextIndex from 1 to 21; a reply of 7
        // entries, or null, ends the list.
        final boolean last = recordFiles == null || recordFiles.length < PAGE_SIZE;
        // When the fragment has no activity, processing stops here: no rows are added and no
        // further page is requested.
        if (getActivity() == null) {
            return;
        }
        // The adapter and the empty text are changed only on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addAll(page);
                if (last) {
                    // Replaces the loading text; the empty view shows only while no rows have been
                    // added.
                    mEmptyText.setText(R.string.alarm_novideo_tip);
                }
            }
        });
        if (!last) {
            // Advances by the number of entries received, null ones included.
            nextIndex = nextIndex + recordFiles.length;
            requestNextPage();
        }
    }
}
