/*
 * Runs the email login, registration, password-retrieval and logout requests chosen by a request
 * code, and turns each server reply into an integer message for the caller's Handler. A caller
 * sets credentials with setRequestValue; doThing then hands this object to AsyncUtil.doAsync both
 * as the work and as the receiver. The work is call, which picks the UserHttpApi method; the
 * receiver is onComplete, which parses the reply. A successful login stores the session in
 * UserInfo, and a successful registration immediately starts a login with the same credentials.
 */
package com.torralia.viewer.login;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.async.AsyncUtil;
import com.torralia.viewer.async.Callable;
import com.torralia.viewer.async.CallbackMessage;
import com.torralia.viewer.http.JsonReturnCode;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.http.bean.JsonReturn;
import com.torralia.viewer.utils.CommonUtil;

public class CommonUserLoginHandler implements Callable<String>,CallbackMessage<String>
{
	
    public static final int LoginHandler_LOGIN = 2;
    public static final int LoginHandler_REG = 3;
    public static final int LoginHandler_FIND = 4;
    public static final int LoginHandler_LOGINOUT = 5;
	int request;
	String email;
	String pwd;
	int cidFlag;
	String sessionid;
	/**
	 * Set to true once registration succeeds and the automatic login starts.
	 */
	boolean isResigter = false;
	Context context;
	Handler handler;
	private UserInfo mUserInfo;
	public CommonUserLoginHandler(Context context,Handler handler) {
		this.context = context;
		this.mUserInfo = UserInfo.getUserInfo(context.getApplicationContext());
		this.handler = handler;
		
	}
	
	/**
	 * Must run before doThing for login, registration and retrieval, because call reads email and
	 * pwd from these fields.
	 */
	public void setRequestValue(String email,String pwd)
	{
		this.email = email;
		this.pwd = pwd;
	}
	
	/**
	 * Stores the request code and dispatches it. onComplete also calls this after a successful
	 * registration, reusing the same email and password.
	 */
	public void doThing(int request)
	{
		this.request = request;
		AsyncUtil.doAsync(request, context, this, this);
	}

	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		
		// An empty reply is reported as generic failure 1, before any handling specific to the
		// request code.
		if(CommonUtil.isEmpty(pCallbackValue))
		{
			handler.sendEmptyMessage(1);
			return;
		}
		UserHttpApi.getInstance();
		// The reply "time_out" maps to -3030 for every request type, including logout.
		if("time_out".equals(pCallbackValue))
		{
			handler.sendEmptyMessage(-3030);
			return;
		}
		if(requestid == LoginHandler_LOGIN)
		{
			 try {
		            // Parsed once as JsonReturn to read only the code, then again as
		            // UserLoginResponse for the session details.
		            JsonReturn resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class); 
		            if(resp.getCode() == JsonReturnCode.code_succ) {
		                UserLoginResponse userResp = JsonSerializer.deSerialize(pCallbackValue, UserLoginResponse.class);
		                if(userResp.getCode() == JsonReturnCode.code_succ) {
		                	// Marks the user as logged in with the entered email and stores the
		                	// session id and recommended URL from the reply's desc; message 0
		                	// means the login succeeded.
		                	mUserInfo.setLoginInfo(true,email,userResp.getDesc().getSessionid(),userResp.getDesc().getRecommandurl());
		            		handler.sendEmptyMessage(0);
		                }
		                return;
		            }
		            else if(resp.getCode() == JsonReturnCode.code_invaid) {
		                handler.sendEmptyMessage(1);
		                return;
		            }
		            else if(resp.getCode()== JsonReturnCode.code_fail)
		            {
		            	handler.sendEmptyMessage(1);
	            		return;
		            }
		            else if(resp.getCode()== 1003)
		            {
		            	handler.sendEmptyMessage(1003);
	            		return;
		            }
		            else if(resp.getCode()== 1005)
		            {
		            	handler.sendEmptyMessage(1005);
	            		return;
		            }
		            else if(resp.getCode()== 1020)
		            {
		            	handler.sendEmptyMessage(1020);
	            		return;
		            }
		            handler.sendEmptyMessage(1);
		        } catch (Exception e) {
		            e.printStackTrace();
		            handler.sendEmptyMessage(1);
		            return;
		        }

		}else if(requestid == LoginHandler_REG){
			 try {
				 JsonReturn jsonReturn = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
		            if(jsonReturn.getCode() == JsonReturnCode.code_succ) {
		                // After a successful registration a toast is shown and login runs next, so
		                // the Handler gets the login's message (0 on success) rather than one for
		                // registration.
		                Toast.makeText(context, R.string.warnning_member_account_sucess, Toast.LENGTH_SHORT).show();
		                isResigter = true;
		                doThing(LoginHandler_LOGIN);
		                return;
		            }
		            else if(jsonReturn.getCode() == JsonReturnCode.account_exist) {              
		            	// Message 1006 tells the Handler the account already exists.
		            	handler.sendEmptyMessage(1006);
	            		return;
		            }
		            else {
		            	handler.sendEmptyMessage(1);
	            		return;
		            }
		        } catch (Exception e) {
		        	handler.sendEmptyMessage(1);
            		return;
		        }
		}else if(requestid ==  LoginHandler_FIND)
		{
			 try {
				 JsonReturn jsonReturn = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
		            if(jsonReturn.getCode() == JsonReturnCode.code_succ) {
		            	// Message 1007 signals that retrieval succeeded, while 1005 and 1020 pass
		            	// through as they do for login.
		            	handler.sendEmptyMessage(1007);
	            		return;
		            }
		            else if(jsonReturn.getCode() == 1005)
		            {
		    	    	handler.sendEmptyMessage(1005);
        		        return;
		            }
		            else if(jsonReturn.getCode() == 1020)
		            {
		            	handler.sendEmptyMessage(1020);
	            		return;
		            }else {
		            	handler.sendEmptyMessage(1);
	            		return;
		            }
		        } catch (Exception e) {
		        	
		        	 handler.sendEmptyMessage(1);
	            		return;
		        }
		}else if(requestid == LoginHandler_LOGINOUT){
			// Any non-empty reply other than "time_out" ends in 8000, and the body is not parsed.
			handler.sendEmptyMessage(8000);
			return;
		}

	}

	@Override
	public String call(int requestid) throws Exception {

		// No request is sent while clientCid is 0.
		if (0 == mUserInfo.clientCid) {
			return null;
		}
		if(requestid == LoginHandler_LOGIN)
		{
			// The company key is parsed with Long.parseLong, so a non-numeric key throws
			// NumberFormatException out of call. Service is fixed at 1, and the cid is the client
			// cid as text.
			return UserHttpApi.getInstance().login(email,pwd,String.valueOf(mUserInfo.clientCid),1, MyViewerHelper.getInstance(context).getCompanyID(), Long.parseLong(MyViewerHelper.getInstance(context).getCompanyKey()), MyViewerHelper.getInstance(context).getAppID());
		}else if (requestid == LoginHandler_REG){
			return UserHttpApi.getInstance().reg(email,pwd,String.valueOf(mUserInfo.clientCid),"",1, MyViewerHelper.getInstance(context).getCompanyID(), Long.parseLong(MyViewerHelper.getInstance(context).getCompanyKey()), MyViewerHelper.getInstance(context).getAppID());
		}else if (requestid == LoginHandler_FIND ){
			return UserHttpApi.getInstance().retrieve(email, MyViewerHelper.getInstance(context).getCompanyID(), Long.parseLong(MyViewerHelper.getInstance(context).getCompanyKey()), MyViewerHelper.getInstance(context).getAppID());
		}else if (requestid == LoginHandler_LOGINOUT ){
			// Logout sends only the stored session id, so email and pwd are not needed.
			return UserHttpApi.getInstance().logout(mUserInfo.sessionId);
		}
		return null;
	}
	

}
