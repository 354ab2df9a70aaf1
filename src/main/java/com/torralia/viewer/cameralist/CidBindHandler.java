/*
 * Sends bind, force-bind or unbind requests for one camera cid through AsyncUtil and reports the
 * outcome to a Handler. doThing hands this object to AsyncUtil as both the work and the callback.
 * call runs the UserHttpApi request for the given id. onComplete parses the JSON reply, updates
 * the camera's bind flags in the local list and posts a result code. The session id is read once
 * at construction, so an instance built before a new login keeps sending the older id.
 */
package com.torralia.viewer.cameralist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.async.AsyncUtil;
import com.torralia.viewer.async.Callable;
import com.torralia.viewer.async.CallbackMessage;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonReturnCode;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.http.bean.JsonReturn;
import com.torralia.viewer.login.UserInfo;

public class CidBindHandler implements Callable<String>, CallbackMessage<String> {

    /**
     * These request ids go through AsyncUtil back into call and onComplete. For any other id, call
     * returns null and onComplete posts nothing.
     */
    public final static int BIND = 4;
    public final static int BIND_OTHER_LAN = 5;
    public final static int UNBIND = 6;

    Handler handler;
    Context context;
    /**
     * Only doThing writes this field. call and onComplete use the id they are given.
     */
    int request;
    String edit_cid;
    SharedPreferences userInfo;
    private UserInfo mUserInfo;// 用户信息
    private String sessionid;

    public CidBindHandler(Context context, Handler handler, String cid) {
        this.context = context;
        this.handler = handler;
        this.edit_cid = cid;
        mUserInfo = UserInfo.getUserInfo(context);
        sessionid =UserInfo.getUserInfo(context).sessionId;
    }

    /**
     * Each call starts a new request. One instance can run several, and all of them share
     * edit_cid.
     */
    public void doThing(int request) {
        this.request = request;
        AsyncUtil.doAsync(request, context, this, this);
    }


    @Override
    public void onComplete(int requestid, String pCallbackValue) {
        // Server code 1000 is success. It marks the camera bound by this account and sends 1000,
        // except unbind, which sends 1004. 1002 and unknown codes send 1. 1041 and 1042 are
        // forwarded unchanged. A parse failure or a null response (no answer) also sends 1.
        JsonReturn resp = null;
        if (requestid == BIND) {
            try {
                resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
                if (resp.getCode() == JsonReturnCode.code_succ) {
                    updateList(edit_cid, 1, true);
                    handler.sendEmptyMessage(1000);
                } else if (resp.getCode() == JsonReturnCode.code_fail) {
                    updateList(edit_cid, 0, false);
                    handler.sendEmptyMessage(1);
                } else if (resp.getCode() == JsonReturnCode.cid_bind_need_force) {
                    updateList(edit_cid, 0, false);
                    handler.sendEmptyMessage(1040);
                } else if (resp.getCode() == JsonReturnCode.cid_bind_failed) {
                    handler.sendEmptyMessage(1041);
                } else if (resp.getCode() == 1042) {
                    handler.sendEmptyMessage(1042);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }

        // Force bind acts only on success and code_fail. Any other code posts 1 without touching
        // the list.
        if (requestid == BIND_OTHER_LAN) {
            try {
                resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
                if (resp.getCode() == JsonReturnCode.code_succ) {
                    updateList(edit_cid, 1, true);

                    handler.sendEmptyMessage(1000);
                } else if (resp.getCode() == JsonReturnCode.code_fail) {

                    updateList(edit_cid, 0, false);
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }

        }

        if (requestid == UNBIND) {
            try {
                JsonReturn liftResp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
                if (liftResp.getCode() == JsonReturnCode.code_succ) {
                    updateList(edit_cid, 0, false);
                    handler.sendEmptyMessage(1004);
                } else if (liftResp.getCode() == 1041) {
                    updateList(edit_cid, 1, true);
                    handler.sendEmptyMessage(1041);
                } else if (liftResp.getCode() == JsonReturnCode.code_fail) {
                    updateList(edit_cid, 1, false);
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }

    }

    @Override
    public String call(int requestid) throws Exception {
        String resp = null;
        if (requestid == BIND) {
            // Each id maps to one UserHttpApi call with the cid, the stored session id and the app
            // ID.
            resp = UserHttpApi.getInstance().bindCid(edit_cid, sessionid, MyViewerHelper.getInstance(context).getAppID());
        } else if (requestid == BIND_OTHER_LAN) {
            resp = UserHttpApi.getInstance().forceBindCid(edit_cid, sessionid, MyViewerHelper.getInstance(context).getAppID());

        } else if (requestid == UNBIND) {
            resp = UserHttpApi.getInstance().liftCidBind(edit_cid, sessionid, MyViewerHelper.getInstance(context).getAppID());
        }
        return resp;
    }

    /**
     * The flags are stored as the strings "1" and "0". Only cameras already in the local list
     * change. A non-numeric cid throws, and the onComplete catch then sends 1.
     */
    public void updateList(String cid, int flag, boolean Bind_by_self) {
        CameraInfo info = MyViewerHelper.getInstance(context).getCameraInfo(Long.valueOf(cid));
        if (info != null) {
            // Example: updateList(cid, 1, false) stores bind_flag "1" and bind_by_self "0", then
            // writes the record back through updataInfo.
            info.setBind_flag(flag + "");
            info.setBind_by_self(Bind_by_self ? "1" : "0");
            MyViewerHelper.getInstance(context).updataInfo(info);
        }
    }
}
