/*
 * Sends a rule-parameter request to a camera as UTF-8 JSON through the Viewer command object and
 * listens for custom data coming back. The constructor registers this object as the custom-data
 * receiver and logout clears it with null. Replies naming the rule-parameter response are
 * deserialized into GetRuleParam.
 */
package com.torralia.viewer.setting.ipc.smartUi;

import android.app.Activity;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.gsonMode.GetRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.ReqRuleParam;

import java.io.UnsupportedEncodingException;

public class SmartHelper implements CustomDataRecvCallback {

    private Activity mActivity;
    private CameraInfo mCameraInfo;
    public SmartHelper(Activity ctx) {
        this.mActivity = ctx;
        Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
    }

    public void logout() {
        Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
    }

    /**
     * 得到智能参数
     */
    public void getRuleParam() {
        // Asks for rule index "0" with an empty request id.
        ReqRuleParam bean = new ReqRuleParam();
        bean.setMsgname("ivsGetRuleParamReq");
        bean.setRequestid("");
        ReqRuleParam.Param paramTmp = new ReqRuleParam.Param();
        paramTmp.setIndex("0");
        bean.setParam(paramTmp);
        String result = JsonSerializer.serialize(bean);
        try {
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCameraInfo.getCid()), result.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCustomCommandListener(long cid, int type, String result) {
    }

    @Override
    public void onReceiveCustomData(long cid, byte[] data) {
        try {
            String result = new String(data,"utf-8");
            if (result != null && !result.isEmpty()) {
                // Only text containing both the response name and "index" is parsed; any other
                // data is ignored.
                if (result.contains("ivsGetRuleParamRsp") && result.contains("index")) {
                    GetRuleParam param = JsonSerializer.deSerialize(result, GetRuleParam.class);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
