/*
 * Bridges point results from the shared AtHomeHttp instance to a UI Handler. The constructor
 * registers this object as a point callback. getTaskPoint stores the request id it gets back, and
 * pointResult forwards only the result carrying that id, as a Message whose what is chosen from
 * the error. totalPointResult forwards every total-point result as a string. removeCallBack
 * unregisters this object and drops the Handler, so any later callback is ignored.
 */
package com.torralia.viewer.sdkhelp;

import android.os.Handler;
import android.os.Message;

import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsTaskId;

public class PointHandler implements SdkPointCallback
{
	private static final String TAG = "PointHandler";
	AtHomeHttp athomehttp;
	Handler viewHandler;
	long getTaskPointRequestid;
	private String mSdkLogTag;
	public static final int SIGN_FAIL = 0;
	public static final int SIGN_SUCCESS = 1;
	public static final int SIGN_HAS_AGAIN = 1;
	public static final int MSG_GET_TOTAL_POINT = 200001;
	public PointHandler(Handler viewHandler, String tag)
	{
		super();
		this.viewHandler = viewHandler;
		this.mSdkLogTag = "PointHandler_" + tag;
		athomehttp = AtHomeHttp.getInstance();
		athomehttp.addSdkPointCallback(this);
	}
	
	public void removeCallBack()
	{
		athomehttp.removeSdkPointCallback(this);
		viewHandler = null;
	}
	
	public long getTotalPoint()
	{
		 return athomehttp.getTotalPoint();
	}
	
	public void getTaskPoint(RvsTaskId taskid)
	{
		getTaskPointRequestid = athomehttp.getTaskPoint(taskid);
	}
	
	@Override
	public void pointResult(long requestId, int pointEarned, int pointTotal,
			int pointRemain, RvsError error)
	{
		// A null Handler means removeCallBack has already run, so nothing is posted.
		if(viewHandler ==null)
			return;
		
		if(requestId == getTaskPointRequestid)
		{
			// The id is reset so that a second callback with the same id is not forwarded again.
			getTaskPointRequestid = -1;
			Message message = viewHandler.obtainMessage();
			if(error == RvsError.SUCESS)
			{
				message.what = SIGN_SUCCESS;
			}
			else if(error == RvsError.USR_SIGN_AGAIN)
			{
				message.what = SIGN_HAS_AGAIN;
			}
			else
			{
				message.what = SIGN_FAIL;
			}
			// arg1 carries the points earned and arg2 the new total. obj keeps the raw error for
			// the receiver.
			message.obj = error;
			message.arg1 = pointEarned;
			message.arg2 = pointTotal;
			message.sendToTarget();
		}
	}

	@Override
	public void totalPointResult(long requestId, long totalPoint, RvsError error)
	{
		// Every result is forwarded whatever its requestId or error. The long total travels as a
		// String in obj because the arg fields are ints.
		if(viewHandler != null )
		{
			Message msg = viewHandler.obtainMessage();
			msg.obj = totalPoint+"";
			msg.what = MSG_GET_TOTAL_POINT;
			msg.sendToTarget();
		}
	}

}
