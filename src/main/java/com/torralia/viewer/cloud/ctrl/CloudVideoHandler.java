/*
 * Requests cloud recording lists from the SDK Media object and turns the asynchronous callbacks
 * into Messages posted to the supplied Handler. Each query method first registers this object as
 * the file-list callback, then records the returned request id. Whole-list ids go into typeMap
 * with their record type, and one-day ids go into oneDaysReqIds. The callbacks ignore any id they
 * did not record, build AlarmVideo or CloudAvsVideoBean lists, and send them with the device cid
 * in arg1 and the error code in arg2. destory unregisters the callback.
 */
package com.torralia.viewer.cloud.ctrl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudFilePerdayCallback;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.cloud.bean.CloudFileDayInfo;
import com.torralia.viewer.cloud.bean.QueryOneDayVideoParam;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudVideoHandler implements CloudFilePerdayCallback, CloudFileListCallback {

    private final static String TAG = "CloudVideoHandler";
    private Handler handler;
    private Media media;
    private long queryDayCountReq;    //record count
    private long queryOneDayReq;     //请求一天的录像；
    private long queryReqAllReq;     //请求所有的录像；
    private long queryDeleteCloudVideo;     //删除云视频
    /**
     * Pending one-day request ids; each id is removed when its answer arrives, so a second
     * callback with the same id is dropped.
     */
    private ArrayList<Long> oneDaysReqIds = new ArrayList<>();
    /**
     * Maps each whole-list request id to its record type's int value; onCloudFileList uses it both
     * to recognise its own requests and to choose the message code.
     */
    private HashMap<Long, Integer> typeMap = new HashMap<>(0);

    public CloudVideoHandler(Handler handler) {
        this.handler = handler;
        this.media = Viewer.getViewer().getMedia();
    }


    /**
     * Clears the file-list callback so Media stops delivering results to this instance; call it
     * when the owner of the Handler goes away.
     */
    public void destory() {
        if (media != null) {
            media.setCloudFileListCallback(null);
        }
    }

    public void queryVideos(QueryOneDayVideoParam param, RvsRecordType type) {
        media.setCloudFileListCallback(this);
        int cameraId = param.getCamera_id();
        // -1 is sent as camera 0
        if (cameraId == -1) {
            cameraId = 0;
        }
        // The returned request id is stored before any result can be matched, because
        // onCloudFileList discards ids missing from typeMap.
        queryReqAllReq = media.requestCloudRecordFiles(Long.valueOf(param.getCid()), cameraId, param.getCurPageNum(), type);
        typeMap.put(queryReqAllReq, type.intValue());
        Log.i(TAG, "request Cloud Video Cid is " + param.getCid() + " type is " + type.intValue() + " requestId is " + queryReqAllReq);
    }


    //cameraIndex -1表示不需要camera概念
    public void queryVideosOfOneDay(QueryOneDayVideoParam param, RvsRecordType type) {
        media.setCloudFileListCallback(this);
        int cameraId = param.getCamera_id();
        // -1 is sent as camera 0
        if (cameraId == -1) {
            cameraId = 0;
        }
        // Unlike queryVideos, this passes a page size and a date, and the id is tracked in
        // oneDaysReqIds instead of typeMap.
        queryOneDayReq = media.requestCloudRecordFilesByDate(Long.valueOf(param.getCid()), cameraId, param.getCurPageNum(), param.getCurPageSize(), param.getDate(), type);
        oneDaysReqIds.add(queryOneDayReq);
        Log.i(TAG, "request Cloud Video one day Cid is " + param.getCid() + " type is " + type.intValue());

    }


    /**
     * 返回所有的录像
     */
    @Override
    public void onCloudFileList(long requestID, long streamerCID, CloudFileInfoList[] fileInfo, CloudFileStatus cloudFileStatus, RvsError rvsError) {
        // Drops callbacks for requests not made through queryVideos.
        if (typeMap.get(requestID)==null)
            return;
        List<CloudAvsVideoBean> infolist = new ArrayList<>();
        if (fileInfo != null) {
            for (int j = 0; j < fileInfo.length; j++) {
                // Days reporting zero files or an empty file array produce no bean.
                if (fileInfo[j].getFileInfoNum()==0||fileInfo[j].getCloudinfo().length<=0)
                continue;
                CloudAvsVideoBean bean = new CloudAvsVideoBean();
                // The camera info is looked up once per day entry for the same streamerCID.
                CameraInfo info = MyViewerHelper.getInstance(null).getCameraInfo(streamerCID);
                bean.setAvscid(String.valueOf(info.getCid()));
                bean.setAvsname(info.getCameraName());
                bean.setAvsUser(info.getCameraUser());
                bean.setAvsPassword(info.getCameraPwd());
                // The flag is set only for more than four files; for example 5 gives true and 4
                // gives false.
                bean.setMoreVideo(fileInfo[j].getFileInfoNum() > 4 ? true : false);
                bean.setAvstype(info.getServerType());
                // Converts the day string from yyyyMMdd to dd/MM/yyyy.
                bean.setVideoDate(DateUtil.dateString2dateString(fileInfo[j].getAucDay(), "yyyyMMdd", "dd/MM/yyyy"));

                List<AlarmVideo> videolistOfDay = new ArrayList<>();
                for (CloudFileInfo file :
                        fileInfo[j].getCloudinfo()) {
                    AlarmVideo alarmBean = new AlarmVideo(file.getEid(), null, file.getCreateTime(), file.getDuration(),
                            file.getFileSize(), file.getRecordType(), file.getVersion(), streamerCID);
                    videolistOfDay.add(alarmBean);
                    // A single watchable clip marks the whole day as watchable; nothing here sets
                    // the flag back to false.
                    if (alarmBean.isEnableWatch())
                        bean.setEnableWatch(true);
                }
                bean.setVideolistOfDay(videolistOfDay);
                infolist.add(bean);
            }
        }
        Message msg = handler.obtainMessage();
        // PRERECORD requests are reported as MSG_QUERY_CLOUD_FILES_ALARM; every other record type
        // uses 99005.
        if (typeMap.get(requestID) == RvsRecordType.PRERECORD.intValue()) {
            msg.what = Constants.MSG_QUERY_CLOUD_FILES_ALARM;
        } else {
            msg.what = 99005;
        }
        msg.obj = infolist;
        // The cast keeps only the low 32 bits of the cid, so receivers read back an int.
        msg.arg1 = (int) streamerCID;
        msg.arg2 = rvsError.intValue();
        msg.sendToTarget();
        Log.i(TAG, "Cloud Video response Cid is " + streamerCID + " reustId is " + requestID + " videoList length is " + infolist.size());
    }


    /**
     * 返回某一天的录像
     */
    @Override
    public void onCloudFileListByDate(long requestID, long streamerCID, CloudFileInfo[] fileInfo, CloudFileStatus cloudFileStatus, RvsError rvsError) {
        if (!oneDaysReqIds.contains(requestID)) {
            return;
        }
        // The id is boxed so the element equal to it is removed, not the element at that index.
        oneDaysReqIds.remove(Long.valueOf(requestID));
        List<AlarmVideo> list = new ArrayList<>();
        // A null array still sends a message, with an empty list, so the receiver always gets the
        // error code.
        if (fileInfo != null) {
            for (CloudFileInfo file :
                    fileInfo) {
                AlarmVideo bean = new AlarmVideo(file.getEid(), null, file.getCreateTime(), file.getDuration(),
                        file.getFileSize(), file.getRecordType(), file.getVersion(), streamerCID);
                list.add(bean);
            }
        }
        Message msg = handler.obtainMessage();
        msg.what = Constants.MSG_QUERY_CLOUD_FILES_DATE;
        msg.obj = list;
        msg.arg1 = (int) streamerCID;
        msg.arg2 = rvsError.intValue();
        msg.sendToTarget();
    }


    /**
     * @param requestID   请求的id
     * @param streamerCID 设备cid
     * @param countPerDay 每天的记录数
     * @param dayCount    天数
     * @param startDay    yyyyMMdd格式对应的日期
     */
    @Override
    public void onCloudFilePerday(long requestID, long streamerCID, int[] countPerDay, int dayCount, String startDay, RvsError rvsError) {
        // Only a reply whose id equals queryDayCountReq is forwarded. Here the error code travels
        // in arg1, unlike the list messages, which use arg2.
        if (requestID == queryDayCountReq) {
            Message msg = handler.obtainMessage();
            msg.what = Constants.MSG_QUERY_CLOUD_DAYS;
            msg.obj = new CloudFileDayInfo(String.valueOf(streamerCID), countPerDay, dayCount, startDay);
            msg.arg1 = rvsError.intValue();
            msg.sendToTarget();
        }
    }


}
