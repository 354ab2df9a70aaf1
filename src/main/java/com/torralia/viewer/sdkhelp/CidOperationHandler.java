/*
 * Drives device add, edit, delete, list refresh and license lookup for one screen. Each action
 * stores its request id in a field and sends the request through the shared AtHomeHttp or
 * RvsInternal instance. The asynchronous result is later matched by that id. Matched results
 * update the local camera store through MyViewerHelper and are reported to the screen as numeric
 * what codes on the supplied Handler. The constructor registers with AtHomeHttp, and
 * removeCallBack must undo it. AP-mode adds retry on a Timer every 10 seconds, up to 10 times,
 * until the add succeeds or the device is found.
 */
package com.torralia.viewer.sdkhelp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltavik.rvs.internal.RvsInternal;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.SdkLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * cid操作类，增加，修改，删除都写在这里由activity直接调用
 */
public class CidOperationHandler implements SdkRequestCallback,SdkAddCidCallback , RvsInternal.AvsCidCallback {

	Handler viewHandler;
	Context context;
	private String apCid;
	private String mSdkLogTag;
	UserInfo mUserInfo;
	RvsInternal rvsInternal;
	AtHomeHttp athomehttp;
	private static final String TAG = "CidOperationHandler";
	/**
	 * Request ids start at -1 and are reset to -1 once their result is handled, so a repeated
	 * result with the same id is ignored.
	 */
	private long updateCidRequestid = -1;
	private long addCidRequestid = -1;
	private long updateCidListRequestid = -1;
	private long deleteReqeustid = -1;
	int getAvsCidRequestid = -1;
    private long addApCidRequestid = -1;
	/**
	 * cid, user and pwd hold the values of the most recent addCid, updateCidInfo or removeCid
	 * call. Result handlers read them back instead of taking them from the callback.
	 */
	String cid;
	String user;
	String pwd;
	/**
	 * Counts retries for the AP add. It is reset only in addCidFromAP and compared against
	 * RETRYCOUNT before each new schedule.
	 */
	private int currentCount = 0;
	private static final int RETRYCOUNT = 10;
	private static final int RETRYTIME = 10 * 1000;
	Timer timer = new Timer();
	private int mFlag;


	/**
	 * 初始化CidOperationHandler
	 * @param viewHandler    Handler对象
	 * @param context        上下文
	 * @param sdkLogTag      日志TAG
	 */
	public CidOperationHandler(Handler viewHandler, Context context, String sdkLogTag){
		this.viewHandler = viewHandler;
		this.context = context;
		mSdkLogTag = "CidOperationHandler_"+ sdkLogTag;
		mUserInfo = UserInfo.getUserInfo(context);
		if(rvsInternal == null){
			rvsInternal = RvsInternal.getRvsInternalInstance();
		}
		athomehttp = AtHomeHttp.getInstance();
		// Registering with the shared AtHomeHttp keeps this handler reachable from it and
		// receiving results until removeCallBack is called.
		athomehttp.addSdkRequestCallback(this);
		athomehttp.addSdkAddCidCallback(this);
	}



	/**
	 * 销毁时需要外面移除
	 */
	public void removeCallBack()
	{
		athomehttp.removeSdkRequestCallback(this);
		athomehttp.removeSdkAddCidCallback(this);
		// Cancelling the timer drops any pending AP retry. A cancelled java.util.Timer cannot
		// schedule again, which is why the add methods create a new one before reusing it.
		timer.cancel();
	}
	
	/**
	 * 是否为付费用户
	 */
	public boolean checkProVersion(){
		return rvsInternal.isPaidUser();
	}

	/**
	 * 更新列表
	 */
	public void updateCidList(){
		updateCidListRequestid = athomehttp.updateCidList();
		Log.i(TAG, "updateCidListRequestid======="+updateCidListRequestid);
		SdkLog.Logger(mSdkLogTag, "updateCidList--updateCidListRequestid:"+updateCidListRequestid);
	}

	/**
	 * ap模式添加设备，失败时定时重试
	 * @param cid
	 * @param user
	 * @param pwd
	 */
	public void addCidFromAP( String cid,String user,String pwd){

        apCid = cid;
        this.user = user;
        this.pwd = pwd;
        // A fresh Timer and a zero count start a new retry cycle and discard any retry left from
        // an earlier AP add.
        timer.cancel();
        timer = new Timer();
        currentCount = 0;

        // A cid already in the local store is reported as 2003 without contacting the server. A
        // non-numeric cid makes Long.parseLong throw to the caller.
        CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(apCid));
        if(cameraInfo != null){
            viewHandler.sendEmptyMessage(2003);
        }else {
            // The result comes back in onAddCidFinish under addApCidRequestid. That branch decides
            // whether to schedule a retry.
            addApCidRequestid = athomehttp.addCid(Long.parseLong(apCid), user, pwd);
            Log.d(TAG,"addApCidRequestid===="+addApCidRequestid+",,,apCid=="+apCid+",,user=="+user);
            SdkLog.Logger(mSdkLogTag,"addCid--addApCidRequestid:"+addApCidRequestid+"---apCid:"+apCid+"---user:"+user);

        }

	}

	/**
	 * 添加设备
	 * @param cid
	 * @param user  设备账号
	 * @param pwd   设备密码
	 */
	public void addCid(String cid,String user,String pwd){
		this.cid = cid;
		this.user = user;
		this.pwd = pwd;
		// Cancelling also stops an AP retry chain in progress. currentCount is not reset here.
		timer.cancel();
		timer = new Timer();

        CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(cid));
        if(cameraInfo != null){
            viewHandler.sendEmptyMessage(2003);
        }else {

            addCidRequestid = athomehttp.addCid(Long.parseLong(cid), user, pwd);
            Log.d(TAG,"addCidRequestid===="+addCidRequestid+",,,cid=="+cid+",,user=="+user);
            SdkLog.Logger(mSdkLogTag,"addCid--addCidRequestid:"+addCidRequestid+"---cid:"+cid+"---user:"+user);
        }

	}
	
	/**
	 * @param cid
	 * @param user
	 * @param pwd
	 * 更新cid属性
	 */
	public void updateCidInfo(String cid ,String user,String pwd){
		this.cid = cid;
		this.user = user;
		this.pwd = pwd;
		updateCidRequestid = athomehttp.updateCidInfo(Long.parseLong(cid), user, pwd);
		Log.i(TAG, "updateCidRequestid====="+updateCidRequestid);
		SdkLog.Logger(mSdkLogTag,"updateCidInfo--updateCidRequestid:"+updateCidRequestid+"---cid:"+cid+"---user:"+user);
	}
	
	/**
	 * @param cid
	 * 删除cid 异步方法
	 */
	public void removeCid(String cid){
		this.cid = cid;
		deleteReqeustid = athomehttp.removeCid(Long.parseLong(cid));
		Log.i(TAG, "deleteReqeustid====="+deleteReqeustid);
		SdkLog.Logger(mSdkLogTag,"removeCid--deleteReqeustid:"+deleteReqeustid+"---cid:"+cid);
	}

	/**
	 * 重新获取cid
	 */
	public void getAvsCidByLicense(String key, String rerequester, int flag){
		mFlag = flag;
		rvsInternal.setAvsCidCallback(this);
		getAvsCidRequestid = rvsInternal.getAvsCidByLicense(key, rerequester);
		Log.i(TAG, "getAvsCidRequestid====="+getAvsCidRequestid);
		SdkLog.Logger(mSdkLogTag, "getAvsCidByLicense--getAvsCidRequestid:"+getAvsCidRequestid+"---license:"+rerequester);
	}

	private void updateList(boolean isSuccess,String cid,String user,String pwd){
	}
	
	
	@Override //通用回调
	public void reqeustResult(long requestid, RvsError error) {
		SdkLog.Logger(mSdkLogTag, "reqeustResult--requestId:"+requestid+"---error:"+error);
		// One listener list serves all request types, so the result is matched against each stored
		// id in turn. Ids from other handlers match none and fall through.
		Log.i(TAG, "reqeustResult:requestId======"+requestid+",,,,,,re "+updateCidListRequestid+",,,,,,"+addCidRequestid+",,,,,"+updateCidRequestid+",,,,,,"+deleteReqeustid);
		//更新列表
		if(requestid == updateCidListRequestid){
			updateCidListRequestid = -1;
			CidInfo[] info = athomehttp.getCidList();
			// When the SDK returns no list, no message is posted at all, even on error. Otherwise
			// message 1000 carries the array and the error code in arg1.
			if(info != null){
				Log.i(TAG, "info========="+info.length);
				Message message = viewHandler.obtainMessage();
				message.what = 1000;
				message.obj = info;
				message.arg1 = error.intValue();
				message.sendToTarget();
			}
		}else if(requestid == updateCidRequestid){
			updateCidRequestid = -1;
			//在数据库更新
			if(error == RvsError.SUCESS){
				CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(cid));
				if(cameraInfo!=null){
					cameraInfo.setCameraUser(user);
					cameraInfo.setCameraPwd(pwd);
					MyViewerHelper.getInstance(context).updataInfo(cameraInfo);
					MyViewerHelper.getInstance(context).updateCidList();
					viewHandler.sendEmptyMessage(3000);
				}else{
					viewHandler.sendEmptyMessage(3001);
				}
			}else{
				viewHandler.sendEmptyMessage(3001);
			}
		}else if(requestid == deleteReqeustid){
			deleteReqeustid = -1;
			//在数据库删除
			if(error == RvsError.SUCESS){
				CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(cid));
				if(cameraInfo != null){
					// The camera is deleted from the database and from the in-memory helper, and
					// only then is the list refreshed, so the refresh no longer includes it.
					MyViewerHelper.getDbHelper().delete(cameraInfo);
					MyViewerHelper.getInstance(context).removeCameraInfo(cameraInfo);
					MyViewerHelper.getInstance(context).updateCidList();
					viewHandler.sendEmptyMessage(3000);
				}else{
					viewHandler.sendEmptyMessage(3001);
				}
			}else{
				viewHandler.sendEmptyMessage(3001);
			}
		}
		
	}

	@Override
	public void onAddCidFinish(long requestId, RvsError error,String nonBindAccount) {
		SdkLog.Logger(mSdkLogTag, "onAddCidFinish--requestId:"+requestId+"---error:"+error+"---account:"+nonBindAccount);
		Log.d(TAG, "onAddCidFinish======"+requestId+",,,,,,re "+error.intValue()+",,,,,,error==="+error.intValue()+",,,,,account==="+nonBindAccount);
		if(requestId == addCidRequestid){
			addCidRequestid = -1;
			 // PEER_OFFLINE and PEER_ERRSECRET are handled like success: the device is stored
			 // locally if absent and 2000 is posted.
			 if(error == RvsError.SUCESS || error == RvsError.PEER_OFFLINE || error == RvsError.PEER_ERRSECRET){
                 CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(cid));
				 if(cameraInfo == null){
					 MyViewerHelper.getInstance(context).addOrUpdateStreamer(Long.parseLong(cid),user,pwd);
					 MyViewerHelper.getInstance(context).updateCidList();
				 }
  				 viewHandler.sendEmptyMessage(2000);
			}else if(error == RvsError.INF_AVS_HAVEBINDBYOUTHER){	//当前摄像头被其它用户绑定
				Message message = viewHandler.obtainMessage();
				message.what = 2004;
				message.obj = nonBindAccount;
				message.sendToTarget();
			}else if(error == RvsError.USR_AVS_EXISTED){		//用户已经添加
                CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(cid));
                if(cameraInfo == null){
                    MyViewerHelper.getInstance(context).addOrUpdateStreamer(Long.parseLong(cid),user,pwd);
                    MyViewerHelper.getInstance(context).updateCidList();
                }
				viewHandler.sendEmptyMessage(2003);
			}else if(error == RvsError.PEER_NORIGHT){	//表示添加设备序列号不正确
				viewHandler.sendEmptyMessage(2005);
			}else if(error == RvsError.AUTHER_STREAMCID_NOTEXIST){	//没有找到cid的mid，证明序列号不正确
				viewHandler.sendEmptyMessage(2005);
			}else if(error == RvsError.NET_TIMEOUT){
                viewHandler.sendEmptyMessage(2006);
            }else{
				//这里是不确定添加 什么情况，提交添加失败
				viewHandler.sendEmptyMessage(2001);
			}
		}else if(requestId == addApCidRequestid){
			addApCidRequestid = -1;
			boolean addFinashFA = false;

			// The AP branch maps errors like the normal add branch, except that
			// INF_AVS_HAVEBINDBYOUTHER has no branch of its own here and falls into 2001.
			if(error == RvsError.SUCESS || error == RvsError.PEER_OFFLINE || error == RvsError.PEER_ERRSECRET){

                CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(apCid));
                if(cameraInfo == null){
                    MyViewerHelper.getInstance(context).addOrUpdateStreamer(Long.parseLong(apCid),user,pwd);
                    MyViewerHelper.getInstance(context).updateCidList();
                }
                viewHandler.sendEmptyMessage(2000);
				addFinashFA = true;
			}else if(error == RvsError.USR_AVS_EXISTED){
				CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(apCid));
				if(cameraInfo == null){
					MyViewerHelper.getInstance(context).addOrUpdateStreamer(Long.parseLong(apCid),user,pwd);
					MyViewerHelper.getInstance(context).updateCidList();
				}
				viewHandler.sendEmptyMessage(2003);
				addFinashFA = true;
			}else if(error == RvsError.PEER_NORIGHT){
				viewHandler.sendEmptyMessage(2005);
			}else if(error == RvsError.AUTHER_STREAMCID_NOTEXIST){
				viewHandler.sendEmptyMessage(2005);
			}else if(error == RvsError.NET_TIMEOUT){
                viewHandler.sendEmptyMessage(2006);
            }else{
				//这里是不确定添加 什么情况，提交添加失败
				viewHandler.sendEmptyMessage(2001);
			}

			// Only success and already-existing stop the cycle. Any other error, for example
			// NET_TIMEOUT, posts its code and schedules another attempt 10 seconds later while
			// currentCount is below 10. That gives at most 11 requests per addCidFromAP call.
			if(!addFinashFA){
				if(currentCount < RETRYCOUNT) {
					timer.schedule(new TimerThread(), RETRYTIME);
					currentCount++;
				}
			}
		}
		
	}

	/**
	 * 获取avscid回调
	 */
	@Override
	public void onGetAvsCid(int requestid, long cid, RvsError error) {
		SdkLog.Logger(mSdkLogTag,"onGetAvsCid--requestId:"+requestid+"---cid:"+cid+"---error:"+error);
		Log.d("onGetAvsCid", "onGetAvsCid requestId=="+requestid+",,,cid=="+cid+",,,,error=="+error.intValue());
		// getAvsCidRequestid is an int and is compared with the int id given to this callback.
		if(requestid == getAvsCidRequestid ){
			getAvsCidRequestid = -1;
			Message msg = viewHandler.obtainMessage();
			// On success mFlag, saved by getAvsCidByLicense, picks the code: 3 gives 404, 4 gives
			// 405, 6 gives 407, and any other value gives 2001. The cid travels as a String in
			// obj.
			if(error == RvsError.SUCESS){
				msg.obj = String.valueOf(cid);
				if(mFlag == 3){
					msg.what = 404;
				} else if(mFlag == 4){
					msg.what = 405;
				}else if(mFlag == 6){
					msg.what = 407;
				}else {
					msg.what = 2001;
				}
			}else{
				// A missing license gives 5007. Any other error gives 2001 with no obj.
				if(error == RvsError.AUTHER_LICENSE_NOTEXIST){
					msg.what = 5007;
				}else{
					msg.what = 2001;
				}
			}
			msg.sendToTarget();
		}
	}
	
	
	/**
	 * 定时重新添加ap模式设备
	 */
	public class TimerThread extends TimerTask{
		@Override
		public void run() {
			try {
                    // Runs on the timer thread. If the device has appeared locally meanwhile, 2003
                    // is posted and no new request is sent, which ends the retry chain.
                    CameraInfo cameraInfo = MyViewerHelper.getInstance(context).getCameraInfo(Long.parseLong(apCid));
                    if(cameraInfo != null){
                        viewHandler.sendEmptyMessage(2003);
                    }else {
                        // The new id overwrites addApCidRequestid, so only the latest attempt's
                        // result is matched in onAddCidFinish.
                        addApCidRequestid = athomehttp.addCid(Long.parseLong(apCid), user, pwd);
                        Log.d(TAG,"addApCidRequestid===="+addApCidRequestid+",,,apCid=="+apCid+",,user=="+user + ",,,count=="+currentCount);
                        SdkLog.Logger(mSdkLogTag,"addCid--addApCidRequestid:"+addApCidRequestid+"---apCid:"+apCid+"---user:"+user + "---count=="+currentCount);

                    }
			} catch (Exception e) {

			}
		}
	}
}
