/*
 * Connects to the camera whose id arrives in the "cid" extra, plays its live video in a GL
 * container with a zone-drawing overlay, and lets the user load, save and delete one zone rule on
 * that camera. onStart builds the video view. Half a second after the link succeeds, the rule list
 * is requested. Replies come back through onReceiveCustomData, which routes them by the message
 * name found in the text and posts the UI work to mHandler. The rule being edited lives in
 * mCurrentParamBean and is shared by the load, save and delete paths. Every request shows the
 * waiting dialog, which the reply or a 10 s timeout closes.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torralia.viewer.setting.ipc.smartUi.DrawViewZone;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.video.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Serves as click, touch and custom-data receiver at once. It registers itself as the command
 * channel's data callback before each request and clears that registration in onDestroy.
 */
public class WatchSmartZone extends BaseActivity implements OnClickListener,OnTouchListener,
        CustomDataRecvCallback{

    private static final String SOUND = "sound";

    private static final String MIC = "mic";

    private static final String TAG = "WatchSmartZone";

    /**
     * Fallback after which the waiting dialog is closed if the camera never answers a request.
     */
    private static final long DELAY_TIME = 10 * 1000;

    /**
     * Message code that mHandler matches to close the waiting dialog after DELAY_TIME.
     */
    private static final int DELAY_DISMISS_DIALOG = 900 + 1;
    
    /**
     * Appended to the cid to form the preference key for the HD flag, e.g. cid 123 gives key
     * "123is_hd".
     */
    private static final String IS_HD = "is_hd";

    private static final String TIME_UP_ERROR = "TIME_UP";
    
    private long mCid;

    private long flipCmd;

    private String command = "{\"msgname\":\"upgradeReq\",\"requestid\":\"\",\"param\":{\"startUpgrade\":\"yes\"}}";

    /**
     * Chooses how quality changes work: the Linux IPC type restarts the link, and other types
     * switch inside the player.
     */
    private int avsType = Constants.SER_TYPE_ANDROID;

    /**
     * 0 means standard quality and 1 means high. On Linux IPC cameras it is written to preferences
     * once the link succeeds.
     */
    public int quality = 0;

    private ProgressDialog mWaitingDialog;

    private Dialog mExitDialog;

    private Dialog mLinkFailDlg;

    private ImageView img_screen;

    private boolean isClickFlip;

    private View start_draw;

    private Command mCmd;

    private boolean mHasOpenSound;

    private boolean mHasOpenMic;

    private static final int DEFAULT_CAMERA_INDEX = 0;

    private int iCam = 0;

    private int mMax;

    private int mCurrentIndex = 0;

    /**
     * Last parsed get-rule reply. It stays null when the reply had no "index" text, which
     * analyzeZoneData treats as no rule on the camera.
     */
    private GetRuleParam mGetRuleData;

    private ArrayList<ParamBean> mListAllRule = new ArrayList<ParamBean>();

    /**
     * Rule being edited. Enable "0" marks it not saved and "2" saved. Index "-1" means the camera
     * has given it no index. It stays null until the first get-rule reply has been analyzed.
     */
    private ParamBean mCurrentParamBean;

    private int mCurX1 = -1;

    private int mCurY1 = -1;

    private int mCurX2 = -1;

    private int mCurY2 = -1;

    private GLMediaViewContainer mGLMediaViewContainer;

    private FrameLayout ContainView;

    private View mReset;

    private View mSave;

    private View mDelete;

    /**
     * Built while the activity is constructed, so posted runnables and the timeout message run on
     * the UI thread where the activity lives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case DELAY_DISMISS_DIALOG:
                // A reply may already have closed the dialog; dismissDlg checks isShowing, so a
                // late timeout does nothing.
                dismissDlg();
                break;
            }
        };
    };

    private ArrayAdapter<String> adapter;

    private int currentIndex;

    protected void onCreate(Bundle savedInstanceState) {
        useDefaultBroad = false;
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE | Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_ipc_smart_zone);

        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.menu_alarm_settings_label, R.string.back_nav_item, R.string.save_btn, 2);
        // A missing extra gives cid 0.
        mCid = getIntent().getLongExtra("cid", 0);
        MyViewerHelper.getInstance(getApplicationContext());
        avsType = MyViewerHelper.getAvsType(mCid);
        // Only the Linux IPC type restores the saved HD flag here. For other types, setQuality
        // reads quality back from the player after linking.
        if(avsType == Constants.SER_TYPE_IPC_LINUX){
            if(PrefUtils.getBoolean(this, String.valueOf(mCid) + IS_HD)){
                quality = 1;
            }else{
                quality = 0;
            }
        }
        initWindowBar();
        
        initView();
        registerReceiver();
        getIntent().getStringExtra("camera_name");
        // Stays up until linkSucces closes it or the user presses back.
        showWaitdialog();
    }

    /**
     * Shows the cid as the title, hides the option button and makes back finish the activity.
     */
    private void initWindowBar() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("Cid:" + mCid);
        LinearLayout back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
        LinearLayout opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
        TextView view = (TextView) findViewById(R.id.opt);
        back_linlayout.setVisibility(View.VISIBLE);
        opt_linlayout.setVisibility(View.GONE);
        back_linlayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the dialog once and reuses it later. Releasing the back key on it finishes the
     * activity. Returning false still lets the cancelable dialog handle the key itself.
     */
    private void showWaitdialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.waiting));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                        finish();
                    }
                    return false;
                }
            });
            mWaitingDialog.show();
        } else {
            if (!mWaitingDialog.isShowing()) {
                mWaitingDialog.show();
            }
        }
    }

    /**
     * Runs on the UI thread after a get-rule reply. With no reply data, it builds a placeholder
     * rule (index "-1", enable "0", type "1", point "5", direct "2") and clears the overlay.
     */
    private void analyzeZoneData() {
        if (mGetRuleData == null) {
            mCurrentParamBean = new ParamBean();
            mCurrentParamBean.setIndex("-1");
            mCurrentParamBean.setDirect("2");
            mCurrentParamBean.setEnable("0");
            mCurrentParamBean.setPoint("5");
            mCurrentParamBean.setType("1");
            reset();
        } else {
            // Each rule's type must be a decimal integer string for parseInt. The last rule of
            // type 1 wins: for types "2","1","1", the third rule is chosen and marked saved with
            // enable "2".
            mListAllRule = mGetRuleData.getParam();
            mCurrentParamBean = null;
            for (ParamBean bean : mListAllRule) {
                if (1 == Integer.parseInt(bean.getType())) {
                    bean.setEnable("2");
                    mCurrentParamBean = bean;
                }
            }
            if (mCurrentParamBean == null) {
                mCurrentParamBean = new ParamBean();
                mCurrentParamBean.setIndex("-1");
                mCurrentParamBean.setDirect("2");
                mCurrentParamBean.setEnable("0");
                mCurrentParamBean.setPoint("5");
                mCurrentParamBean.setType("1");
                reset();
            } else {
                // A type-1 rule was found, so its points are drawn on the overlay.
                setZone();
            }
        }
    }

    private void initView() {
    	
    	ContainView = (FrameLayout) findViewById(R.id.surface_contain);
    	ContainView.setOnClickListener(this);
    	mReset = findViewById(R.id.reset);
    	mSave = findViewById(R.id.save_line);
    	mDelete = findViewById(R.id.delete_line);
    	mReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
    	// Does nothing until both the video container and a current rule exist, so a tap before
    	// the first rule reply is ignored. The overlay supplies four corner points. The fifth
    	// point repeats point 0, and the whole rule is sent as an add request.
    	mSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mGLMediaViewContainer != null && mCurrentParamBean != null) {
					if (getDrawView() != null) {
						ArrayList<DrawViewZone.DataImageView> tmpPoint = getDrawView().getCurrent4Point();
						mCurrentParamBean.setType("1");
						mCurrentParamBean.setPoint("5");
						mCurrentParamBean.setDirect("2");
						// Each coordinate is scaled to a 0–10000 range of the overlay size. For
						// example, an overlay 800 px wide with center_x 200 gives 200*10000/800 =
						// 2500.
						mCurrentParamBean.setX1(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(0).center_x)));
						mCurrentParamBean.setY1(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(0).center_y)));
						mCurrentParamBean.setX2(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(1).center_x)));
						mCurrentParamBean.setY2(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(1).center_y)));
						mCurrentParamBean.setX3(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(2).center_x)));
						mCurrentParamBean.setY3(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(2).center_y)));
						mCurrentParamBean.setX4(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(3).center_x)));
						mCurrentParamBean.setY4(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(3).center_y)));
						mCurrentParamBean.setX5(String.valueOf(viewXPoint2IpcPoint(tmpPoint.get(0).center_x)));
						mCurrentParamBean.setY5(String.valueOf(viewYPoint2IpcPoint(tmpPoint.get(0).center_y)));
						sendZoneData();
					}
				}
			}
		});
    	mDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteZone();
			}
		});
    	
    }

    /**
     * The delete request carries only the rule index. When enable is not "0" but the index is
     * still "-1", the method returns with no request and no toast.
     */
    protected void deleteZone() {
        // Enable "0" means nothing is saved, so the user is told instead of sending a request.
        // Index "-1" means the camera never returned an index, so no delete is sent either.
        // A null mCurrentParamBean, before analyzeZoneData has run, is treated as nothing saved.
        if(mCurrentParamBean == null || mCurrentParamBean.getEnable().equals("0")){
            Toast.makeText(this, R.string.not_save, Toast.LENGTH_SHORT).show();
        } else if(!mCurrentParamBean.getIndex().equals("-1")){
            showWaitdialog();
            // Queues a dismiss 10 s later in case the camera never answers.
            delayDismissDialog();
            ReqDelRuleParam bean = new ReqDelRuleParam();
            bean.setMsgname("ivsDeleteRuleReq");
            bean.setRequestid("");
            ReqDelRuleParam.Param param = new ReqDelRuleParam.Param();
            param.setIndex(mCurrentParamBean.getIndex());
            bean.setParam(param);
            String content = JsonSerializer.serialize(bean);
            try {
                // Re-registered before each send so the reply is delivered to this activity.
                Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                // UTF-8 must be supported by every Java platform, so the catch below is not
                // expected to run.
                Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } 
        }
    }

    /**
     * Sends the whole current rule as the add request's param. Enable is only updated when the
     * reply arrives, in addRuleSuccess or addRuleFail.
     */
    protected void sendZoneData() {
        showWaitdialog();
        delayDismissDialog();
        AddRuleParam bean = new AddRuleParam();
        bean.setMsgname("ivsAddRuleReq");
        bean.setRequestid("");
        bean.setParam(mCurrentParamBean);
        String content = JsonSerializer.serialize(bean);
        Log.i(TAG, "addRule :" + content);
        try {
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected void delayDismissDialog() {
        mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_DIALOG, DELAY_TIME);
    }

    /**
     * Integer division truncates toward zero, and the overlay must already have a nonzero width,
     * or the division throws.
     */
    private int viewXPoint2IpcPoint(int x){
        int a = x * 10000 / getDrawView().getWidth();
        return a;
    }
    
    /**
     * Same scaling on height: y 300 on a 600 px tall overlay gives 5000.
     */
    private int viewYPoint2IpcPoint(int y){
        return y * 10000 / getDrawView().getHeight();
    }
    
    /**
     * Called after each successful link. It asks for rule index "0", and the reply is handled in
     * onReceiveCustomData.
     */
    public void getRuleParam(){
        showWaitdialog();
        delayDismissDialog();
        ReqRuleParam bean = new ReqRuleParam();
        bean.setMsgname("ivsGetRuleParamReq");
        bean.setRequestid("");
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
    
    /**
     * Dismisses the waiting dialog first, then routes the reply by the first matching message
     * name: get-rule, add-rule, then delete-rule. Text matching none of these is ignored. Anything
     * that touches views or the rule runs through mHandler.
     */
    @Override
    public void onReceiveCustomData(long cid, byte[] bytes) {
        Log.i("NativeCommand", "App onReceiveCustomData：bytes:");

        dismissDlg();
        String result;
        try {
            result = new String(bytes, "utf-8");
            Log.i(TAG, "onReceiveCustomData:" + result);
            Log.i("NativeCommand", "App onReceiveCustomData：result:" + result);
            if(result != null && !result.isEmpty()){
                // A get-rule reply without the text "index" counts as no rule stored on the
                // camera.
                if(result.contains("ivsGetRuleParamRsp")){
                    if(result.contains("index")){
                        mGetRuleData = JsonSerializer.deSerialize(result, GetRuleParam.class);
                    } else {
                        mGetRuleData = null;
                    }
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            analyzeZoneData();
                        }
                    });
                    
                } else if(result.contains("ivsAddRuleRsp")){
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Success needs an "index" in the text, a parsed param, and an index
                            // other than "-1". The returned index is kept so a later delete can
                            // name the rule.
                            if(result.contains("index")){
                                RspAddRuleParam tmp = JsonSerializer.deSerialize(result,RspAddRuleParam .class);
                                if(tmp == null || tmp.getParam() == null){
                                    addRuleFail();
                                } else {
                                    if(tmp.getParam().getIndex().equals("-1")){
                                        addRuleFail();
                                    } else {
                                        mCurrentParamBean.setIndex(tmp.getParam().getIndex());
                                        addRuleSuccess();
                                    }
                                }
                            } else {
                                addRuleFail();
                            }
                        }
                    });
                } else if(result.contains("ivsDeleteRuleRsp")){
                    // Parsing happens on the calling thread, and only the toasts and state changes
                    // are posted. Success needs the param to equal "success" exactly.
                    RspDelRuleParam tmp = JsonSerializer.deSerialize(result, RspDelRuleParam.class);
                    if(tmp != null && tmp.getParam().equals("success")){
                        // 删除成功
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                delSuccess();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                delFail();
                            }
                        });
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Puts the rule back into the unsaved placeholder state and clears the overlay, so the next
     * delete only shows the not-saved toast.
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

    /**
     * Marks the rule saved so that delete will send a request.
     */
    private void addRuleSuccess() {
        mCurrentParamBean.setEnable("2");
        Toast.makeText(this, R.string.add_rule_success, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Marks the rule unsaved, so a delete afterward only shows the toast.
     */
    private void addRuleFail() {
        mCurrentParamBean.setEnable("0");
        Toast.makeText(this, R.string.add_zone_failer, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCustomCommandListener(long cid, int code, String data) {

    }

    private void dismissDlg() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    
    
    /**
     * Built once and then reused. The back key is swallowed, so the Exit button is the only way
     * out and it finishes the activity.
     */
    private void showLinkFailDlg() {
        if (mLinkFailDlg != null) {
            mLinkFailDlg.show();
        } else {
            mLinkFailDlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.camera_link_fail)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (KeyEvent.KEYCODE_BACK == keyCode) {
                                return true;
                            }
                            return false;

                        }
                    }).create();
            mLinkFailDlg.show();
        }
    }
    
    
    /**
     * The view is rebuilt on every start because onStop removes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initGLView();
    }

    /**
     * The container and its link listeners are created only when none exists. The callbacks, a
     * fresh overlay and init() are applied on every call. The overlay is attached and shown before
     * init starts the container.
     */
    private void initGLView() {
    	if (mGLMediaViewContainer == null) {
    		mGLMediaViewContainer = new GLMediaViewContainer(this, mCid);
    		ContainView.addView(mGLMediaViewContainer);
    		if(avsType ==Constants.SER_TYPE_IPC_LINUX){
    			// A new container picks up the current quality here, which is how setQuality's
    			// relink changes resolution on Linux IPC cameras.
    			mGLMediaViewContainer.getGLMedia().setQualityHigh(quality == 0 ? false : true);
    		}
    		mGLMediaViewContainer.setFullImgRes(R.drawable.img_screen_full);
    		mGLMediaViewContainer.setRecordTextRes(R.layout.record_text_image);
    		mGLMediaViewContainer.setIFullCall(new GLMediaViewContainer.IFullImageCall() {

    			@Override
    			public void onFullImage() {
    				setConfigView();
    			}
    		});
    		mGLMediaViewContainer.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {

    			@Override
    			public void startToLink() {
    				showWaitdialog();
    			}

    			@Override
    			public void linkSucces() {
    				// After a 500 ms delay, it closes the dialog, stores the HD flag, syncs
    				// quality and then requests the rule list.
    				mHandler.postDelayed(new Runnable() {

    					@Override
    					public void run() {
    						dismissDlg();
    						PrefUtils.putBoolean(WatchSmartZone.this, String.valueOf(mCid) + IS_HD,
    								(quality == 0 ? false : true));
    						// Non-Linux types read the player's actual quality rather than the
    						// stored one.
    						if(avsType != Constants.SER_TYPE_IPC_LINUX){
    							setQuality();
    						}
    						getRuleParam();
    					}
    				}, 500);
    			}

    			@Override
    			public void linkFailed(AbstractMediaView.LinkCameraError error) {
    				// A trial timeout only shows a toast. The waiting dialog stays until the user
    				// cancels it or the timeout message closes it.
    				if(error == AbstractMediaView.LinkCameraError.TRIAL_TIME_OUT){
    					mHandler.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							Toast.makeText(WatchSmartZone.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
    						}
    					});
    				} else {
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
			public void setRenderPos(int gl_w, int gl_h, int display_w, int display_h) {

			}

			@Override
			public void onTapup() {

			}

		});
        // A new overlay starts empty. The zone is drawn again when the get-rule request sent after
        // the next link succeeds gets its reply.
        mGLMediaViewContainer.setDrawView(new DrawViewZone(this));
        mGLMediaViewContainer.disableFullImage();
        mGLMediaViewContainer.showDrawView();
        mGLMediaViewContainer.init();
        
        if (mGLMediaViewContainer != null) {
            mGLMediaViewContainer.getGLMedia().enableGestureMoveIPCamera(true);
            // The sound state is restored per camera from the "<cid>sound" preference.
            mHasOpenSound = PrefUtils.getBoolean(this, String.valueOf(mCid) + SOUND);
            if (mHasOpenSound) {
                mGLMediaViewContainer.getGLMedia().soundOn();
            } else {
                mGLMediaViewContainer.getGLMedia().soundOff();
            }
            if(avsType == Constants.SER_TYPE_IPC_LINUX){
            	isClickFlip = false;
            }
        }
    }
    
    /**
     * Returns null when there is no container or no overlay. The save handler checks for this
     * before reading points.
     */
    private DrawViewZone getDrawView(){
    	if (mGLMediaViewContainer == null || mGLMediaViewContainer.getDrawView() == null) {
			return null;
		} else {
			return (DrawViewZone) mGLMediaViewContainer.getDrawView();
		}
    }

    /**
     * Does nothing while the video view is torn down, for example between onStop and onStart.
     */
    private void reset() {
    	if (mGLMediaViewContainer != null && mGLMediaViewContainer.getDrawView() != null) {
			((DrawViewZone) mGLMediaViewContainer.getDrawView()).resetZone();
		}
        
        
    }

    private void setZone() {
    	if (mGLMediaViewContainer != null && mGLMediaViewContainer.getDrawView() != null) {
			((DrawViewZone) mGLMediaViewContainer.getDrawView()).setZone(mCurrentParamBean);
		}
        
    }
    
    /**
     * The link is dropped whenever the activity is no longer visible, and onStart rebuilds it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLink();
    }

    private void startLink() {
        initGLView();
    }

    /**
     * Expects a live container. The view is removed and the field is nulled so initGLView builds a
     * new one.
     */
    private void stopLink() {
        mGLMediaViewContainer.stopLink();
        ContainView.removeView(mGLMediaViewContainer);
        mGLMediaViewContainer = null;
    }

    /**
     * On confirm, it caches an image for this cid with the current time and a connected state
     * before finishing.
     */
    private void showExitDlg() {
        if (mExitDialog != null) {
            mExitDialog.show();
        } else {
            mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.exit_camera)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyViewerHelper.getInstance(WatchSmartZone.this).cacheImage(mCid,
                                    System.currentTimeMillis(), RvsSessionState.CONNECTED);
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

    /**
     * In portrait, back asks whether to leave. In landscape, it returns to portrait instead.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showExitDlg();
        } else {
            setConfigView();
        }
    }

    @Override
    public void onClick(View v) {
         int id = v.getId();
        switch (id) {
        case R.id.img_screen:
            setConfigView();
            break;
        case R.id.back_layout:
            setConfigView();
            break;
        case R.id.landscape_vga_image:
            // Switches between HD and standard quality, using the path chosen by camera type.
            chageHdorVga();
        	break;
        case R.id.surface_contain:
            break;
        default:
            break;
        }
    }

    /**
     * On Linux IPC cameras, it flips quality and relinks: quality 1 becomes 0 and the rebuilt
     * container links at standard quality. On other types, it only mirrors the player's
     * isHighQuality into quality.
     */
    private void setQuality() {
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            if (quality == 1) {
                quality = 0;
                stopLink();
                startLink();
            } else if (quality == 0) {
                quality = 1;
                stopLink();
                startLink();
            }
        } else {
            if (mGLMediaViewContainer == null || mGLMediaViewContainer.getGLMedia() == null)
                return;
            if (mGLMediaViewContainer.getGLMedia().isHighQuality()) {
                quality = 1;
            } else {
                quality = 0;
            }

        }

    }

    /**
     * On non-Linux types, it asks the player for the opposite of the current quality. The callback
     * re-reads the real state whatever the result code is.
     */
    public void chageHdorVga() {
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            setQuality();
        } else {
            mGLMediaViewContainer.getGLMedia().changeQulity(quality == 1 ? false : true,
                    new GLMediaView.ChangeQulityResultCallback() {

                        @Override
                        public void onResult(int result) {
                            setQuality();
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

    /**
     * In portrait, the video gets height 0 with weight 1 so it shares the layout with the
     * controls. In landscape, it fills the screen with fullscreen flags and the navigation bar
     * hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowparams);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ContainView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = 0;
            lp.weight = 1;
            ContainView.setLayoutParams(lp);
            
            CommUtil.hideOrShowNavigationBar(this, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowparams);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ContainView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.weight = 1;
            ContainView.setLayoutParams(lp);
            
            CommUtil.hideOrShowNavigationBar(this, true);
        }
    }

    /**
     * Expects a live container. It restores the full-image control and forces portrait.
     */
    private void setConfigView() {

        mGLMediaViewContainer.setFullImgVis();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Last network type seen. It starts at -1, so the first report of 0 already counts as a
     * change.
     */
    int lastType = -1;

    /**
     * Listens for connectivity changes and this app's session-state broadcast. It is unregistered
     * in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("torralia.viewer.session_state");
        filter.setPriority(1000);
        this.registerReceiver(broadReceiver, filter);
    }

    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The disconnect dialog opens only when the type changes to 0, not on each repeated 0
            // report.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int type = NetWorkUtil.netWorkIsAvailable(WatchSmartZone.this);
                if (type == 0 && lastType != type) {
                    openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true);
                }
                lastType = type;
            } else if (intent.getAction().equals("torralia.viewer.session_state")) {
                // Session broadcasts for other cameras are ignored. For this cid, any state other
                // than connected opens the dialog.
                if (String.valueOf(mCid).equals(intent.getStringExtra("cid"))) {
                    if (intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED
                            .intValue()) {
                        openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
                    }
                }
            }
        }
    };
    
    private boolean isTalk = false;
    
    
	/**
	 * Shows a dialog whose confirm button finishes this activity. The dialog is cancelable only
	 * when isCancelable is true.
	 */
	@Override
	public void openDialogMessage(int title, int message, boolean isCancelable, final boolean killAllActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				
				finish();
			}
		});
		builder.show();
	}
    @Override
    protected void setCid(String cid) {
    }

    /**
     * Clears the data callback so replies arriving after destruction are not delivered to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadReceiver);
    	Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
        super.onDestroy();
    }

    /**
     * Returns true for every view, so each touch event it receives is consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (id) {
        case R.id.landscape_mic_image:
        case R.id.hold_talk:
        	if (event.getAction() == MotionEvent.ACTION_UP) {
			}else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			}
            break;
        default:
            break;
        }
        return true;
    }

}
