/*
 * Wraps the SDK account object behind one shared instance: most public methods pass straight
 * through to it and return its request id or value. The SDK's asynchronous results come back
 * through the callback methods at the bottom. Each callback fans its result out to one of four
 * listener lists, so a caller keeps the returned id and registers a listener that checks for it.
 * The account callback is attached once in the constructor. Add-device results are wired per call
 * by passing this instance into addCid. Listeners stay registered until removed explicitly.
 */
package com.torralia.viewer.sdkhelp;

import android.util.Log;

import com.taltavik.rvs.viewer.Account;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.DeviceBindStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsTaskId;

import java.util.ArrayList;

public class AtHomeHttp implements Account.AccountCallback,Account.AddCidCallback{
	Account accout = null;
	public static AtHomeHttp atHomeHttp = null;
	/**
	 * Listeners are called in registration order. add does not check for duplicates, so a listener
	 * added twice is called twice per result, and one remove call drops only one copy.
	 */
	private ArrayList<SdkRequestCallback> sdkRequestCallbacks = new ArrayList<>(0);
	private ArrayList<SdkLoginCallback> sdkLoginCallbacks = new ArrayList<>(0);
	private ArrayList<SdkPointCallback> sdkPointCallbacks = new ArrayList<>(0);
	private ArrayList<SdkAddCidCallback> sdkAddCidCallbacks = new ArrayList<>(0);
	
	/**
	 * Created lazily on the first call and reused afterwards, so every caller shares the same
	 * listener lists and the same account callback registration.
	 */
	public static AtHomeHttp getInstance(){
		if(atHomeHttp == null){
			atHomeHttp = new AtHomeHttp();
		}
		return atHomeHttp;
	}
	
	/**
	 * Registering this as the account callback here is what routes login, point and generic
	 * request results into the on* methods below. Creating a second instance would re-register on
	 * the same account.
	 */
	public AtHomeHttp(){
		accout = Viewer.getViewer().getAccount();
		accout.setAccountCallback(this);
	}
	
	public void addSdkRequestCallback(SdkRequestCallback callback){
		if(callback != null){
			sdkRequestCallbacks.add(callback);
		}
	}
	
	public void addSdkLoginCallback(SdkLoginCallback callback){
		if(callback != null){
			sdkLoginCallbacks.add(callback);
		}
	}
	
	public void addSdkPointCallback(SdkPointCallback callback){
		if(callback != null){
			sdkPointCallbacks.add(callback);
		}
	}
	public void addSdkAddCidCallback(SdkAddCidCallback callback){
		if(callback != null){
			sdkAddCidCallbacks.add(callback);
		}
	}
	/**
	 * remove matches by equals and takes out only the first occurrence. A null or unknown listener
	 * is ignored.
	 */
	public void removeSdkAddCidCallback(SdkAddCidCallback callback){
		if(callback != null){
			if(sdkAddCidCallbacks.contains(callback)){
				sdkAddCidCallbacks.remove(callback);
			}
		}
	}
	public void removeSdkRequestCallback(SdkRequestCallback callback){
		if(callback != null){
			if(sdkRequestCallbacks.contains(callback)){
				sdkRequestCallbacks.remove(callback);
			}
		}
	}
	
	public void removeSdkLoginCallback(SdkLoginCallback callback){
		if(callback != null){
			if(sdkLoginCallbacks.contains(callback)){
				sdkLoginCallbacks.remove(callback);
			}
		}
	}
	
	public void removeSdkPointCallback(SdkPointCallback callback){
		if(callback != null){
			if(sdkPointCallbacks.contains(callback)){
				sdkPointCallbacks.remove(callback);
			}
		}
	}
	
	public void autoLogin(boolean enabled){
		accout.autoLogin(enabled);
	}
	
	/**
	 * The returned value is the SDK's request id, but login outcomes arrive in onLoginResult,
	 * which carries a state and an error rather than an id.
	 */
	public long loginByEmail(String email,String password){
		return accout.loginByEmail(email, password);
	}
	
	public long loginByPhoneNumber(String place,String phoneno,String password){
		return accout.loginByPhoneNumber(place, phoneno, password);
	}
	
	public long registerByEmail(String email,String password){
		return accout.registerByEmail(email, password);
	}
	
	public long registerByPhoneNumber(String place,String phoneno,String vcode,String password){
		return accout.registerByPhoneNumber(place, phoneno, vcode, password);
	}
	
	public long getTaskPoint(RvsTaskId taskId){
		return accout.getTaskPoint(taskId);
	}
	
	public long logout(){
		return accout.logout();
	}
	
	public long findPwdByEmail(String email){
		return accout.findPwdByEmail(email);
	}
	
	public long resetPwdByMobilephone(String place,String phoneno,String newPwd,String vcode){
		return accout.resetPwdByMobilephone(place, phoneno, newPwd, vcode);
	}
	/**
	 * 
	 * @param cid 添加设备cid号
	 * @param streamerUsername 设备登录用户名
	 * @param streamerPassword 设备登录密码
	 * @return 请求id
	 */
	public long addCid(long cid,String streamerUsername,String streamerPassword){
		// Passing this as the add callback makes the result arrive in onAddCidFinish, not in
		// onGetRequestResult. Listeners must be in sdkAddCidCallbacks to see it.
		return accout.addCid(cid, streamerUsername, streamerPassword,this);
	}
	
	public long updateCidInfo(long cid,String streamerUsername,String streamerPassword){
		// The result id is delivered through onGetRequestResult. CidOperationHandler matches it
		// there, as it also does for removeCid and updateCidList.
		return accout.updateCidInfo(cid, streamerUsername, streamerPassword);
	}
	
	public long removeCid(long cid){
		return accout.removeCid(cid);
	}
	
	public long updateCidList(){
		return accout.updateCidList();
	}
	
	public long sendTestEmail(String email){
		// The second SDK argument is always passed as null from here.
		return accout.sendTestEmail(email,null);
	}
	
	public long transferService(long srcCid,long dstCid){
		return accout.transferService(srcCid, dstCid);
	}
	
	public String getSessionId(){
		return accout.getSessionId();
	}
	
	public long getTotalPoint(){
		return accout.getTotalPoint();
	}
	
	public int cancelRequest(int requestId){
		return accout.cancelRequest(requestId);
	}
	
	public CidInfo[] getCidList(){
		return accout.getCidList();
	}

	public String getUserMid(){
		return accout.getUsrMid();
	}
	
	//是否被本账号绑定
	public boolean isDeviceBind(long avsCid){
		// True only for BIND_BY_SELF. Any other status, including a device bound by another
		// account, gives false.
		DeviceBindStatus bindStatus = accout.getDeviceBindStatus(avsCid);
		return bindStatus == DeviceBindStatus.BIND_BY_SELF;
	}
	
	public long bindDevice(long avsCid){
		return accout.bindDevice(avsCid);
	}
	
	public long unbindDevice(long avsCid){
		return accout.unbindDevice(avsCid);
	}
	
	public boolean setUsrSessionId(String sessionid){
		return accout.setUsrSessionId(sessionid);
	}
	
	@Override
	public void onGetRequestResult(long requestId, RvsError error) {
		System.out.println("Http result requestId==="+requestId+",,,,"+error.intValue());
		if(sdkRequestCallbacks.size()>0){
			Log.i("DJC", "DJC-requestId:"+requestId);
			for(SdkRequestCallback callback:sdkRequestCallbacks){
				if(callback!=null){
					callback.reqeustResult(requestId, error);	
				}
			}
		}
	}

	@Override
	public void onGetPhoneNumberVerifyCode(long requestId, String phoneNumber,
			RvsError error) {
		
	}

	/**
	 * Task point results and total point results share the same listener list but call different
	 * methods on it (pointResult here, totalPointResult in onGetTotalPoint).
	 */
	@Override
	public void onGetTaskPoint(long requestId, int point, int totalPoint,
			int taskId, RvsError error) {
		System.out.println("onGetTaskPoint requestId ==="+requestId+",,taskPoint===="+point+",,,totalPoint=="+totalPoint+",,,,,,,remain==="+taskId+",,,,,,,error==="+error.intValue());
		if(sdkPointCallbacks.size()>0){
			for(SdkPointCallback callback:sdkPointCallbacks){
				if(callback!=null){
					callback.pointResult(requestId, point, totalPoint,taskId, error);
				}	
			}
		}
	}

	@Override
	public void onLoginResult(AccountLoginState state, RvsError error) {
		System.out.println("login http state===="+state.intValue()+",,,,,,,error==="+error.intValue());
		if(sdkLoginCallbacks.size()>0){
			for(SdkLoginCallback callback:sdkLoginCallbacks){
				if(callback!=null){
					callback.loginResult(state, error);	
				}
			}
		}
	}

	@Override
	public void onCidBindedByOtherAccount(long cid) {
		
	}

	@Override
	public void onGetTotalPoint(long requestId, long point, RvsError error) {
		System.out.println("onGetTotalPoint requestId==="+requestId+",,,,point===="+point+",,,,error==="+error.intValue());
		if(sdkPointCallbacks.size()>0){
			for(SdkPointCallback callback:sdkPointCallbacks){
				if(callback!=null){
					callback.totalPointResult(requestId, point,error);
				}
			}
		}
	}

	@Override
	public void onGetShortMsgNum(long requestId, int amount, int newAmount,
			RvsError error) {
		
	}

	@Override
	public void onQueryTaskStatus(long requestId, int taskStatus, RvsError error) {
		
	}

	@Override
	public void onAddCidFinish(long requestId, RvsError error,String nonBindAccount) {
		if(nonBindAccount == null){
			nonBindAccount = "";
		}
		if(sdkAddCidCallbacks.size()>0){
			Log.e("CidOperationHandler", "callback size"+sdkAddCidCallbacks.size());
			for(SdkAddCidCallback callback:sdkAddCidCallbacks){
				if(callback!=null){
					callback.onAddCidFinish(requestId, error, nonBindAccount);
				}	
			}
		}
	}
	
	
	
	/**
	 * 第三方登录
	 */
	public long loginByThirdSymBol(String symbol, String userMid, String requester){
		return accout.loginByThirdSymBol(symbol, userMid, requester);
	}
	@Override
	public String toString() {
		// Reports only the listener counts, for example AtHomeHttp{sdkRequestCallbacks=2, ...},
		// not the listeners themselves.
		return "AtHomeHttp{" +
				"sdkRequestCallbacks=" + sdkRequestCallbacks.size() +
				", sdkLoginCallbacks=" + sdkLoginCallbacks.size() +
				", sdkPointCallbacks=" + sdkPointCallbacks.size() +
				", sdkAddCidCallbacks=" + sdkAddCidCallbacks.size() +
				'}';
	}
}
