/*
 * Sends cloud-storage requests to the server for creating a suborder, verifying a paid order and
 * redeeming an order. Each request carries the user session id from InfoHandler and, for the
 * create and redeem calls, the app and company identifiers from MyViewerHelper and server
 * addresses from RvsInternal. The request goes out through HttpApi.doHttpRequest, and a response
 * counts as successful only when it is non-null with code 1000. The static updateList(String)
 * activates the device's cloud service on the Viewer and refreshes its combo info.
 */
package com.torralia.viewer.cloud.ctrl;

import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.cloud.request.CreateSuborderReq;
import com.torralia.viewer.cloud.request.PaidOrderReq;
import com.torralia.viewer.cloud.request.RedeemBuyReq;
import com.torralia.viewer.cloud.response.CreateSuborderResp;
import com.torralia.viewer.cloud.response.PaidOrderResp;
import com.torralia.viewer.cloud.response.RedeemBuyResp;
import com.torralia.viewer.cloud.response.SuborderRespDesc;
import com.torralia.viewer.http.HttpApi;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommonUtil;

public class CloudHandler {

    private final static String TAG = "CloudHandler";

    /**
     * Read only by isLogin; the request methods take the session from InfoHandler instead.
     */
    private UserInfo mUserInfo;

    public CloudHandler(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public boolean isLogin() {
        return this.mUserInfo.isLogin;
    }

    /**
     * Returns the response description only on a non-null response with code 1000, otherwise null.
     * The cid must be a decimal number, because Long.parseLong throws NumberFormatException on
     * anything else.
     */
    public SuborderRespDesc requestNewOrder(String cid, int payType, int poid, String currency, String price) {
        SuborderRespDesc suborderRespDesc = null;
        String sessionIdStr = InfoHandler.getInstance().getUserSessionId();
        CreateSuborderReq req = new CreateSuborderReq(sessionIdStr, cid, payType);
        req.setPoid(poid);
        req.setCurrency(currency);
        req.setAppid(MyViewerHelper.getInstance(null).getAppID());
        req.setCompanyid(MyViewerHelper.getInstance(null).getCompanyID());
        req.setCompany_key(MyViewerHelper.getInstance(null).getCompanyKey());
        RvsInternal rvsInternal = RvsInternal.getRvsInternalInstance();
        req.setUserurl(rvsInternal.getUserAddr());
        req.setInfourl(rvsInternal.getInfoAddr(Long.parseLong(cid)));
        req.setLanguage(String.valueOf(CommonUtil.getLanguageValue()));
        // Any payType other than 3, 4 or 5 falls through to "alipay", including 0 and negatives;
        // for example 1 gives "alipay" and 5 gives "paypal". Only the paypal case attaches the
        // price, so price is ignored for every other type.
        if (payType==3){
            req.setPayplatform("google");
        }else if (payType==4){
            req.setPayplatform("weixin");
        }else if (payType==5){
            req.setPrice(price);
            req.setPayplatform("paypal");
        }
        else {
            req.setPayplatform("alipay");
        }

        // A null response or any code other than 1000 leaves suborderRespDesc null for the caller.
        CreateSuborderResp resp = HttpApi.getInstance().doHttpRequest(req, CreateSuborderResp.class);
        if (resp != null && resp.getCode() == 1000) {
            suborderRespDesc = resp.getDesc();
        }
        return suborderRespDesc;
    }

    /**
     * Returns true only when the server answers with code 1000. On that success path the charge
     * info fields (package id, flag, expiry date, mid, platform) are passed to the six-argument
     * updateList together with the caller's cid.
     */
    public boolean verifyPayment(String cid,String account, String orderid, String receipt, String payplatform) {
        boolean ret = false;
        PaidOrderReq req = new PaidOrderReq(orderid, receipt, account, payplatform);

        //验证购买信息
        PaidOrderResp resp = HttpApi.getInstance().doHttpRequest(req, PaidOrderResp.class);
        if (resp != null && resp.getCode() == 1000) {
            ret = true;
            updateList(cid, resp.getDesc().getCharge_info().getPackage_id(),resp.getDesc().getCharge_info().getFlag(),
                    resp.getDesc().getCharge_info().getExpire_date(), resp.getDesc().getCharge_info().getMid(),
                    resp.getDesc().getCharge_info().getPay_platform());
        }
        return ret;
    }

    /**
     * Builds the same PaidOrderReq and applies the same success check and charge-info handling as
     * verifyPayment, so both return the same result for the same arguments.
     */
    public boolean verifyForLocalPayment(String cid,String account, String orderid, String receipt, String payplatform) {
        boolean ret = false;
        PaidOrderReq req = new PaidOrderReq(orderid, receipt, account, payplatform);

        //验证购买信息
        PaidOrderResp resp = HttpApi.getInstance().doHttpRequest(req, PaidOrderResp.class);
        if (resp != null && resp.getCode() == 1000) {
            ret = true;
            updateList(cid, resp.getDesc().getCharge_info().getPackage_id(),resp.getDesc().getCharge_info().getFlag(),
                    resp.getDesc().getCharge_info().getExpire_date(), resp.getDesc().getCharge_info().getMid(),
                    resp.getDesc().getCharge_info().getPay_platform());
        }
        return ret;
    }


    public static void updateList(String cid, int package_id, int flag, String expire_date, String mid, String pay_platform) {
    }


    /**
     * Long.valueOf throws NumberFormatException for a non-numeric cid, before either Viewer call
     * runs.
     */
    public static void updateList(String cid) {
        long id = Long.valueOf(cid);
        Viewer.getViewer().activateCloudService(id);
        Viewer.getViewer().getCombo().refreshComboInfo(id);
    }


    /**
     * 优惠券兑换设备云存储
     */
    public static boolean redeem(long cid, long orderId) {
        String sessionIdStr = InfoHandler.getInstance().getUserSessionId();
        RedeemBuyReq redeemBuyReq = new RedeemBuyReq(cid, sessionIdStr, orderId);
        RvsInternal rvsInternal = RvsInternal.getRvsInternalInstance();
        // When no RvsInternal instance exists, no request is sent and redeem returns false.
        if (rvsInternal != null) {
            redeemBuyReq.setUserurl(rvsInternal.getUserAddr());
            redeemBuyReq.setInfourl(rvsInternal.getInfoAddr(cid));
            redeemBuyReq.setAppid(MyViewerHelper.getInstance(null).getAppID());
            redeemBuyReq.setCompanyid(MyViewerHelper.getInstance(null).getCompanyID());
            redeemBuyReq.setCompany_key(MyViewerHelper.getInstance(null).getCompanyKey());
            RedeemBuyResp redeemBuyResp = HttpApi.getInstance().doHttpRequest(redeemBuyReq, RedeemBuyResp.class);
            // Success again means a non-null response with code 1000; true is returned only on
            // that path.
            if (redeemBuyResp != null && redeemBuyResp.getCode() == 1000) {
                updateList(String.valueOf(cid),
                        redeemBuyResp.getDesc().getCharge_info().getPackage_id(), redeemBuyResp.getDesc().getCharge_info().getFlag(),
                        redeemBuyResp.getDesc().getCharge_info().getExpire_date(), redeemBuyResp.getDesc().getCharge_info().getMid(),
                        redeemBuyResp.getDesc().getCharge_info().getPay_platform());
                return true;
            }
        }
        return false;
    }
}
