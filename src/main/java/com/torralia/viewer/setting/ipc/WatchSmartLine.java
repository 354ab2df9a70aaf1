/*
 * Shows a live camera view with a draggable line overlay and edits the camera's line rules through
 * JSON messages sent over Viewer's custom-data channel. onStart builds the media container and
 * draw view. Once the link succeeds, it asks the camera for its rules. onReceiveCustomData routes
 * each reply by message name onto mHandler, which rebuilds the line list and redraws the overlay.
 * Save converts the overlay endpoints to the camera's 0–10000 scale and sends an add request, and
 * delete sends the stored rule index. mCurrentParamBean is the shared rule being edited, and
 * onStop tears down the container that the next onStart recreates.
 */
package com.torralia.viewer.setting.ipc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewContainer;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.gsonMode.AddRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.GetRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.ParamBean;
import com.torralia.viewer.setting.ipc.gsonMode.ReqDelRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.ReqRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.RspAddRuleParam;
import com.torralia.viewer.setting.ipc.gsonMode.RspDelRuleParam;
import com.torralia.viewer.setting.ipc.smartUi.DrawViewLine;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.video.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the Command's custom-data callback before every request and
 * clears that callback in onDestroy, so it stops receiving replies once destroyed.
 */
public class WatchSmartLine extends BaseActivity implements View.OnClickListener,View.OnTouchListener,CustomDataRecvCallback {
	private static final String SOUND = "sound";
	private static final String IS_HD = "is_hd";
	private static final String MIC = "mic";
	private static final String TAG = "WatchSmartZone";
	private static final String TIME_UP_ERROR = "TIME_UP";
	private static final int DEFAULT_CAMERA_INDEX = 0;
	/**
	 * Milliseconds before the waiting dialog is closed when no reply has arrived, so a silent
	 * camera blocks the screen for at most 10 s.
	 */
	private static final long DELAY_TIME = 10000;
	private static final int DELAY_DISMISS_DIALOG = 901;
	private FrameLayout ContainView;
	private long mCid;

	private Dialog mLinkFailDlg;
	private Dialog mExitDialog;
	private String command="{\"msgname\":\"upgradeReq\",\"requestid\":\"\",\"param\":{\"startUpgrade\":\"yes\"}}";
	private int avsType = Constants.SER_TYPE_ANDROID;
	/**
	 * 0 means standard and 1 means high quality. For Linux IPC devices it is read from preferences
	 * under cid+"is_hd" and written back after each successful link.
	 */
	public int quality = 0;
	private GLMediaViewContainer mGLMediaViewContainer;
	private ProgressDialog mWaitingDialog;
	private int iCam = DEFAULT_CAMERA_INDEX;
	private Command mCmd;
	private boolean isClickFlip;
	private boolean isTalk;
	private boolean mHasOpenSound;
	private boolean mHasOpenMic;
	private ImageView img_screen;
	private long flipCmd;
	private Spinner mLineIndexSpinner;
	private View mReset;
	private View mSave;
	private View mDelete;
	private ArrayAdapter<String> adapter;
	private int currentIndex;
	private List<String> mResArray;
	private int mMax;
	
	private GetRuleParam mGetRuleData;
	/**
	 * Every rule from the last get-rule reply, of any type.
	 */
	private ArrayList<ParamBean> mListAllRule = new ArrayList<ParamBean>();
	/**
	 * Only the type-0 entries of mListAllRule, or a single placeholder, in the order the spinner
	 * shows them.
	 */
	private ArrayList<ParamBean> mLinesParam = new ArrayList<ParamBean>();
	private int mCurrentIndex = 0;
	/**
	 * The rule being edited, always an element of mLinesParam once analyzeZoneData has run. Enable
	 * "0" marks it unsaved and "2" saved on the camera, while index "-1" means the camera has
	 * assigned no index yet.
	 */
	private ParamBean mCurrentParamBean;
	private int mCurX1 = -1,mCurY1 = -1,mCurX2 = -1,mCurY2 =-1;
	/**
	 * Created during construction on the main thread, so posted runnables and the timed dismiss
	 * message run on the UI thread, where the reply handlers touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELAY_DISMISS_DIALOG:
				dismissDlg();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees false while its own onCreate
		// runs.
		useDefaultBroad=false;
		// Window features must be requested before any content view is set, which is why this
		// precedes super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_ipc_smart_line);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.menu_alarm_settings_label, R.string.back_nav_item,R.string.save_btn, 2);
		// A missing extra yields cid 0, which then keys the preferences and the commands.
		mCid = getIntent().getLongExtra("cid", 0);
		MyViewerHelper.getInstance(getApplicationContext());
		avsType = MyViewerHelper.getAvsType(mCid);
		if(avsType == Constants.SER_TYPE_IPC_LINUX){
			if(PrefUtils.getBoolean(this, mCid+IS_HD)){
				quality = 1;
			}else{
				quality = 0;
			}
		}
		initWindowBar();
		initView();
		registerReceiver();
		// The dialog stays up until the link succeeds or fails, since initGLView starts the
		// connection only in onStart.
		showWaitdialog();
	}
	private void initWindowBar() {
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Cid:"+mCid);
		LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
		LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		TextView view1 = (TextView)findViewById(R.id.opt);
		
		back_linlayout.setVisibility(View.VISIBLE);
		opt_linlayout.setVisibility(View.GONE);
		
		back_linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Builds the dialog once and reuses it. Showing is skipped if it is already visible, so
	 * repeated requests never stack dialogs.
	 */
	private void showWaitdialog(){
		if(mWaitingDialog == null){
			mWaitingDialog = new ProgressDialog(this);	
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setCanceledOnTouchOutside(false);
			mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Finishes on back release. Returning false still lets the dialog's default
					// back handling cancel it.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
						finish();
					}
					return false;
				}
			});
		}
		if(!mWaitingDialog.isShowing()){
			mWaitingDialog.show();
		}
	}
	/**
	 * Rebuilds mLinesParam and the current line from the latest reply. A null reply yields one
	 * placeholder line; otherwise the first type-0 rule becomes current and is drawn.
	 */
	private void analyzeZoneData() {
		if(mGetRuleData == null){
			mLinesParam.clear();
			mCurrentParamBean = new ParamBean();
			mCurrentParamBean.setIndex("-1");
			mCurrentParamBean.setDirect("2");
			mCurrentParamBean.setEnable("0");
			mCurrentParamBean.setPoint("2");
			mCurrentParamBean.setType("0");
			mLinesParam.add(mCurrentParamBean);
			reset();
			initSpinner();
		}else{
			mListAllRule = mGetRuleData.getParam();
			mLinesParam.clear();
			// An empty rule list returns here, leaving mLinesParam empty and the spinner and
			// overlay untouched.
			if(mListAllRule == null || mListAllRule.size() <=0){
				return;
			}
			mCurrentParamBean = null;
			boolean isFirst = true;
			for(ParamBean bean : mListAllRule){
				// parseInt throws NumberFormatException on a non-numeric type. Loaded lines get
				// enable "2" so deleteLine treats them as saved.
				if(Integer.parseInt(bean.getType()) == 0){//0-警戒线，1-警戒区域
					bean.setEnable("2");
					if(isFirst){
						mCurrentParamBean = bean;
						isFirst = false;
					}
					mLinesParam.add(bean);
				}
			}
			// No type-0 rule was found, so a placeholder with index "-1" is appended and the
			// overlay is reset instead of drawn from data.
			if(mCurrentParamBean == null){
				mCurrentParamBean = new ParamBean();
				mCurrentParamBean.setIndex("-1");
				mCurrentParamBean.setDirect("2");
				mCurrentParamBean.setEnable("0");
				mCurrentParamBean.setPoint("2");
				mCurrentParamBean.setType("0");
				mLinesParam.add(mCurrentParamBean);
				reset();
			}else{
				setCurrentLine();
			}
			initSpinner();
		}
	}
	private void initView() {
		ContainView = (FrameLayout) findViewById(R.id.surface_contain);
		ContainView.setOnClickListener(this);

		mLineIndexSpinner = (Spinner) findViewById(R.id.line_index_spinner);
		mLineIndexSpinner.setVisibility(View.GONE);
		mReset = findViewById(R.id.reset);
		mSave = findViewById(R.id.save_line);
		mDelete = findViewById(R.id.delete_line);
		mReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		mSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a live container, its draw view and a current rule. Otherwise the click
				// does nothing.
				if(mGLMediaViewContainer != null && getDrawView() != null && mCurrentParamBean != null){
					// Only the first two points are used as the line's ends, so the list must hold
					// at least two.
					ArrayList<DrawViewLine.DataImageView> tmpPoint = getDrawView().getCurrent4Point();
					mCurrentParamBean.setType("0");//0-警戒线，1-警戒区域
					mCurrentParamBean.setPoint("2");
					mCurrentParamBean.setDirect("2");
					// Each point is converted to the camera's scale before being stored as a
					// string. For example, center_x 540 on a 1080-wide view becomes "5000".
					mCurrentParamBean.setX1(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(0).center_x)));
					mCurrentParamBean.setY1(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(0).center_y)));
					mCurrentParamBean.setX2(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(1).center_x)));
					mCurrentParamBean.setY2(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(1).center_y)));
					sendLineParam();
				}
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteLine();
			}
		});
	}
	/**
	 * One label per entry of mLinesParam, formatted from line_array with its position, so spinner
	 * position and list index match.
	 */
	private void initSpinner() {
		mResArray = new ArrayList<String>();
		int i = 0;
		for(ParamBean bean : mLinesParam){
			mResArray.add(getString(R.string.line_array,i));
			i++;
		}
		adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mResArray);
		mLineIndexSpinner.setAdapter(adapter);
		mLineIndexSpinner.setSelection(mCurrentIndex,true);
				mLineIndexSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								mCurrentIndex = position;
								// The position indexes mLinesParam directly because the labels
								// were built in the same order.
								mCurrentParamBean = mLinesParam.get(position);
								setCurrentLine();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
	}
	/**
	 * An unsaved or missing rule only gets a toast. A saved rule with a real index sends
	 * ivsDeleteRuleReq carrying that index.
	 */
	protected void deleteLine() {
		if(mCurrentParamBean == null || mCurrentParamBean.getEnable().equals("0")){
			Toast.makeText(this, R.string.not_save, Toast.LENGTH_SHORT).show();
		}else if(!mCurrentParamBean.getIndex().equals("-1")){
			showWaitdialog();
			delayDismissDialog();
			ReqDelRuleParam bean = new ReqDelRuleParam();
			bean.setMsgname("ivsDeleteRuleReq");
			bean.setRequestid("");
			//设置具体指令
			ReqDelRuleParam.Param param = new ReqDelRuleParam.Param();
			param.setIndex(mCurrentParamBean.getIndex());
			bean.setParam(param);
			String content = JsonSerializer.serialize(bean);
			try {
				// The callback is set right before sending, so the reply reaches this activity
				// even if another screen replaced the callback meanwhile.
				Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
			    Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			}
		}
	}
	/**
	 * Serializes mCurrentParamBean itself as the request param, so the fields set by the save
	 * click go out exactly as stored, encoded as UTF-8.
	 */
	protected void sendLineParam() {
		showWaitdialog();
		delayDismissDialog();
		AddRuleParam bean = new AddRuleParam();
		bean.setMsgname("ivsAddRuleReq");
		bean.setRequestid("");
		//设置具体指令
		bean.setParam(mCurrentParamBean);
		String content = JsonSerializer.serialize(bean);
		Log.i(TAG, "addRule :"+ content);
		try {
			Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
		    Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		}
	}
	/**
	 * The message is not removed when a reply arrives. Both paths call dismissDlg, which ignores a
	 * dialog that is already hidden.
	 */
	protected void delayDismissDialog() {
		mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_DIALOG, DELAY_TIME);
	}
	/**
	 * Maps a view pixel to 0–10000 with truncating integer division: 333 on a 1000-wide view gives
	 * 3330. The draw view must have a nonzero width.
	 */
	private int viewXPoint2IpcPoint(int x){
		return x*10000 /getDrawView().getWidth();
	}
	private int viewYPoint2IpcPoint(int y){
		return y*10000 /getDrawView().getHeight();
	}
	/**
	 * Sent once per successful link after the 500 ms delay. The reply is handled in
	 * onReceiveCustomData under ivsGetRuleParamRsp.
	 */
	public void getRuleParam(){
		showWaitdialog();
		delayDismissDialog();
		ReqRuleParam bean = new ReqRuleParam();
		bean.setMsgname("ivsGetRuleParamReq");
		bean.setRequestid("");
		//设置具体指令
		ReqRuleParam.Param param = new ReqRuleParam.Param();
		param.setIndex("0");
		bean.setParam(param);
		String content = JsonSerializer.serialize(bean);
		try {
			Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
		     Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		}
	}
	@Override
	public void onReceiveCustomData(long cid, byte[] bytes) {
		Log.i("NativeCommand","App onReceiveCustomData：bytes:");
		dismissDlg();
		try {
			final String result = new String(bytes,"utf-8");
			Log.i(TAG, "onReceiveCustomData:" + result);
			Log.i("NativeCommand","App onReceiveCustomData：result:" + result);
			if(result == null || result.isEmpty()){
				return;
			}
			if(result.contains("ivsGetRuleParamRsp")){
				// A get reply without the text "index" is treated as having no rules, so
				// analyzeZoneData takes its placeholder path.
				if(result.contains("index")){
					mGetRuleData = JsonSerializer.deSerialize(result,GetRuleParam.class);
				}else{
					mGetRuleData = null;
				}
				mHandler.post(new Runnable() {
					public void run() {
						analyzeZoneData();
					};
				});
			}else if(result.contains("ivsAddRuleRsp")){
				mHandler.post(new Runnable() {
					public void run() {
						// The add succeeds only when the reply parses, has a param and returns an
						// index other than "-1". That index is then stored so a later delete can
						// target it.
						if(result.contains("index")){
							RspAddRuleParam tmp = JsonSerializer.deSerialize(result, RspAddRuleParam.class);
							if(tmp == null || tmp.getParam() == null){
								addRuleFail();
								return;
							}
							if(tmp.getParam().getIndex().equals("-1")){
								addRuleFail();
							}else{
								mCurrentParamBean.setIndex(tmp.getParam().getIndex());
								addRuleSuccess();
							}
						}else{
							addRuleFail();
						}
					}
				});
			}else if(result.contains("ivsDeleteRuleRsp")){
				// The delete reply is parsed before posting, and only a param equal to "success"
				// counts. The UI outcome is still posted to the main thread.
				RspDelRuleParam tmp = JsonSerializer.deSerialize(result, RspDelRuleParam.class);
				if(tmp == null || !tmp.getParam().equals("success")){
					mHandler.post(new Runnable() {
						public void run() {
							delFail();
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							delSuccess();
						}
					});
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The deleted rule stays in mLinesParam but returns to the unsaved state, so a second delete
	 * only shows the not-saved toast.
	 */
	private void delSuccess() {
		mCurrentParamBean.setIndex("-1");
		mCurrentParamBean.setEnable("0");
		reset();
		Toast.makeText(this, R.string.warnning_delete_success, Toast.LENGTH_SHORT).show();
	}
	private void delFail() {
		Toast.makeText(this, R.string.warnning_delete_fail, Toast.LENGTH_SHORT).show();
	}
	private void addRuleSuccess() {
		// Marking the rule saved enables deleteLine for it.
		mCurrentParamBean.setEnable("2");
		Toast.makeText(this, R.string.add_rule_success, Toast.LENGTH_SHORT).show();
	}
	private void addRuleFail() {
		// Marking it unsaved makes deleteLine refuse it until a save succeeds.
		mCurrentParamBean.setEnable("0");
		Toast.makeText(this, R.string.add_zone_failer, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCustomCommandListener(long cid, int type, String content) {
		
	}
	private void dismissDlg() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing())
			mWaitingDialog.dismiss();
	}

	/**
	 * Built once and reshown afterwards. Back presses are swallowed, so only the exit button
	 * closes it, and that button finishes the activity.
	 */
	private void showLinkFailDlg() {
		if (mLinkFailDlg != null)
			mLinkFailDlg.show();
		else {
			mLinkFailDlg = new AlertDialog.Builder(this)
					.setTitle(R.string.camera_link_fail)
					.setPositiveButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									WatchSmartLine.this.finish();
								}

							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (KeyEvent.KEYCODE_BACK == keyCode)
								return true;
							return false;
						}
					}).create();
			mLinkFailDlg.show();
		}
	}

	/**
	 * Pairs with onStop: each visible period gets a fresh container and link, and the rules are
	 * fetched again after the link.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initGLView();
	}

	/**
	 * 连接摄像机初始化代码
	 */
	private void initGLView() {
		// Listeners are attached only when a new container is made. Since stopLink nulls the
		// field, every onStart after onStop takes this branch.
		if (mGLMediaViewContainer == null) {
			mGLMediaViewContainer = new GLMediaViewContainer(this,mCid);
			ContainView.addView(mGLMediaViewContainer);
			if(avsType == Constants.SER_TYPE_IPC_LINUX){
				mGLMediaViewContainer.getGLMedia().setQualityHigh(quality == 0 ? false : true);
			}
			// 设置全屏时的图片资源
			mGLMediaViewContainer.setFullImgRes(R.drawable.img_screen_full);
			// 录像时的提示信息图片资源
			mGLMediaViewContainer.setRecordTextRes(R.layout.record_text_image);
			// 设置全屏回调
			mGLMediaViewContainer.setIFullCall(new GLMediaViewContainer.IFullImageCall() {
				public void onFullImage() {
					WatchSmartLine.this.setConfigView();
				}
			});
			// 设置连接提示对话框
			mGLMediaViewContainer.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {
				@Override
				public void startToLink() {
					showWaitdialog();
				}
				public void linkSucces() {
					// Dismissal, saving the quality and the rule request wait 500 ms after the
					// link reports success.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							dismissDlg();
							// 设置画质
							PrefUtils.putBoolean(WatchSmartLine.this, mCid+IS_HD, quality == 0 ? false : true); // 连接成功之后保存当前选择的画质等级
							// Non-Linux devices report their quality from the media view, so
							// setQuality copies it into the field instead of toggling it.
							if(avsType != Constants.SER_TYPE_IPC_LINUX){
								setQuality();
							}
							getRuleParam();
						}
					}, 500);
				}
				@Override
				public void linkFailed(AbstractMediaView.LinkCameraError error) {
					// A trial timeout only shows a toast and leaves the waiting dialog open. Other
					// errors close it and show the exit-only failure dialog.
					if (error == AbstractMediaView.LinkCameraError.TRIAL_TIME_OUT) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WatchSmartLine.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
							}
						});
					}else{
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dismissDlg();
								showLinkFailDlg();
							}
						});
					}
				}
			});
		}
		mGLMediaViewContainer.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {
			
			@Override
			public void setRenderPos(int gl_w,int gl_h,int display_w,int display_h) {
			}
			
			@Override
			public void onTapup() {
				
			}
		});
		// A new DrawViewLine is installed on every call, so the overlay starts fresh until the
		// rules reply redraws it.
		mGLMediaViewContainer.setDrawView(new DrawViewLine(this));
		mGLMediaViewContainer.disableFullImage();
		mGLMediaViewContainer.showDrawView();
		mGLMediaViewContainer.init();
		if (mGLMediaViewContainer != null) {
			mGLMediaViewContainer.getGLMedia().enableGestureMoveIPCamera(true);
			// Sound follows the per-camera preference stored under cid+"sound".
			mHasOpenSound = PrefUtils.getBoolean(this, (mCid+SOUND));
			if(mHasOpenSound){
				mGLMediaViewContainer.getGLMedia().soundOn();
			}else{
				mGLMediaViewContainer.getGLMedia().soundOff();
			}
			if(quality == 0){
			}
			if(avsType == Constants.SER_TYPE_IPC_LINUX){
				isClickFlip = false;
			}
		}
	}
	
	/**
	 * Returns null without a container or draw view. The save click checks for this, and reset and
	 * setCurrentLine use their own guards.
	 */
	private DrawViewLine getDrawView(){
		if(mGLMediaViewContainer == null || mGLMediaViewContainer.getDrawView() == null){
			return null;
		}
		return (DrawViewLine) mGLMediaViewContainer.getDrawView();
	}
	private void reset(){
		// A reply arriving after onStop finds no container, and the redraw is skipped.
		if(mGLMediaViewContainer == null || mGLMediaViewContainer.getDrawView() == null){
			return;
		}
		((DrawViewLine) mGLMediaViewContainer.getDrawView()).resetLine();
	}
	private void setCurrentLine(){
		if(mGLMediaViewContainer == null || mGLMediaViewContainer.getDrawView() == null){
			return;
		}
		((DrawViewLine) mGLMediaViewContainer.getDrawView()).setLine(mCurrentParamBean);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopLink();
	}

	private void startLink() {
		initGLView();
	}
	

	/**
	 * Assumes a live container. It is called from onStop and from setQuality before startLink
	 * rebuilds the view.
	 */
	private void stopLink() {
		mGLMediaViewContainer.stopLink();
		ContainView.removeView(mGLMediaViewContainer);
		mGLMediaViewContainer = null;
	}

	private void showExitDlg() {
		if (mExitDialog != null) {
			mExitDialog.show();
		} else {
			// Confirming caches an image entry for this camera with the current time and CONNECTED
			// state, then finishes.
			mExitDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.exit_camera)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MyViewerHelper.getInstance(WatchSmartLine.this
									).cacheImage(mCid,System.currentTimeMillis(),RvsSessionState.CONNECTED);
									WatchSmartLine.this.finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			mExitDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// In portrait, back asks to exit. In landscape, it first returns to portrait through
		// setConfigView.
		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
			showExitDlg();
		}else{
			setConfigView();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.img_screen) {
			setConfigView();
		} else if (viewId == R.id.back_layout) {
			setConfigView();
		} else if(viewId == R.id.landscape_vga_image){
			chageHdorVga();
		}  else if (viewId == R.id.surface_contain) {

		}
	}

	/** 
	 * 设置画质标示
	 */
	private void setQuality(){
		// On Linux devices, quality changes by reconnecting. For example, 1 becomes 0, stopLink
		// drops the view, and startLink's initGLView applies setQualityHigh(false) to the new
		// container.
		if(avsType == Constants.SER_TYPE_IPC_LINUX){
			if(quality == 1){
				quality = 0; // 如果已经高清了，切换到普清
				stopLink(); // 需要重新连接摄像机才能生效
				startLink();
			}else if(quality == 0){
				quality = 1; // 反之
				stopLink(); // 需要重新连接摄像机才能生效
				startLink();
			}
		}else{
			if(mGLMediaViewContainer != null && mGLMediaViewContainer.getGLMedia() != null){
				if(mGLMediaViewContainer.getGLMedia().isHighQuality()){
					quality = 1;
				}else{
					quality = 0;
				}
			}
		}
	}
	public void chageHdorVga() {
		if(avsType == Constants.SER_TYPE_IPC_LINUX){
			setQuality();
		}else{
			// Requests the opposite of the current level. The callback ignores the result code and
			// rereads the actual level through setQuality.
			mGLMediaViewContainer.getGLMedia().changeQulity(quality == 1 ? false : true ,new GLMediaView.ChangeQulityResultCallback() {
				@Override
				public void onResult(int result) {
					setQuality(); // 设置画质标志
				}
			});
		}
	}

	@Override
	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait leaves fullscreen and gives the container height 0 with weight 1, so it fills
		// whatever vertical space its LinearLayout parent leaves over.
		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
				 WindowManager.LayoutParams windowparams=getWindow().getAttributes();
				 windowparams.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				 getWindow().setAttributes(windowparams);
				 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ContainView
					.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = 0;
			lp.weight = 1;
			ContainView.setLayoutParams(lp);
					CommUtil.hideOrShowNavigationBar(this, false);
		}else if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
			// Landscape switches to fullscreen without layout limits and lets the container match
			// its parent in both directions.
			WindowManager.LayoutParams windowparams=getWindow().getAttributes();
			windowparams.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ContainView.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.weight = 1;
			ContainView.setLayoutParams(lp);
					CommUtil.hideOrShowNavigationBar(this, true);
		}
	}
	private void setConfigView(){// 全屏状态
		// Forces portrait, which triggers onConfigurationChanged's portrait branch when the
		// orientation actually changes.
		mGLMediaViewContainer.setFullImgVis();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("torralia.viewer.session_state");
		// Priority only affects ordered broadcasts. Both actions are handled for as long as the
		// activity lives, until onDestroy unregisters the receiver.
		filter.setPriority(1000);
		registerReceiver(broadReceiver, filter);
	}

	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				int type = NetWorkUtil.netWorkIsAvailable(WatchSmartLine.this);
				// lastType starts at -1, so the first reading of 0 shows the dialog. Repeated
				// readings of 0 stay silent until the network comes back.
				if(type == 0 && lastType != type){
					openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true);
				}
				lastType = type;
			}else if(intent.getAction().equals("torralia.viewer.session_state")){
				// Session broadcasts for other cameras are ignored by comparing the cid as a
				// string.
				if(!String.valueOf(mCid).equals(intent.getStringExtra("cid"))){
					return;
				}
				// A missing extra reads as 0. Any state other than CONNECTED shows a dialog whose
				// confirm button finishes the activity.
				int session_state = intent.getIntExtra("connected", 0);
				if(session_state != RvsSessionState.CONNECTED.intValue()){
					openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
				}
			}
		}
	};

	@Override
	public void openDialogMessage(int title, int message,boolean isCancelable,final boolean killAllActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(isCancelable);
		// Confirming always finishes this activity, whatever the flags passed in.
		builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().dismiss();
					finish();
				}
			});
		builder.show();
	}

	int lastType = -1;
	@Override
	protected void setCid(String cid) {
		
	}

	@Override
	protected void onDestroy() {
		// The receiver and callback are released so neither broadcasts nor camera replies reach
		// the destroyed activity.
		unregisterReceiver(broadReceiver);
		Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int viewId = v.getId();
		if (viewId== R.id.landscape_mic_image|| viewId== R.id.hold_talk) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				return true;
			}else if (event.getAction() == MotionEvent.ACTION_DOWN){
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				return true;
			}
		}
		return true;
	}
}
