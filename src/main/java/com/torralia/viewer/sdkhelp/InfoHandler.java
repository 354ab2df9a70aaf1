/*
 * A lazily created shared helper that holds the RvsInternal instance and forwards user mid and
 * session id calls to the shared AtHomeHttp.
 */
package com.torralia.viewer.sdkhelp;

import com.taltavik.rvs.internal.RvsInternal;

public class InfoHandler{
	
	RvsInternal rvsInternal;
	private static InfoHandler infoHandler = null;
	public static InfoHandler getInstance(){
        if(infoHandler == null){
            infoHandler = new InfoHandler();
        }
		return infoHandler;
	}

	public InfoHandler(){
		if(rvsInternal == null){
			rvsInternal = RvsInternal.getRvsInternalInstance();
		}

	}
	
	public boolean isRenew(int type){
		boolean isRenew = false;
	    // Type 2 or lower counts as a renewal, so 2 gives true and 3 gives false.
	    isRenew = type<=2;
		return isRenew;
	}

	/**
	 * 获取用户mid
	 */
	public String getUserMid(){
		return AtHomeHttp.getInstance().getUserMid();
	}

	/**
	 * 获取用户sessionid
	 */
	public String getUserSessionId(){
		return AtHomeHttp.getInstance().getSessionId();
	}


	/**
	 * 设置用户sessionid
	 * @param sessionid
	 */
	public void setUsrSessionId(String sessionid){
		AtHomeHttp.getInstance().setUsrSessionId(sessionid);
	}
}
