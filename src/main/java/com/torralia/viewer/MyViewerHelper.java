/*
 * Connects the app to the remote-video viewer SDK as a single shared instance. It supplies app
 * identity from manifest meta-data and reacts to login, streamer-state, custom-command and
 * cloud-cache callbacks. It also keeps an in-memory list of CameraInfo records that are mirrored
 * into a database through CameraInfoManager. SDK state callbacks are wrapped in Messages and
 * queued to a background HandlerThread, whose handler updates each camera's online state, notifies
 * the registered CameraStateListeners and sends broadcasts. A separate smart-cache path copies
 * scene modes and sensor configs into the static deviceCacheMap. getInstance must be called first,
 * because it sets mContext and mCameraInfoManager, registers the listeners, starts login and
 * issues the local-cache size query that the rest of the code depends on.
 */
package com.torralia.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltavik.rvs.internal.ChargeInfo;
import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CloudInfo;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.ScheduleInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CloudCacheCallback;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.CloudBaseStatus;
import com.taltavik.rvs.viewer.constant.LocalStoreType;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.db.DeviceInfoCache;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.setting.ipc.gsonMode.GetAlarmCtrlRspBean;
import com.torralia.viewer.smart.constants.SmartUtils;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.ImageDownloader2;
import com.torralia.viewer.utils.PrefUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MyViewerHelper extends ViewerInitHelper implements CustomCommandListener, CloudCacheCallback {

	private static final String TAG = "MyViewerHelper";
	/**
	 * Shared camera list, created lazily under mLock by ensureCameraInfos and loaded on a
	 * background thread from getInstance. Code that reads it directly must handle null until that
	 * load has run. It is volatile so that the list assigned inside the lock is seen by other
	 * threads.
	 */
	private static volatile List<CameraInfo> mCameraInfos;

	/**
	 * Default camera thumbnail, decoded once from a drawable resource when the singleton is first
	 * created.
	 */
	private static Bitmap mCameraDefaulThumb;
	private static CameraInfoManager mCameraInfoManager;
	/**
	 * The single instance; it is assigned only on the first call to getInstance.
	 */
	private static MyViewerHelper mViewer;
	/**
	 * Lock object for the lazy creation of mCameraInfos in ensureCameraInfos.
	 */
	private static Object mLock = new Object();
	private LoginListener mLoginListener;
	/**
	 * Receivers of camera state and list-refresh callbacks; addCameraStateListener keeps the
	 * entries unique.
	 */
	private List<CameraStateListener> mCameraStateListeners = new ArrayList<MyViewerHelper.CameraStateListener>();
	/**
	 * Context saved on the first getInstance call and used for preferences and broadcasts; it
	 * stays null until then, which turns both destoryApp variants into no-ops.
	 */
	private static Context mContext;
	private UserInfo mUserInfo;

	
	/**
	 * Message.what codes read by ExtractHandler; extract() queues messages carrying them onto the
	 * background thread.
	 */
	private static final int SESSION_STATE_CHANGE = 1;
	private static final int STREAME_RPRESENCE_STATE = 2;
	private static final int STREAME_INFOUPDATE = 3;
	private static final int STREAME_STATE_NEW=4;
    private static final int STREAME_MODEINFOUPDATE = 5;
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long GET_THUMB_PERIOD = 10 * 60 * 1000;
	/**
	 * Background thread and its handler, both created lazily in extract() and created again if the
	 * thread is no longer alive.
	 */
	private HandlerThread mHandlerThread;
	private ExtractHandler mExtractHandler;
	/**
	 * Plain Handler bound to the looper of the thread that constructs the singleton.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Per-camera time values keyed by cid, read in the SESSION_STATE_CHANGE branch of
	 * ExtractHandler.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Long, Long> mThumbsGetTime = new HashMap<Long, Long>();
	private HashMap<Long, Long> mThumbRequestMap = new HashMap<Long, Long>();
	/**
	 * Snapshot taken by backupInfoLists before the live list is cleared. The three-argument
	 * addOrUpdateStreamer uses it to restore each camera's through flag.
	 */
	private static List<CameraInfo> mBackupCameraInfos;
	public static String mSsids = "";
	public static String mSsidLicense = "";
	public static String mSsidMode = "";
	public static String WIFI_DEFAULT_NAME = "-1+a";
	public static String WIFI_NAME = "";
	public static String WIFI_PWD = "";
	public static final int COMMONDID_ALARM_CTRL=1909;
	/**
	 * Snapshot made by copyLastInfoLists. addOrUpdateStreamer reads it to carry a camera's last
	 * known online state into a newly created record.
	 */
	private static List<CameraInfo> mLastSyncCameraInfos;
	
	/**
	 * String flag that defaults to "0", exposed through the plain getter and setter further down.
	 */
	private String isWifiPwdPlay="0";
	
	/**
	 * Maps camera id to the alarm-control enable value taken from GetAlarmCtrlRsp replies; a newer
	 * reply from the same camera overwrites the older value.
	 */
	public HashMap<Long, String> mAlarmCtrlMap = new HashMap<Long, String>();
	/**
	 * Request id returned by the local-cache query in getInstance. onCloudCacheSize acts only on
	 * the reply that carries this id.
	 */
	private static long getLocalCacheReqId = 0;
	/**
	 * Gate for updateSmartCache. It is set true at startup and on each sensor-info update, and
	 * updateSmartCache itself never resets it.
	 */
	private static boolean needUpdateSmartCache = false;
	/**
	 * Per-camera smart cache built by updateSmartCache; a camera's entry is put into the map only
	 * when it is first created.
	 */
	public static Map<Long, DeviceInfoCache> deviceCacheMap = new HashMap<Long, DeviceInfoCache>();
	
	/**
	 * Private so that every caller goes through getInstance; it loads the stored user info,
	 * including the saved client cid, for this context.
	 */
	private MyViewerHelper(Context context) {
		super(context);
		mUserInfo = UserInfo.getUserInfo(context);
	}

	/**
	 * Returns the singleton and builds it on the first call. The first call constructs the object,
	 * decodes the default thumbnail, creates the database manager, starts the background camera
	 * load, stores the context, registers the command, cloud-cache and SSID callbacks, starts
	 * login, arms the smart-cache flag and requests the local cache size. Each later call runs
	 * login() again and returns the existing instance.
	 */
	public static MyViewerHelper getInstance(Context context) {

		if (mViewer == null) {
			mViewer = new MyViewerHelper(context);
			mCameraDefaulThumb = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.avs_type_android);
			mCameraInfoManager = new CameraInfoManager(context);
			// Loads the camera records off the calling thread, so mCameraInfos may still be null
			// right after getInstance returns.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ensureCameraInfos();
				}
			}).start();
			// mContext is stored only after the loader thread has started. ensureCameraInfos needs
			// only mCameraInfoManager, which is assigned above.
			mContext = context;
			mViewer.registerCommondGlobal();
			mViewer.registerSsidResult();
			// Starts login; the outcome arrives later through onLoginResult.
			mViewer.login();
			MyViewerHelper.setUpdateStatus(true);
				// Asks the SDK for local cache usage; the answer comes back in onCloudCacheSize
				// tagged with this request id.
				getLocalCacheReqId = Viewer.getViewer().
		    			getMedia().getLocalCache(0,LocalStoreType.EN_CBMD_ALLSAPCE_QUERY);
		    	Log.d(TAG, "########### getLocalCache");
		} else {
			mViewer.login();
		
		}

		return mViewer;
	}
	/**
	 * Creates the list on first use, under mLock, from the database rows, and substitutes an empty
	 * list when the database returns null, so the result is never null. Later calls return the
	 * same list object.
	 */
	private static List<CameraInfo> ensureCameraInfos() {
		synchronized (mLock) {
			if (mCameraInfos == null) {
				List<CameraInfo> loaded = mCameraInfoManager.getAllCameraInfos();
				mCameraInfos = (loaded == null) ? new ArrayList<CameraInfo>() : loaded;
			}
			return mCameraInfos;
		}
	}

	/**
	 * Registers this object for custom-command replies and cloud-cache results.
	 * unregisterCommondGlobal removes only the command listener.
	 */
	private void registerCommondGlobal() {
		Viewer.getViewer().getCommand().addCustomCommandListener(this);
		Viewer.getViewer().getMedia().setCloudCacheCallback(this);
	}

	private void unregisterCommondGlobal() {
		Viewer.getViewer().getCommand().removeCustomCommandListener(this);
	}

	/**
	 * Installs one SDK SSID callback that forwards each event to whatever mSsidCallback holds at
	 * that moment. The target can therefore be swapped or cleared later without registering again.
	 */
	private  void registerSsidResult(){
		Viewer.getViewer().setSsidStateCallback(new Viewer.SsidStateCallback() {
			@Override
			public void onRemoteStreamerStateChange(String ssids, RemoteStreamerState remoteStreamerState, RvsError error) {

				if(mSsidCallback!=null){
					mSsidCallback.onRemoteStreamerStateChange(ssids, remoteStreamerState, error);
				}
			}
		});
	}
	
	
	public void setmSsidCallback(Viewer.SsidStateCallback mSsidCallback) {
		this.mSsidCallback = mSsidCallback;
	}

	/**
	 * When this is null, SSID state events from the SDK are dropped.
	 */
	private Viewer.SsidStateCallback mSsidCallback;
	
	public Viewer.SsidStateCallback getmSsidCallback() {
		return mSsidCallback;
	}

	/**
	 * Handles custom data replies. Only text containing GetAlarmCtrlRsp is parsed; its param
	 * enable value is stored for the sending camera, and the list listeners are then told to
	 * refresh.
	 */
	@Override
	public void onCustomCommandListener(long remoteCID, int commondId,String command) {

		Log.i("MyViewerHelper", "onCustomCommandListener  MyViewerHelper remoteCID:" + remoteCID+"---commandId"+commondId+"---command"+command);

		if(!TextUtils.isEmpty(command)){
			if(command.contains("GetAlarmCtrlRsp")){
				Log.i("MyViewerHelper", "GetAlarmCtrlRsp  MyViewerHelper :" + remoteCID+"---commandId"+commondId+"---command"+command);
				GetAlarmCtrlRspBean mGetAlarmCtrlRspBean = JsonSerializer.deSerialize(command, GetAlarmCtrlRspBean.class);
				mAlarmCtrlMap.put(remoteCID, mGetAlarmCtrlRspBean.getParam().getEnable());
				updateCidList();
				
			}
		
		}
		}
		
	
	/**
	 * Sends an alarm-control query as custom data, and the reply arrives through
	 * onCustomCommandListener. Callers narrow the long cid to int.
	 */
	private void sendAlarmCommand(int camId){
		
		// Fixed JSON request with an empty request id and no parameters.
		String mCallString="{\"msgname\":\"GetAlarmCtrlReq\",\"requestid\":\"\",\"param\":{}}";
		sendGlobalCommand(camId, mCallString);
	}
	
	/**
	 * Sends the text encoded as UTF-8 bytes. UTF-8 is always supported, but the checked exception
	 * from getBytes still has to be caught.
	 */
	private void sendGlobalCommand(int camId, String text){
		Log.i("MyViewerHelper", "onCustomCommandListener MyViewerHelper send:" + text);
		try {
			Viewer.getViewer().getCommand().sendCustomData(camId, text.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries alarm control for each camera currently marked ONLINE and holds the list's monitor
	 * while iterating. It does nothing before the camera list exists.
	 */
	public void sendAllAlarmCommand(){
		
		if(mCameraInfos!=null){
			synchronized(mCameraInfos) {
				for (CameraInfo bean : mCameraInfos) {
					if (bean.getIsOnline()==CameraInfo.AvsState.ONLINE) {
						sendAlarmCommand((int) bean.getCid());
						
					}
				}
			}
		}
		
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static CameraInfoManager getDbHelper() {
		return mCameraInfoManager;
	}

	public static boolean isCreate() {
		return mViewer != null;
	}

	/**
	 * Returns the live shared list rather than a copy, and null if the background load has not run
	 * yet.
	 */
	public List<CameraInfo> getAllCameraInfos() {
		return mCameraInfos;
	}

	/**
	 * Clears the listeners, removes the command listener and kills the process. Because the
	 * instance already exists, each getInstance call here also runs login() again. Without a
	 * stored context nothing happens.
	 */
	public void destoryApp() {
		if (mContext != null) {
			getInstance(mContext).mCameraStateListeners.clear();
			getInstance(mContext).setLoginListener(null);
			unregisterCommondGlobal();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Like destoryApp(), but it also logs out and finishes the given activity before killing the
	 * process, and it leaves the command listener registered. Both the stored context and the
	 * activity must be non-null.
	 */
	public void destoryApp(Activity currActivity) {
		if (mContext != null && currActivity != null) {
			getInstance(mContext).mCameraStateListeners.clear();
			getInstance(mContext).setLoginListener(null);
			getInstance(mContext).logout();
			currActivity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	/**
	 * Copies the current camera list into mBackupCameraInfos. A missing or empty list leaves the
	 * previous backup untouched, so an earlier backup survives a clear.
	 */
	public void backupInfoLists() {
		if (mCameraInfos != null && mCameraInfos.size() > 0) {
			if (mBackupCameraInfos == null) {
				mBackupCameraInfos = new ArrayList<CameraInfo>();
			}
			mBackupCameraInfos.clear();
			mBackupCameraInfos.addAll(mCameraInfos);
		}
	}

	/**
	 * Backs up before clearing, because clearing first would leave nothing to save.
	 * ensureCameraInfos makes sure there is a list to clear.
	 */
	public void removeAllCameraInfos() {
		backupInfoLists();
		ensureCameraInfos().clear();
	}

	/**
	 * Linear search by cid over the shared list. It returns null when there is no match or the
	 * list is not loaded, and any exception during iteration, such as a concurrent modification,
	 * is printed and also yields null.
	 */
	public CameraInfo getCameraInfo(long cid) {

		try {
			if (mCameraInfos != null) {
				for (CameraInfo camInfo : mCameraInfos) {
					if (cid == camInfo.getCid()) {
						return camInfo;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same search over the copyLastInfoLists snapshot, but without the exception guard.
	 */
	public CameraInfo getLasySyncCameraInfo(long cid) {
		if (mLastSyncCameraInfos != null) {
			for (CameraInfo camInfo : mLastSyncCameraInfos) {
				if (cid == camInfo.getCid()) {
					return camInfo;
				}
			}

		}
		return null;
	}

	/**
	 * Changes only the in-memory list; database writes go separately through mCameraInfoManager.
	 */
	public void addCameraInfo(CameraInfo camInfo) {
		ensureCameraInfos().add(camInfo);

	}

	/**
	 * Removes by equals() from the in-memory list only; the database row is untouched.
	 */
	public void removeCameraInfo(CameraInfo camInfo) {
		ensureCameraInfos().remove(camInfo);

	}
	
	/**
	 * Reads the "appid" string from the application's manifest meta-data, and returns null if the
	 * package lookup fails or the key is absent.
	 */
	@Override
	public String getAppID() {
		String ret = null;
		try {
			ret = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("appid");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	

	/**
	 * Reads the "companyid" string from manifest meta-data the same way as getAppID.
	 */
	@Override
	public String getCompanyID() {
		String ret = null;
		try {
			ret = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("companyid");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads the "companykey" string from manifest meta-data the same way as getAppID.
	 */
	@Override
	public String getCompanyKey() {
		String ret = null;
		try {
			ret = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("companykey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The license is always reported as an empty string.
	 */
	@Override
	public String getLicense() {
		return "";
	}


	/**
	 * Copies billing and cloud data from the SDK into the given camera in three steps: package
	 * info, then cloud alarm-record info, then a boolean flag derived from the streamer's app and
	 * SDK versions. It only changes the object in memory, and callers that want the result stored
	 * must persist it themselves.
	 */
	public void updateChargeinfo(long mStreamerCid, CameraInfo mCamera) {
		ChargeInfo[] mChargeInfo = Viewer.getViewer().getCombo()
				.getComboInfo(mStreamerCid);
		if (mChargeInfo != null && mChargeInfo.length > 0) {

			// Only the first entry decides. If its package id is 1000 or less, no charge data is
			// set at all, even when later entries would qualify.
			if (mChargeInfo[0].getPackageId() > 1000) {
				mCamera.setChargeInfo(mChargeInfo[0]);
				Map<Integer, String> tmpMap = new HashMap<Integer, String>();
				// Keeps the expiry date for each of the four listed package ids; if an id repeats,
				// the last entry's date wins.
				for (ChargeInfo bean : mChargeInfo) {
					if (bean.getPackageId() == 1128 || bean.getPackageId() == 1096 || bean.getPackageId() == 1064 || bean.getPackageId() == 1001) {
						tmpMap.put(bean.getPackageId(), bean.getExpireDate());
					}

				}
				mCamera.setPackageIdMap(tmpMap);

			}
		}
		
		
        // The cloud and version steps are skipped entirely when the streamer info manager is
        // absent.
        if (Viewer.getViewer().getStreamerInfoMgr() != null) {
            CloudInfo cInfo = Viewer.getViewer().getStreamerInfoMgr()
				    .getStreamerAlarmReocrdCloudInfo(mStreamerCid);
        	
            if (cInfo != null) {
                mCamera.setCloudInfo(cInfo);
            }

			StreamerInfo streamInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mStreamerCid);
			if(streamInfo!=null) {
	            try {
					// Keeps the first dot and drops the later ones so that the text parses as a
					// double. For example, "3.3.1" becomes "3." + "31" = "3.31". Any failure,
					// including a null version, lands in the catch block.
					String srcVersion = streamInfo.getSdkVersion();
					String tmp1 = srcVersion.substring(0,srcVersion.indexOf(".")+1);
					String tmp2 = srcVersion.substring(srcVersion.indexOf(".")+1,srcVersion.length());

					String sdkversion = tmp1+tmp2.replace(".","");
					Log.i("AnjiaHigh", mStreamerCid+"--sdkversion:" + sdkversion);
					double avsVersion = Double.valueOf(sdkversion);

	                // With the example above, 3.31 <= 3.3 is false, so the flag is set true; false
	                // is chosen only when the app version contains "AJ" and the parsed value is
	                // 3.3 or lower. If parsing throws, the flag keeps whatever value it had.
	                if(streamInfo.getAppVersion().contains("AJ") && avsVersion<=3.3){
	                    mCamera.setAnjiaHigh(false);
						Log.i("AnjiaHigh", mStreamerCid+" use custom ");
	                }else{
	                    mCamera.setAnjiaHigh(true);
						Log.i("AnjiaHigh", mStreamerCid+" not use custom ");
	                }
				}catch (Exception e){
					Log.i("AnjiaHigh", mStreamerCid+" error  so default use custom ");
				}
	        }
        }
	}

	/**
	 * Creates or refreshes the record for a cid from SDK streamer info plus the given credentials
	 * and bind flags. New cameras are written to the database and to the shared list, existing
	 * ones are updated in the database, and charge data is refreshed last. Streamer info for the
	 * cid must already exist, since its fields are read without a null check.
	 */
	public void addOrUpdateStreamer(long mStreamerCid, String user, String pwd,String bindflag,String bindbyself) {
		CameraInfo stored = mViewer.getCameraInfo(mStreamerCid);
		StreamerInfo sinfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mStreamerCid);
		
		if (stored == null) {
			CameraInfo camera = new CameraInfo();
			camera.setCid(mStreamerCid);
			String mStreamerName = sinfo.getDeviceName();
			camera.setCameraName((mStreamerName == null) ? "" : mStreamerName);
			camera.setCameraUser(user);
			camera.setCameraPwd(pwd);
			// New records start as UNKNOW; the SDK state callbacks later set the real state.
			camera.setIsOnline(CameraInfo.AvsState.UNKNOW);
			camera.setOS(sinfo.getOsVersion());
			camera.setServerType(sinfo.getStreamerType());	
			camera.setBind_flag(bindflag);
			camera.setBind_by_self(bindbyself);
			// The record is saved to the database first and then added to the shared list.
			mCameraInfoManager.addCameraInfo(camera);
			mViewer.addCameraInfo(camera);
			stored = camera;
		} else {
			// update
			stored.setCid(mStreamerCid);
			String mStreamerName = sinfo.getDeviceName();
			stored.setCameraName((mStreamerName == null) ? "" : mStreamerName);
			stored.setCameraUser(user);
			stored.setCameraPwd(pwd);
			stored.setOS(sinfo.getOsVersion());
			stored.setServerType(sinfo.getStreamerType());
			// The concatenation turns a null bindflag into the text "null" here, whereas the
			// new-record path stores it as given.
			stored.setBind_flag(""+bindflag);
			stored.setBind_by_self(bindbyself);
			mCameraInfoManager.update(stored);
		}
		
		updateChargeinfo(mStreamerCid, stored);

	}
	
	/**
	 * Snapshots the current list into mLastSyncCameraInfos, and leaves the old snapshot in place
	 * when the list is missing or empty. The snapshot holds the same CameraInfo objects as the
	 * live list, so later field changes show in both.
	 */
	public void copyLastInfoLists() {
		if (mCameraInfos != null && mCameraInfos.size() > 0) {
			if (mLastSyncCameraInfos == null) {
				mLastSyncCameraInfos = new ArrayList<CameraInfo>();
			}
			mLastSyncCameraInfos.clear();
			mLastSyncCameraInfos.addAll(mCameraInfos);
		}
	}
	
	/**
	 * Variant without bind flags. For a new camera it restores the through flag from the backup
	 * taken before the list was cleared, and the online state from the last-sync snapshot, so a
	 * rebuilt list keeps both values.
	 */
	public void addOrUpdateStreamer(long mStreamerCid, String user, String pwd) {
		CameraInfo stored = mViewer.getCameraInfo(mStreamerCid);
		StreamerInfo sinfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mStreamerCid);
		if (stored == null) {
			Log.i("MyViewerHelper", "MyViewerHelper getInstance addStreamer");
			CameraInfo camera = new CameraInfo();
			//有开启透传列表信息就保留，没有就锁死
			
			
			if (mBackupCameraInfos != null && mBackupCameraInfos.size() > 0) {
				// Scans the whole backup; if a cid appears more than once, the last match sets the
				// flag.
				for (CameraInfo bean : mBackupCameraInfos) {
					if(mStreamerCid==bean.getCid()){
						camera.setThrough(bean.getHasThrough());
					}
				}
			}
			
			camera.setCid(mStreamerCid);
			String mStreamerName = sinfo.getDeviceName();
			camera.setCameraName((mStreamerName == null) ? "" : mStreamerName);
			camera.setCameraUser(user);
			camera.setCameraPwd(pwd);
			
			// A camera missing from the last snapshot falls back to UNKNOW.
			CameraInfo tmpInfo = getLasySyncCameraInfo(mStreamerCid);
			if (tmpInfo != null) {
				camera.setIsOnline(tmpInfo.getIsOnline());
			} else {
				camera.setIsOnline(CameraInfo.AvsState.UNKNOW);
			}
			camera.setOS(sinfo.getOsVersion());
			camera.setServerType(sinfo.getStreamerType());
			mCameraInfoManager.addCameraInfo(camera);
			mViewer.addCameraInfo(camera);
			stored = camera;
		} else {
			// update
			stored.setCid(mStreamerCid);
			String mStreamerName = sinfo.getDeviceName();
			stored.setCameraName((mStreamerName == null) ? "" : mStreamerName);
			stored.setCameraUser(user);
			stored.setCameraPwd(pwd);
			stored.setOS(sinfo.getOsVersion());
			stored.setServerType(sinfo.getStreamerType());
			mCameraInfoManager.update(stored);
		}
		
		updateChargeinfo(mStreamerCid, stored);

	}

	/**
	 * Refreshes the name, OS and server type of a known camera from SDK streamer info, saves it
	 * and refreshes its charge data. It returns the camera, or null when either the stored record
	 * or the streamer info is missing, in which case nothing is written.
	 */
	private CameraInfo updateInfoForInfoUpDate(long cid) {
		CameraInfo sInfo = mViewer.getCameraInfo(cid);
		StreamerInfo streamerInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(cid);
		if (sInfo != null) {

			if (streamerInfo != null) {
				sInfo.setCid(cid);
				String mStreamerName = streamerInfo.getDeviceName();
				sInfo.setCameraName((mStreamerName == null) ? "" : mStreamerName);
				sInfo.setOS(streamerInfo.getOsVersion());
				sInfo.setServerType(streamerInfo.getStreamerType());
				mCameraInfoManager.update(sInfo);
				updateChargeinfo(cid, sInfo);
				
			} else {
				sInfo = null;
			}
		}else{
			sInfo=null;
		}
		return sInfo;

	}

	/**
	 * Writes the given camera to the database without touching the in-memory list.
	 */
	public void updataInfo(CameraInfo camera) {

		mCameraInfoManager.update(camera);
	}

	/**
	 * On CONNECTED it stores the SDK client cid, records success in preferences and tells the
	 * login listener. On DISCONNECT it records failure but notifies the listener only if a client
	 * cid was saved earlier (clientCid > 0), so a device that never logged in gets no failure
	 * callback. A wrong-package error also shows a toast. Other states are ignored.
	 */
	@Override
	public void onLoginResult(LoginState state, int loginTimes,
			LoginError errorCode) {

		if (LoginState.CONNECTED == state) {
			long clientCid = Viewer.getViewer().getCID();
			mUserInfo.saveClientCid(clientCid);
			PrefUtils.putBoolean(mContext, "begin_login_result",true);
			if (mLoginListener != null) {
				mLoginListener.onLoginResult(true);
			}

		} else if (LoginState.DISCONNECT == state) {
			PrefUtils.putBoolean(mContext, "begin_login_result",false);
			if (mUserInfo.clientCid > 0 && mLoginListener != null) {
				mLoginListener.onLoginResult(false);

			}
			

			
			if(errorCode==LoginError.ERR_WRONG_PACKAGE){
				Toast.makeText(context, R.string.wrong_package_name, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onAuthResult(AuthState authState, RvsError error) {

	}

	@Override
	public void onSessionStateChange(long streamerCID,
			RvsSessionState sessionState) {

		
		

	}

	

	/**
	 * Packs the cid, state and error into a DataSDK message and queues it as STREAME_STATE_NEW, so
	 * the state handling runs on the background thread rather than the calling thread.
	 */
	@Override
	public void onRemoteStreamerStateChange(long streamerCID,
			RemoteStreamerState state, RvsError error) {
	
		Message msg = new Message();
		msg.what = STREAME_STATE_NEW;
		DataSDK data = new DataSDK();
		data.streamerCID = streamerCID;
		data.remoteStreamerState = state;
		data.rvsError = error;
		msg.obj = data;
		
		RvsLog.d(MyViewerHelper.class, "remoteStreamerState = " + state + " && streamerCID = " + streamerCID);
		
		extract(msg);
		
	}

	/**
	 * A SENSORSINFO update only re-arms the smart-cache flag. Any other info type refreshes the
	 * camera record and then the list listeners.
	 */
	@Override
	public void onStreamerInfoUpdate(long cid, StreamerInfoType infoType) {
		
		Message msg = new Message();
		if(infoType==StreamerInfoType.SENSORSINFO){
			msg.what = STREAME_MODEINFOUPDATE;
		}else{
			msg.what = STREAME_INFOUPDATE;
		}
		DataSDK data = new DataSDK();
		data.streamerCID = cid;
		msg.obj = data;
		extract(msg);

	}

	@Override
	public boolean useTaltavikUserSystem() {
		return true;
	}

	@Override
	public void onStreamerConfigState(long streamerCID,
			StreamerConfigState state) {

		// Acts only when the SDK reports that the streamer info was fetched and both the list and
		// the singleton exist. The camera is marked as fetched only if updateInfoForInfoUpDate
		// found both records.
		if(StreamerConfigState.INFOGETSUCCESS==state &&mCameraInfos != null && mViewer != null ){
			CameraInfo tmp = updateInfoForInfoUpDate(streamerCID);
			if (tmp != null) {
				tmp.setGetAvsSuccess(true);
			}
			Log.i("MartinAvsConfig", "GetAvs:"+streamerCID);
			// AP_HAS_ONLINE is broadcast when AP mode is on with the AP list visible, or for cid 1
			// in any mode.
			if (mViewer.isIsApNow() || streamerCID ==  1) {
				Log.i("MartinAvsConfig", "GetAvs in Ap:"+streamerCID);
				mViewer.setApAvsHasGet(true);
				Intent intent=new Intent("AP_HAS_ONLINE");
	            mContext.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onStreamerPresenceState(long streamerCid,
			StreamerPresenceState state) {

	}

	@Override
	public void onUpdateCID(long newCid) {

		mUserInfo.saveClientCid(newCid);
	}

	/**
	 * Asks the SDK to refresh package data for the cid; updateChargeinfo and getApInfo read
	 * package data through getComboInfo.
	 */
	public void updateCloudInfo(long cid) {


			Viewer.getViewer().getCombo().refreshComboInfo(cid);
	}
	
	/**
	 * Drops the cached image for the cid and then requests it again, using the cid as a decimal
	 * string key.
	 */
	public void cacheImage(long cid, long curTime, RvsSessionState sessionState) {

		if (ImageDownloader2.getInstance() != null) {
			ImageDownloader2.getInstance().watchAfterRemoveCache(cid + "");
			ImageDownloader2.getInstance().getImage(cid + "");
		}

	}

	/**
	 * Carries callback data as Message.obj to ExtractHandler; the enclosing class can read its
	 * private fields directly. Each message fills only the fields its case reads, so the others
	 * stay null or 0. In particular, state is never set by onRemoteStreamerStateChange.
	 */
	public static class DataSDK {
		
		private long streamerCID;
		private RvsSessionState sessionState;
		private StreamerPresenceState state;
		private RemoteStreamerState remoteStreamerState;
		private RvsError rvsError;
	}

	

	public void setLoginListener(LoginListener l) {
		mLoginListener = l;
	}

	public static interface LoginListener {
		public void onLoginResult(boolean loginState);
	}


	/**
	 * For STREAME_STATE_NEW and session updates, onCameraStateChange receives null as the state.
	 * onUpdateList follows info refreshes and alarm-control replies.
	 */
	public static interface CameraStateListener {
		public void onCameraStateChange(long cid, StreamerPresenceState state);

		public void onCameraConnectionChange(long cid, boolean isConnecting);

		public void onUpdateList();
	}

	/**
	 * A listener that is already registered, judged by equals(), is not added twice.
	 */
	public void addCameraStateListener(CameraStateListener cameraStateListener) {

		if (!mCameraStateListeners.contains(cameraStateListener)) {
			mCameraStateListeners.add(cameraStateListener);
		}
	}

	public void removeCameraStateListener(CameraStateListener cameraStateListener) {

		mCameraStateListeners.remove(cameraStateListener);
	}
	/**
	 * Calls onUpdateList on each listener on the caller's thread, which is the background handler
	 * thread for info updates.
	 */
	public void updateCidList() {
		if (mCameraStateListeners != null && mCameraStateListeners.size() > 0) {
			for (CameraStateListener cameraStateListener : mCameraStateListeners) {
				cameraStateListener.onUpdateList();
			}
		}
	}
	
	/**
	 * Returns the streamer type; streamer info for the cid must exist.
	 */
	public static int getAvsType(long cid){
		return Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(cid).getStreamerType();
	}

	@Override
	public void onDelCloudCache(long requestID, CloudBaseStatus cloudBaseStatus, RvsError error) {
		
	}

	/**
	 * Handles only the reply to the startup query. Dividing by 1024 three times in integer math
	 * gives whole GiB: 2.5 GiB (2684354560 bytes) gives 2 and triggers cleanup, while anything
	 * under 2 GiB gives 0 or 1 and does nothing.
	 */
	@Override
	public void onCloudCacheSize(long requestID, long totalSize) {

		if(getLocalCacheReqId == requestID){
		long size = totalSize/1024/1024/1024;
		Log.d(TAG, "########### size(G) = " + size);
		if(size>1){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance(); 
			// The calendar is moved back 7 days and then 23 more, so day_7 is a week ago and
			// day_30 is thirty days ago, both formatted as yyyy-MM-dd.
			c.set(Calendar.DATE,c.get(Calendar.DATE) - 7);                                                  
			String day_7 = formatter.format(c.getTime());                                                   
			c.set(Calendar.DATE,c.get(Calendar.DATE) - 23);                                                  
			String day_30 = formatter.format(c.getTime()); 

			Log.d(TAG, "############ day_7 = " + day_7);
			Log.d(TAG, "############ day_30 = " + day_30);

			// Deletes one cache type up to a week ago and the cloud-space type up to thirty days
			// ago, both counted from a fixed start date.
			Viewer.getViewer().getMedia().delLocalCache(0, "2000-01-01",
	        		day_7,LocalStoreType.EN_CBMD_OTHERSAPCE_DEL);
			Viewer.getViewer().getMedia().delLocalCache(0, "2000-01-01",
	        		day_30,LocalStoreType.EN_CBMD_CLOUDSPACE_DEL);
		}
		}
	}
	
	/**
	 * Returns the first config whose type matches and whose id, converted by
	 * SmartUtils.getSmartId, equals the converted form of the given id, or null if none does. A
	 * null conversion of the given id never matches.
	 */
	public static SensorConfig getSensorConfig(List<SensorConfig> srcList,int type,byte[] id){
		for(SensorConfig scb:srcList){
			String resId = SmartUtils.getSmartId(id);
			String dstId = SmartUtils.getSmartId(scb.getId());
			if(resId!=null&&resId.equals(dstId)&&type==scb.getType()){
				return scb;
			}
		}
		return null;
	}
	
	/**
	 * Copies the fields one by one into dst and writes the three schedule values into dst's
	 * existing ScheduleInfo, so both schedule objects must be non-null. It does nothing if either
	 * config is null.
	 */
	public static void copySensorConfig(SensorConfig dst,SensorConfig src){
		 if(dst!=null&&src!=null){
			 dst.setType(src.getType());
			 dst.setId(src.getId());
			 dst.setEnableEmail(src.isEnableEmail());
			 dst.setEnableHummer(src.isEnableHummer());
			 dst.setEnableMsg(src.isEnableMsg());
			 dst.setEnablePush(src.isEnablePush());
			 dst.setJoin(src.isJoin());
			 dst.setLevel(src.getLevel());
			 dst.setName(src.getName());
			 dst.setPowerLevel(src.getPowerLevel());
			 dst.setUiPriFlag(src.getUiPriFlag());
			 dst.getScheduleInfo().setStartSecond(src.getScheduleInfo().getStartSecond());
			 dst.getScheduleInfo().setEndSecond(src.getScheduleInfo().getEndSecond());
			 dst.getScheduleInfo().setWeekFlag(src.getScheduleInfo().getWeekFlag());
		 }
	}
	
	/**
	 * Copies the mode id and name. Then, for each source sensor, it sets the open flag on every
	 * destination sensor with the same type and converted id; unmatched destination sensors keep
	 * their flag, and no sensors are added or removed.
	 */
	public static void copySceneModeInfo(SceneModeInfo dst,SceneModeInfo src){
		if(dst!=null&&src!=null){
			dst.setWorkModeId(src.getWorkModeId());
			dst.setWorkModeName(src.getWorkModeName());
			SensorInfoOfScene[] dstArray = dst.getSensorInfo();
			SensorInfoOfScene[] srcArray = src.getSensorInfo();
			for(SensorInfoOfScene srcScene:srcArray){
				String resId = SmartUtils.getSmartId(srcScene.getId());
				int resType = srcScene.getType();
				for(SensorInfoOfScene dstScene:dstArray){
					String dstId = SmartUtils.getSmartId(dstScene.getId());
					if(resId!=null&&resId.equals(dstId)&&resType==dstScene.getType()){
						dstScene.setOpen(srcScene.isOpen());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first mode with the given work mode id, or null.
	 */
	public static SceneModeInfo getSceneModeInfo(List<SceneModeInfo> srcList,int id){
		for(SceneModeInfo scb:srcList){
			if(scb.getWorkModeId()==id){
				return scb;
			}
		}
		return null;
	}
	
	/**
	 * Searches only the sensors of the first mode in the list. It returns null for an empty list
	 * or when nothing matches on both converted id and type.
	 */
	public SensorInfoOfScene getSensorInfoOfScene(List<SceneModeInfo> list,int type,byte[] id){
		if(list.size()>0){
			SensorInfoOfScene[] infoList = list.get(0).getSensorInfo();
			if(infoList.length>0){
				for(int i = 0;i<infoList.length;i++){
					String smartIdStr = SmartUtils.getSmartId(id);
					String idStr = SmartUtils.getSmartId(infoList[i].getId());
					int desType = infoList[i].getType();
					if(idStr!=null&&idStr.equals(smartIdStr)&&type==desType){
						return infoList[i];
					}
				}
			}
		}
		return null;
	}
	public static void setUpdateStatus(boolean isNeedUpdate){
		needUpdateSmartCache=isNeedUpdate;
	}
	
	/**
	 * When the update flag is set, reads the camera's scene modes from Scene and rebuilds its
	 * cache entry. The sensor configs come from the first mode's sensors, and each schedule is
	 * forced to the full-day form and written back to the device when it differs. The mode list is
	 * then either expanded to four modes or merged. It returns early, without caching, when there
	 * are no modes or any sensor config is missing.
	 */
	public void updateSmartCache(long mCid,Scene mScene){
    	if(needUpdateSmartCache){
    	Log.i("DJC", "getSceneModeInfo++++++start");
		SceneModeInfo[] modeInfoArray = mScene.getSceneModeInfo(mCid);
		if(modeInfoArray==null || modeInfoArray.length==0){
			return;
		}
		Log.i("DJC", "modeInfoArray.length="+modeInfoArray.length);
		SceneModeInfo infoLog = modeInfoArray[0];
		SensorInfoOfScene[] sensorInfoLog = infoLog.getSensorInfo();
		Log.i("DJC", "sensorInfoLog.length="+sensorInfoLog.length);
		for(int i=0;i<sensorInfoLog.length;i++){
			boolean openLog = sensorInfoLog[i].isOpen();
			int typeLog = sensorInfoLog[i].getType();
			Log.i("DJC", "openLog="+openLog);
			Log.i("DJC", "typeLog="+typeLog);
		}
		
		// An existing cache entry is reused and changed in place; a new entry is put into the map
		// only at the end.
		DeviceInfoCache mDeviceInfoCache =deviceCacheMap.get(mCid);
		if(mDeviceInfoCache == null){
			mDeviceInfoCache = new DeviceInfoCache();
			mDeviceInfoCache.setmCid(mCid);
		}
		SceneModeInfo modeInfoZero = modeInfoArray[0];
		SensorInfoOfScene[] sensorInfoZero = modeInfoZero.getSensorInfo();
		if(null !=sensorInfoZero && sensorInfoZero.length>0 ){
			// The config list is rebuilt from scratch on each run, so sensors that no longer exist
			// drop out.
			mDeviceInfoCache.getDeviceConfigCacheList().clear();
			for (int i = 0; i < sensorInfoZero.length; i++) {
				SensorInfoOfScene ofScene = sensorInfoZero[i];
				SensorConfig sensorConfig = mScene.getSensorConfig(mCid, ofScene.getType(), ofScene.getId());
				if(sensorConfig==null){
					// Returning here leaves an existing cache entry holding only the configs added
					// before the missing one.
					Toast.makeText(context, "get Config  Error", Toast.LENGTH_LONG).show();
					return;
				}
				mDeviceInfoCache.getDeviceConfigCacheList().add(sensorConfig);
				ScheduleInfo schedule = sensorConfig.getScheduleInfo();
				// 布防时间统一改为每天全天
				if(schedule.getWeekFlag() != 0x7F || schedule.getStartSecond()!= 0 || schedule.getEndSecond() != 24 * 60 * 60){
					schedule.setWeekFlag(0x7F);
					schedule.setStartSecond(0);
					schedule.setEndSecond(24 * 60 * 60);
					 mScene.setSensorConfig(mCid, sensorConfig.getType(), sensorConfig.getId(), sensorConfig);
				}
			}
			// A single mode is expanded into four copies that are also saved to the device. With
			// several modes, each one is merged into the cached list by work mode id.
			if (modeInfoArray.length == 1) {
				SceneModeInfo[] tmpModeInfoArray = getFourCopyData(modeInfoArray,mScene,mCid);
				for (int i = 0; i < tmpModeInfoArray.length; i++) {
					SceneModeInfo modeInfo = tmpModeInfoArray[i];
					mDeviceInfoCache.getModeCacheList().add(modeInfo);
				}
				mScene.setSceneModeInfo(mCid,tmpModeInfoArray );
			} else {
				for (int i = 0; i < modeInfoArray.length; i++) {
					SceneModeInfo modeInfo = modeInfoArray[i];
					int tmpWorkModeId = modeInfo.getWorkModeId();
					// A matching cached entry takes the new name and sensor array; a mode with no
					// match is appended.
					SceneModeInfo dstSceneModeInfo = getSceneModeInfo(mDeviceInfoCache.getModeCacheList(), tmpWorkModeId);
					if(dstSceneModeInfo!=null ){
						dstSceneModeInfo.setWorkModeId(modeInfo.getWorkModeId());
						dstSceneModeInfo.setWorkModeName(modeInfo.getWorkModeName());
						dstSceneModeInfo.setSensorInfo(modeInfo.getSensorInfo());
					}else{
						mDeviceInfoCache.getModeCacheList().add(modeInfo);
					}
				}
			}
	     // Only a newly created entry needs to be put; a reused entry is already in the map.
	     if(deviceCacheMap.get(mCid)==null){
	   	   deviceCacheMap.put(mCid, mDeviceInfoCache);
	      }
		}
    	}
	}
	
	/**
	 * Gives dst a new sensor array of new SensorInfoOfScene objects holding src's id, type and
	 * open flag, so changing dst's sensors later leaves src's sensor objects alone.
	 */
	public static void copySceneModeInfoToNew(SceneModeInfo dst,SceneModeInfo src){
		int listLength = src.getSensorInfo().length;
		dst.setWorkModeId(src.getWorkModeId());
		dst.setWorkModeName(src.getWorkModeName());
		dst.setSensorInfo(new SensorInfoOfScene[listLength]);
		for(int j = 0;j<listLength;j++){
			SensorInfoOfScene tmpSensorInfoOfScene = new SensorInfoOfScene();
			tmpSensorInfoOfScene.setId(src.getSensorInfo()[j].getId());
			tmpSensorInfoOfScene.setType(src.getSensorInfo()[j].getType());
			tmpSensorInfoOfScene.setOpen(src.getSensorInfo()[j].isOpen());
			dst.getSensorInfo()[j]=tmpSensorInfoOfScene;
		}
	}
	
	/**
	 * Builds four modes from modeInfo[0] only, with ids 0 to 3 named "default_mode",
	 * "athome_mode", "outhome_mode" and "night_mode", each with its own sensor copies. It saves
	 * them to the device through Scene and returns the same array.
	 */
	public SceneModeInfo[] getFourCopyData(SceneModeInfo[] modeInfo,Scene mScene,long mCid){
		SceneModeInfo[] modeArry = new SceneModeInfo[4];
		SceneModeInfo sceneInfoDefault = new SceneModeInfo();
		copySceneModeInfoToNew(sceneInfoDefault, modeInfo[0]);
		sceneInfoDefault.setWorkModeId(0);
		sceneInfoDefault.setWorkModeName("default_mode");
		modeArry[0] = sceneInfoDefault;
		SceneModeInfo sceneInfoAtHome = new SceneModeInfo();
		copySceneModeInfoToNew(sceneInfoAtHome, modeInfo[0]);
		sceneInfoAtHome.setWorkModeId(1);
		sceneInfoAtHome.setWorkModeName("athome_mode");
		modeArry[1] = sceneInfoAtHome;
		SceneModeInfo sceneInfoOutHome = new SceneModeInfo();
		copySceneModeInfoToNew(sceneInfoOutHome, modeInfo[0]);
		sceneInfoOutHome.setWorkModeId(2);
		sceneInfoOutHome.setWorkModeName("outhome_mode");
		modeArry[2] = sceneInfoOutHome;
		SceneModeInfo sceneInfoNight = new SceneModeInfo();
		copySceneModeInfoToNew(sceneInfoNight, modeInfo[0]);
		sceneInfoNight.setWorkModeId(3);
		sceneInfoNight.setWorkModeName("night_mode");
		modeArry[3] = sceneInfoNight;
		mScene.setSceneModeInfo(mCid, modeArry);   
		return modeArry;
		
	}

	/**
	 * Queues the message on the background thread, creating the thread and its handler on first
	 * use or after the previous thread has stopped.
	 */
	public void extract(Message msg) {
		if (mHandlerThread == null || mHandlerThread.isAlive() == false) {
			Log.i("MyViewerHelper", "extract start");
			mHandlerThread = new HandlerThread("MyViewerHelper");
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}

		mExtractHandler.sendMessage(msg);
	}

	/**
	 * Runs on the background looper, so camera state changes and listener callbacks happen off the
	 * main thread.
	 */
	private class ExtractHandler extends Handler {
		public ExtractHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Marks the camera as through when the session is connected. A camera that becomes
			// ONLINE here also gets an alarm query and a listener callback. The session broadcast
			// is sent even for cids with no stored camera.
			case SESSION_STATE_CHANGE:
				DataSDK datas = (DataSDK) msg.obj;
				Long lastTime = mThumbsGetTime.get(datas.streamerCID);
				long timeNow = 0; 
				long diffTime = 0;
				if(lastTime != null){
					timeNow = lastTime.longValue();
				}
				diffTime = System.currentTimeMillis();
				// Any state other than CONNECTED gives false for through, but this branch never
				// lowers the online state.
				boolean isThrough = datas.sessionState == RvsSessionState.CONNECTED ? true: false;
				CameraInfo cam = mViewer.getCameraInfo(datas.streamerCID);
				if (cam != null) {
					cam.setThrough(isThrough);
					if (isThrough) {
						if (cam.getIsOnline() != CameraInfo.AvsState.ONLINE) {
							sendAlarmCommand((int) datas.streamerCID);
							cam.setIsOnline(CameraInfo.AvsState.ONLINE);
							if(mCameraStateListeners.size()>0){
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(datas.streamerCID,null);
								}
							}
						}

					}

				}
				

				Intent intent = new Intent("torralia.viewer.session_state");
				intent.putExtra("cid", String.valueOf(datas.streamerCID));
				intent.putExtra("connected",datas.sessionState.intValue());
				Log.w("MyViewerHelper", "Through state --cid:" + String.valueOf(datas.streamerCID)+ "---value:" + datas.sessionState.intValue());
				context.sendBroadcast(intent);
				break;
			// A credential error always notifies listeners. OFFLINE and INIT both map to OFFLINE
			// and notify only when the state changes. The online broadcast is sent in every case
			// and is true only for ONLINE.
			case STREAME_RPRESENCE_STATE:
				DataSDK dataSDK = (DataSDK) msg.obj;
				CameraInfo cmp_info = mViewer.getCameraInfo(dataSDK.streamerCID);
				Log.i("MartinState",  "onStreamerPresenceState:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
				if (cmp_info != null) {
					if (StreamerPresenceState.USRNAME_PWD_ERR == dataSDK.state) {
						cmp_info.setIsOnline(CameraInfo.AvsState.USRNAME_PWD_ERR);
						if (mCameraStateListeners.size() > 0) {
							for (CameraStateListener cameraStateListener : mCameraStateListeners) {
								cameraStateListener.onCameraStateChange(dataSDK.streamerCID,dataSDK.state);
							}
						}
					}
					else if (StreamerPresenceState.OFFLINE == dataSDK.state) {
						if (cmp_info.getIsOnline() != CameraInfo.AvsState.OFFLINE) {
							cmp_info.setIsOnline(CameraInfo.AvsState.OFFLINE);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(dataSDK.streamerCID,dataSDK.state);
								}
							}
						}
					}
					else if (StreamerPresenceState.INIT == dataSDK.state) {
						if (cmp_info.getIsOnline() != CameraInfo.AvsState.OFFLINE) {
							cmp_info.setIsOnline(CameraInfo.AvsState.OFFLINE);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
										cameraStateListener.onCameraStateChange(dataSDK.streamerCID,dataSDK.state);
									}
							}
						}
					}
				}

				boolean isOnline = (StreamerPresenceState.ONLINE.intValue() == dataSDK.state
						.intValue()) ? true : false;
				Log.i("MyViewerHelper", "server state  --cid:" + String.valueOf(dataSDK.streamerCID)+ "---value:" + dataSDK.state.intValue());
				intent = new Intent("torralia.viewer.ser_online_state");
				intent.putExtra("cid", String.valueOf(dataSDK.streamerCID));
				intent.putExtra("online", isOnline);
				context.sendBroadcast(intent);

				break;
			// Refreshes the record from SDK info and then asks listeners to redraw the list, even
			// when the refresh found nothing.
			case STREAME_INFOUPDATE:
				DataSDK data1 = (DataSDK) msg.obj;
				updateInfoForInfoUpDate(data1.streamerCID);
				updateCidList();
				
				break;
			// Maps the remote streamer state onto the camera's AvsState and acts only when the
			// state actually changes, so repeated events cause no duplicate callbacks or
			// broadcasts.
			case STREAME_STATE_NEW:
				DataSDK result=(DataSDK) msg.obj;
				CameraInfo tmpInfo1 = mViewer.getCameraInfo(result.streamerCID);
				
				RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW]", result.streamerCID+"--"+String.valueOf(result.remoteStreamerState)+"---"+String.valueOf(result.rvsError));
				if (tmpInfo1 != null) {
					// INIT resets the camera to UNKNOW and sends no broadcast.
					if(result.remoteStreamerState==RemoteStreamerState.INIT){
						if (tmpInfo1.getIsOnline() != CameraInfo.AvsState.UNKNOW) {
							tmpInfo1.setIsOnline(CameraInfo.AvsState.UNKNOW);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(result.streamerCID,null);
								}
							}
						}
					}else if(result.remoteStreamerState==RemoteStreamerState.CONNECTED&&result.rvsError==RvsError.SUCESS
							||result.remoteStreamerState==RemoteStreamerState.AUTHER){
						// This branch is reached for CONNECTED with success, or for AUTHER with
						// any error, because && binds tighter than ||. Both show as CONNECTING and
						// are broadcast as online.
						if (tmpInfo1.getIsOnline() != CameraInfo.AvsState.CONNECTING) {
							tmpInfo1.setIsOnline(CameraInfo.AvsState.CONNECTING);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(result.streamerCID,null);
								}
							}
							
							boolean isOnline1 = true;
							intent = new Intent("torralia.viewer.ser_online_state");
							intent.putExtra("cid", String.valueOf(result.streamerCID));
							intent.putExtra("online", isOnline1);
							context.sendBroadcast(intent);
						}
					}else if (result.remoteStreamerState == RemoteStreamerState.CANUSE&& result.rvsError==RvsError.SUCESS) {
						
						// CANUSE with success is the only path to ONLINE in this case. It sets
						// through, queries alarm control and broadcasts a session value of
						// CONNECTED.
						RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW] CANUSE", result.streamerCID+"--info.getIsOnline() = " + tmpInfo1.getIsOnline());
						
						if (tmpInfo1.getIsOnline() != CameraInfo.AvsState.ONLINE) {
							tmpInfo1.setThrough(true);
							tmpInfo1.setIsOnline(CameraInfo.AvsState.ONLINE);
							sendAlarmCommand((int) result.streamerCID);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(result.streamerCID,null);
								}
							}
							
							intent = new Intent("torralia.viewer.session_state");
							intent.putExtra("cid", String.valueOf(result.streamerCID));
							intent.putExtra("connected",RvsSessionState.CONNECTED.intValue());
							context.sendBroadcast(intent);
							
							RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW] CANUSE", result.streamerCID+"--sent broadcast");
						}
					}else if (result.rvsError == RvsError.PEER_ERRSECRET) {
						
						// A secret error marks the camera as having bad credentials. It broadcasts
						// online as false, and it also sends a session value of CONNECTED.
						RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW] PEER_ERRSECRET", result.streamerCID+"--info.getIsOnline() = " + tmpInfo1.getIsOnline());
						
						if (tmpInfo1.getIsOnline() != CameraInfo.AvsState.USRNAME_PWD_ERR) {
							tmpInfo1.setIsOnline(CameraInfo.AvsState.USRNAME_PWD_ERR);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									// result.state is never filled for this message, so listeners
									// receive null here as well.
									cameraStateListener.onCameraStateChange(result.streamerCID,result.state);
								}
							}
							boolean isOnline1 = false;
							intent = new Intent("torralia.viewer.ser_online_state");
							intent.putExtra("cid", String.valueOf(result.streamerCID));
							intent.putExtra("online", isOnline1);
							context.sendBroadcast(intent);
							
		
							intent = new Intent("torralia.viewer.session_state");
							intent.putExtra("cid", String.valueOf(result.streamerCID));
							intent.putExtra("connected",RvsSessionState.CONNECTED.intValue());
							context.sendBroadcast(intent);
							
							RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW] PEER_ERRSECRET", result.streamerCID+"--sent broadcast");
						}
					} 
					else{
						// Any other state or error combination counts as OFFLINE.
						if (tmpInfo1.getIsOnline() != CameraInfo.AvsState.OFFLINE) {
							tmpInfo1.setIsOnline(CameraInfo.AvsState.OFFLINE);
							if (mCameraStateListeners.size() > 0) {
								for (CameraStateListener cameraStateListener : mCameraStateListeners) {
									cameraStateListener.onCameraStateChange(result.streamerCID,result.state);
								}
							}
							boolean isOnline1 = false;
							intent = new Intent("torralia.viewer.ser_online_state");
							intent.putExtra("cid", String.valueOf(result.streamerCID));
							intent.putExtra("online", isOnline1);
							context.sendBroadcast(intent);
							

						}
					}
				}else{
					// With no stored camera, only CANUSE with success is acted on, by sending the
					// connected session broadcast.
					if(result.remoteStreamerState == RemoteStreamerState.CANUSE&& result.rvsError==RvsError.SUCESS){
						intent = new Intent("torralia.viewer.session_state");
						intent.putExtra("cid", String.valueOf(result.streamerCID));
						intent.putExtra("connected",RvsSessionState.CONNECTED.intValue());
						context.sendBroadcast(intent);
						
						RvsLog.d(MyViewerHelper.class, "handleMessage [STREAME_STATE_NEW] CANUSE", result.streamerCID+"--sent broadcast but info is NULL");
					}
					
				}
				break;
			// Only re-arms the smart-cache flag; the rebuild itself happens on the next
			// updateSmartCache call.
			case STREAME_MODEINFOUPDATE:
				Log.i("DJC", "收到更新433缓存配置的通知");
				MyViewerHelper.setUpdateStatus(true);
				break;
			}
		}
	}
	
	private static boolean sInWatchActivity = false;
	
	public static boolean isInWatchActivity(){
		return sInWatchActivity;
	}
	
	public static void setInWatchActivity(boolean b){
		sInWatchActivity = b;
	}
	
	public static boolean sIsDelay = false;
	
	private static boolean initLog = false;
	public static Logger log;
	/**
	 * Configures log4j once per process. It writes viewer.log in a folder on the SD card at DEBUG
	 * level, with 10 MB per file (1024 * 1024 * 10 = 10485760 bytes) and no backups kept. initLog
	 * is set even if configuration throws, so a failure is not retried and log may stay null.
	 */
	public static void initLog4j(){
		Log.i("LoadingActivity","to init log4j,has init?"+initLog);
		if(!initLog){
			
			LogConfigurator logConfigurator = new LogConfigurator();
			try{
				String dir = FileUtils.mkdirsOnSDCard("mgis/Log_viewer").getAbsolutePath();
				 logConfigurator.setFileName(dir + "/viewer.log");
				 logConfigurator.setMaxBackupSize(0);
				 logConfigurator.setRootLevel(Level.DEBUG);

				 logConfigurator.setFilePattern("%d - [%p::%c::%t(%F:%L)] - %m%n");
				 logConfigurator.setMaxFileSize(1024 * 1024 * 10);
				 logConfigurator.configure();
				 log = Logger.getLogger("Working");
				 Log.i("LoadingActivity","to init log4j,has end");
			
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			initLog = true;
		}
	}
	
	public String getIsWifiPwdPlay() {
		return isWifiPwdPlay;
	}

	public void setIsWifiPwdPlay(String isWifiPwdPlay) {
		this.isWifiPwdPlay = isWifiPwdPlay;
	}

	private CameraInfo mApInfo;
	private boolean mIsApNow=false;
	private boolean mApListFrgHidden=false;
	private boolean mApAvsHasGet=false;
	
	/**
	 * True only while AP mode is on and the AP list fragment is not hidden.
	 */
	public boolean isIsApNow() {
		if(mIsApNow&&!mApListFrgHidden){
			return true;
		}else{
			return false;
		}
		
	}

	public void setIsApNow(boolean mIsApNow) {
		this.mIsApNow = mIsApNow;
	}
	public void setApListFrgHidden(boolean isHidden){
		mApListFrgHidden=isHidden;
	}

	public boolean isApAvsHasGet() {
		return mApAvsHasGet;
	}

	public void setApAvsHasGet(boolean mApAvsHasGet) {
		this.mApAvsHasGet = mApAvsHasGet;
	}
	public void removeApInfo(){
		mApInfo=null;
	}
	/**
	 * Builds a fresh CameraInfo for the cid string, replacing any earlier one, and fills charge
	 * data by the same rules as updateChargeinfo. The name, OS and ONLINE state are set only when
	 * the SDK has streamer info. The cid must be a decimal long, or parseLong throws.
	 */
	public CameraInfo getApInfo(String mcid) {
		if(mApInfo!=null){
			removeApInfo();
		}
		mApInfo=new CameraInfo();
		mApInfo.setCid(Long.parseLong(mcid));
		
		ChargeInfo[] mChargeInfo = Viewer.getViewer().getCombo()
				.getComboInfo(Long.parseLong(mcid));
		if (mChargeInfo != null && mChargeInfo.length > 0) {

			if (mChargeInfo[0].getPackageId() > 1000) {
				mApInfo.setChargeInfo(mChargeInfo[0]);
				Map<Integer, String> tmpMap = new HashMap<Integer, String>();
				for (ChargeInfo bean : mChargeInfo) {
					if (bean.getPackageId() == 1128 || bean.getPackageId() == 1096 || bean.getPackageId() == 1064 || bean.getPackageId() == 1001) {
						tmpMap.put(bean.getPackageId(), bean.getExpireDate());
					}

				}
				mApInfo.setPackageIdMap(tmpMap);

			}
		}
		
		StreamerInfo sinfo = Viewer.getViewer().getStreamerInfoMgr()
				.getStreamerInfo(Long.parseLong(mcid));
			mApInfo.setServerType(sinfo != null ? sinfo.getStreamerType() : Constants.SER_TYPE_IPC_LINUX);
			mApInfo.setServerType(Constants.SER_TYPE_IPC_LINUX);
			if (sinfo != null) {
				String mStreamerName = sinfo.getDeviceName();
				mApInfo.setCameraName((mStreamerName == null) ? "" : mStreamerName);
				mApInfo.setOS(sinfo.getOsVersion());
				mApInfo.setIsOnline(CameraInfo.AvsState.ONLINE);
				mViewer.updateChargeinfo(Long.parseLong(mcid), mApInfo);

			}
				
	
		return mApInfo;
	}
	
	private static String APP_FLAVOR = null;
	
	/**
	 * Reads the "flavor" meta-data once and caches it in a static field, falling back to "xxx"
	 * when the package lookup fails. A missing key caches null, so the lookup is repeated on every
	 * call.
	 */
	public String getAppFlavor() {
		if(APP_FLAVOR == null){
			try {
				APP_FLAVOR = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("flavor");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				APP_FLAVOR = "xxx";
			}
			Log.d(TAG, "APP_FLAVOR = " + APP_FLAVOR);
		}
		return APP_FLAVOR;
	}
	
	private static String AP_NAME_PREFIX = null;
	
	/**
	 * Same caching as getAppFlavor, but for "AP_NAME_PREFIX" with "AJAP" as the fallback on a
	 * failed lookup.
	 */
	public String getApNamePrefix() {
		if(AP_NAME_PREFIX == null){
			try {
				AP_NAME_PREFIX = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("AP_NAME_PREFIX");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				AP_NAME_PREFIX = "AJAP";
			}
			Log.d(TAG, "AP_NAME_PREFIX = " + AP_NAME_PREFIX);
		}
		return AP_NAME_PREFIX;
	}
	
	private static String AP_PWD = null;
	
	/**
	 * No fallback here: a failed lookup or a missing key returns null, and the next call looks it
	 * up again.
	 */
	public String getApPwd() {
		if(AP_PWD == null){
			try {
				AP_PWD = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("AP_PWD");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "AP_PWD = " + AP_PWD);
		}
		return AP_PWD;
	}
	
	private static String FAQ_URL = null;
	
	/**
	 * Same caching and null behaviour as getApPwd, but for the "FAQ_URL" key.
	 */
	public String getFAQUrl() {
		if(FAQ_URL == null){
			try {
				FAQ_URL = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("FAQ_URL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "FAQ_URL = " + FAQ_URL);
		}
		return FAQ_URL;
	}
	
	private static String MANUAL_URL = null;
	
	/**
	 * Same caching and null behaviour as getApPwd, but for the "MANUAL_URL" key.
	 */
	public String getManualUrl() {
		if(MANUAL_URL == null){
			try {
				MANUAL_URL = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("MANUAL_URL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "MANUAL_URL = " + MANUAL_URL);
		}
		return MANUAL_URL;
	}
	
	private static String UPGRADE_URL = null;
	
	/**
	 * Same caching and null behaviour as getApPwd, but for the "UPGRADE_URL" key.
	 */
	public String getUpgradeUrl() {
		if(UPGRADE_URL == null){
			try {
				UPGRADE_URL = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("UPGRADE_URL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "UPGRADE_URL = " + UPGRADE_URL);
		}
		return UPGRADE_URL;
	}
	
	private static int baidu_id = 0;
	
	/**
	 * The value is cached only while it is nonzero, so a missing key or a zero value makes every
	 * call look it up again.
	 */
	public int getBaiduId() {
		if(baidu_id == 0){
			try {
				baidu_id = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getInt("BDAPPID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "baidu_id = " + baidu_id);
		}
		return baidu_id;
	}
	
	private static String debug_store = null;
	
	/**
	 * True only when the "debug_store" meta-data is exactly "yes"; a failed lookup caches "no".
	 */
	public boolean isDebugStore() {
		if(debug_store == null){
			try {
				debug_store = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("debug_store");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				debug_store = "no";
			}
			Log.d(TAG, "debug_store = " + debug_store);
		}
		return "yes".equals(debug_store);
	}
	
	/**
	 * Returns 1 when getStreamerCamEncMod(cid, 0) reports 1, and 0 for any other value.
	 */
	public int getInitQuality(long cid){
	    
	    int nInitQuality = 0;
	    int mode = Viewer.getViewer().getStreamerCamEncMod(cid,0);
	    if(mode==1){
	            nInitQuality = 1;
	    }else{
	            nInitQuality = 0;
	    }   
	    return nInitQuality;
	}
	
	// 判断AVS版本
	public int getVersionNumberYGT(long mCid) {
		// For an app version containing "YGT", parses the digits between the last 'v' and the last
		// '.'; for example, "YGTv12.3" gives 12. Any other version returns 268435455. Streamer
		// info for the cid must exist.
		StreamerInfo info = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mCid);
		String mCurVersion = info.getAppVersion();
		if (mCurVersion != null && !mCurVersion.isEmpty() && mCurVersion.contains("YGT")) {
			return Integer.parseInt(mCurVersion.substring(
					mCurVersion.lastIndexOf("v") + 1, mCurVersion.lastIndexOf(".")));
		}

		return 268435455;
	}
	
	/**
	 * Removes every dot and parses the rest as an int, so "3.4.0" gives 340. A null or empty
	 * version returns 268435455.
	 */
	public int getAvsSdkVersionNumberInt(long mCam) {
		StreamerInfo sInfo = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(mCam);
		String avsSdkVersion = sInfo.getSdkVersion();
		
		if (avsSdkVersion != null && !avsSdkVersion.equals("")) {
			avsSdkVersion = avsSdkVersion.replace(".", "");
			return Integer.valueOf(avsSdkVersion);
		}
		return 268435455;
	}
	
	/**
	 * With that conversion, "3.4.0" (340) qualifies and "3.3.9" (339) does not. A missing version
	 * also qualifies, because 268435455 >= 340.
	 */
	public boolean isAvs433Enabled(long mCid) {
		return getAvsSdkVersionNumberInt(mCid) >= 340;
	}
}
