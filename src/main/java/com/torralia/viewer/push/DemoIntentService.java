package com.torralia.viewer.push;

import android.content.ContentValues;
import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.db.CameraInfoProvider;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.utils.FileUtils;

import java.io.File;

/**
 * Receives the pass-through messages of Getui. Each alarm push for a camera of the account becomes a row of the push table that
 * PushListFragment lists; a push with media gets its frames made into a GIF by ShowPushHandler,
 * and the row is marked havegif once the GIF file is there.
 */
public class DemoIntentService extends GTIntentService implements PushCallback {
    private Context mContext;

    @Override
    public void onReceiveMessageData(Context context, byte[] payload) {
        mContext = context.getApplicationContext();
        PushDataBean pushBean = JsonSerializer.deSerialize(new String(payload), PushDataBean.class);
        // a push for a camera this account no longer holds is dropped
        if (pushBean == null || MyViewerHelper.getInstance(mContext).getCameraInfo(Long.parseLong(pushBean.getServercid())) == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", pushBean.getType());
        values.put("alert", pushBean.getAlert());
        values.put("servercid", pushBean.getServercid());
        values.put("name", pushBean.getName());
        values.put("createtime", pushBean.getCreatetime());
        values.put("havegif", 0);
        mContext.getContentResolver().insert(CameraInfoProvider.CONTENT_URI_PUSH, values);
        if (pushBean.getMedia_info() != null) {
            new ShowPushHandler(mContext, this).doThing(pushBean);
        }
    }

    @Override
    public void onDownloadGifFinish(PushDataBean pushBean) {
        String gifPath = FileUtils.getGifPath(mContext, pushBean.getServercid(), pushBean.getCreatetime());
        if (gifPath != null && new File(gifPath).isFile()) {
            ContentValues values = new ContentValues();
            values.put("havegif", 1);
            mContext.getContentResolver().update(CameraInfoProvider.CONTENT_URI_PUSH, values,
                    "servercid = ? and createtime = ?", new String[]{pushBean.getServercid(), pushBean.getCreatetime()});
        }
    }
}
