/*
 * Runs a test-email request for a device ID and an address through AsyncUtil, which receives this
 * object as both the work and the callback. The outcome goes to the Handler as an empty message: 2
 * when the returned JSON code is 1000, 3 otherwise. sendEmail stores the ID and address before
 * starting the request because call reads them.
 */
package com.torralia.viewer.setting;

import android.content.Context;
import android.os.Handler;

import com.torralia.viewer.async.AsyncUtil;
import com.torralia.viewer.async.Callable;
import com.torralia.viewer.async.CallbackMessage;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.http.bean.JsonReturn;

public class EmailHandler implements Callable<String>,CallbackMessage<String>{
	Context context;
	Handler handler;
	String avsCid;
	String email;
	public EmailHandler(Context context,Handler handler ){
		this.context = context;
		this.handler = handler;
	}
	
	public void sendEmail(String avsCid,String email){
		this.avsCid = avsCid;
		this.email = email;
		 AsyncUtil.doAsync(1,context,this,this);
	}
	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		try {
			System.out.println(pCallbackValue);
			JsonReturn jsonReturn = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
			if(jsonReturn.getCode() == 1000){
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public String call(int requestid) {
		String result = null;
		try {
			// Exceptions are swallowed, so a failed request reaches onComplete as a null value.
			result = UserHttpApi.getInstance().send_testEmail(email, avsCid);
		} catch (Exception e) {
		}
		return result;
	}

}
