package com.torralia.viewer.video.timelinerecord;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.CloudTimeLineView;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.video.jsonBean.FileList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Timeline of the camera's SD-card recordings. Scale, recorded stretches, scrolling and
 * OnScrollListener are those of the cloud timeline; alarm markers come from the camera's alarm
 * record list through setAlaramBitmap instead of cloud icons.
 */
public class TimeLineView extends CloudTimeLineView {
    private int screenWidth;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * files is not drawn: the stretches come from timeLineBeanList. Like the cloud timeline, it
     * scrolls to currentTime and then asks TimeLineRecordActivity, through "StartPlayVideo", to
     * play from there.
     */
    public void initData(Map<Integer, Integer> map, List<Integer> list, final String currentTime, int screenWidth,
                         List<TimelineFile> files, List<TimeLineBean> timeLineBeanList, String mCid) {
        this.screenWidth = screenWidth;
        super.initData(map, list, currentTime, screenWidth, new ArrayList<AlarmVideo>(), timeLineBeanList, mCid,
                Viewer.getViewer().getMedia());
        // Posted after the base class's scroll with the same delay, so it runs after it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("StartPlayVideo");
                intent.putExtra("currenttime", currentTime);
                getContext().sendBroadcast(intent);
            }
        }, 200);
    }

    /**
     * createTime is "yyyyMMddHHmmss", the layout the cloud timeline reads; returns hour, minute and
     * second.
     */
    public String[] splitTime(String createTime) {
        return new String[]{createTime.substring(8, 10), createTime.substring(10, 12), createTime.substring(12, 14)};
    }

    /**
     * Puts an alarm marker at the right edge at each file's create time. Call after initData, whose
     * FrameLayout is the only child.
     */
    public void setAlaramBitmap(List<FileList.File> files) {
        FrameLayout container = (FrameLayout) getChildAt(0);
        int picWidth = TimeLineUtil.dip2px(getContext(), 70);
        int picHeight = TimeLineUtil.dip2px(getContext(), 40);
        int indicateLine = TimeLineUtil.dip2px(getContext(), 60);
        for (FileList.File file : files) {
            String[] time = splitTime(file.getCreatetime());
            float alarmPos = getPostionByTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
            ImageView iv = new ImageView(getContext());
            iv.setBackgroundResource(R.drawable.cloud_snap_default);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picWidth, picHeight);
            params.leftMargin = screenWidth - picWidth - TimeLineUtil.dip2px(getContext(), 25);
            // getPostionByTime subtracts indicateLine, so it is added back, as the cloud timeline does.
            params.topMargin = indicateLine + (int) alarmPos;
            iv.setLayoutParams(params);
            container.addView(iv);
        }
    }
}
