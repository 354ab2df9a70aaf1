/*
 * Mutable holder for one camera's state in the viewer: id and credentials, connection state,
 * charge and cloud info, binding flags and an unread message count. Most members are plain getters
 * and setters, but two setters derive extra fields. setIsOnline stores the connection state and
 * turns it into a sortIndex rank. setChargeInfo stores the SDK's ChargeInfo and recomputes
 * chargeStatus from it. setChargeStatus can overwrite chargeStatus directly, so whichever of these
 * runs last decides its value.
 */
package com.torralia.viewer.db;

import android.graphics.Bitmap;
import android.util.Log;

import com.taltavik.rvs.internal.ChargeInfo;
import com.taltavik.rvs.viewer.bean.CloudInfo;

import java.util.Map;

public class CameraInfo {
    private long cid;
    private String cameraUser;
    private String cameraName;
    private String cameraPwd;
    private Bitmap cameraThumb;
    private String os;
    private int sortIndex;
    private int serverType;
    private ChargeInfo mChargeInfo;
    private CloudInfo mCloudInfo;
    private int chargeStatus;
    private String ptype;
    private String poid;
    private String cloud_expireday;
    private String cloud_renewexpireday;
    /**
     * Defaults to "0", while bind_by_self defaults to null.
     */
    private String bind_flag ="0";
    public String getBind_flag() {
		return bind_flag;
	}

	public void setBind_flag(String bind_flag) {
		this.bind_flag = bind_flag;
	}

	public String getBind_by_self() {
		return bind_by_self;
	}

	public void setBind_by_self(String bind_by_self) {
		this.bind_by_self = bind_by_self;
	}

	private String bind_by_self;
    /**
     * The getter hands back the same map reference the setter stored, so callers share one map.
     */
    private Map<Integer,String> packageIdMap;
    
    

	public Map<Integer, String> getPackageIdMap() {
		return packageIdMap;
	}

	public void setPackageIdMap(Map<Integer, String> packageIdMap) {
		this.packageIdMap = packageIdMap;
	}

	/**
	 * Payment platform names; within this class only Point is compared, against
	 * ChargeInfo.getPayPlatform().
	 */
	public static final String Alipay = "alipay";
    public static final String Weixin = "weixin";
    public static final String Point = "point";
    public static final String PayPal = "paypal";
    public static final String IosPay = "iospay";
    public static final String Google = "google";

    public static final String CHARGE_KEY_ID = "_cloud";

    /**
     * 云免费尝试
     */
    public static final int CHARGE_TRY_NEVER = 0;

    /**
     * 云免费尝试中
     */
    public static final int CHARGE_TRY_ING = 1;

    /**
     * 云免费尝试结束
     */
    public static final int CHARGE_TRY_END = 2;

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getCid() {
        return cid;
    }

    public void setCameraUser(String cameraUser) {
        this.cameraUser = cameraUser;
    }

    public String getCameraUser() {
        return cameraUser;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraPwd(String cameraPwd) {
        this.cameraPwd = cameraPwd;
    }

    public String getCameraPwd() {
        return cameraPwd;
    }

    /**
     * state starts as UNKNOW, but sortIndex keeps the int default 0 until setIsOnline is first
     * called, so a fresh object has the same rank as ONLINE.
     */
    private AvsState state = AvsState.UNKNOW;

    public enum AvsState {
        ONLINE, OFFLINE, USRNAME_PWD_ERR, UNKNOW, CONNECTING
    }

    /**
     * Ranks states as ONLINE 0, CONNECTING 1, USRNAME_PWD_ERR 2, OFFLINE 3 and UNKNOW 4. A null
     * argument is stored first and then throws NullPointerException at the switch, leaving
     * sortIndex unchanged. With the current enum constants, the default branch is never reached.
     */
    public void setIsOnline(AvsState isOnline) {
        state = isOnline;
        switch (isOnline) {
        case ONLINE:
            sortIndex = 0;
            break;
        case CONNECTING:
            sortIndex = 1;
            break;
        case USRNAME_PWD_ERR:
            sortIndex = 2;
            break;
        case OFFLINE:
            sortIndex = 3;
            break;
        case UNKNOW:
            sortIndex = 4;
            break;
        default:
            break;
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public AvsState getIsOnline() {
        return state;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getOS() {
        return os;
    }

    private boolean hasThrough;

    public void setThrough(boolean hasThrough) {
        this.hasThrough = hasThrough;
    }

    public boolean getHasThrough() {
        return hasThrough;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public int getServerType() {
        return serverType;
    }

    public ChargeInfo getChargeInfo() {
        return mChargeInfo;
    }

    /**
     * Passing null stores null, but chargeStatus keeps its previous value because
     * setChargeStatusFromSdk does nothing when mChargeInfo is null.
     */
    public void setChargeInfo(ChargeInfo info) {
        this.mChargeInfo = info;
        setChargeStatusFromSdk();
    }

    public CloudInfo getCloudInfo() {
        return mCloudInfo;
    }

    public void setCloudInfo(CloudInfo info) {
        this.mCloudInfo = info;
    }

    private boolean isGetAvsRead = false;

    /**
     * Every read and write of this flag is logged with the cid, so it can be traced per camera.
     */
    public boolean isGetAvsSuccess() {

        Log.i("MartinConfigState", cid + " isGetAvsSuccess:" + isGetAvsRead);
        return isGetAvsRead;
    }

    public void setGetAvsSuccess(boolean isGetAvsRead) {
        this.isGetAvsRead = isGetAvsRead;
        Log.i("MartinConfigState", cid + " setGetAvsSuccess:" + isGetAvsRead);
    }

    /**
     * @return the chargeStatus
     */
    public int getChargeStatus() {
        return chargeStatus;
    }

    /**
     * Example: platform "point" with isCharged true gives CHARGE_TRY_ING (1). Platform "alipay",
     * or "point" with isCharged false, gives CHARGE_TRY_END (2). A null or empty platform gives
     * CHARGE_TRY_NEVER (0). Equality with Point is case-sensitive.
     */
    public void setChargeStatusFromSdk() {
        if (mChargeInfo != null) {
            if (mChargeInfo.getPayPlatform() != null && !mChargeInfo.getPayPlatform().isEmpty()) {
                if (mChargeInfo.getPayPlatform().equals(Point) && mChargeInfo.isCharged()) {
                    chargeStatus = CHARGE_TRY_ING;
                } else {
                    chargeStatus = CHARGE_TRY_END;
                }
            } else {
                chargeStatus = CHARGE_TRY_NEVER;
            }
        }
    }

    /**
     * @param chargeStatus
     *            the chargeStatus to set
     */
    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    /**
     * Defaults to true until set.
     */
    private boolean isAnjiaHigh = true;

    public boolean isAnjiaHigh() {
        return isAnjiaHigh;
    }

    public void setAnjiaHigh(boolean isAnjiaHigh) {
        this.isAnjiaHigh = isAnjiaHigh;
    }

    /**
     * Starts at 0; this class never changes it except through setmMsgCount.
     */
    private int mMsgCount = 0;

    public int getmMsgCount() {
        return mMsgCount;
    }

    public void setmMsgCount(int mMsgCount) {
        this.mMsgCount = mMsgCount;
    }
}
