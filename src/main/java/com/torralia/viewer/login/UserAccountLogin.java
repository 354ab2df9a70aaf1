/*
 * Runs the account login screen, with an in-place registration form, password recovery by email,
 * and third-party login. Clicks are dispatched from onClick. For login and registration,
 * checkContent validates the fields and stores account, zoneCode and pwd, and autoLoginOrCreate
 * then sends the request through mUserHandler. mUserHandler was given handler, which dismisses the
 * progress dialog and either opens MainActivity or shows a toast for the result code. When isAugo
 * is set, registration and password reset open their own activities, and a numeric account logs in
 * by phone with a zone code picked in ZoneCodeActivity. A global layout listener watches for the
 * soft keyboard and adjusts the link area and scroll position.
 */
package com.torralia.viewer.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.register.RegisterMainActivity;
import com.torralia.viewer.register.ResetPwdMainActivity;
import com.torralia.viewer.register.ZoneCodeActivity;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.util.HashMap;

public class UserAccountLogin extends BaseActivity
{
	private EditText userAccountet,pwdet;
	
	Button experience_relayout ;
	
	
	LinearLayout userLogin_linlayout;
	LinearLayout resgiter_linlayout;
	InputMethodManager imm;
	TextView userResigter;
	TextView forget_pwd_btn;
	TextView privacy_policy;
	
	LinearLayout getpwd_layout;
	private EditText email_getpwd;
	
	private View athome_server_login;
	
	private View delete_email;
	
	private View qq_login;
	
	RelativeLayout rootLayout;
	
	/**
	 * Set in onCreate when the app flavor is a substring of one literal. It routes register and
	 * forgot-password to separate activities, enables phone-number login, and drops the
	 * email-format check for login.
	 */
	private boolean isAugo;
	
	ScrollView sl_center;
	
	private SharedPreferences userInfo;
	
	UserAccoutInfoHandler mUserHandler;
	
	private View third_login_zone;
	private String mQQ;
    private String mWechat;
    
    private Dialog mExitDialog;
    
    public final static int USER_LOGIN = 0;
    public final static int USER_CREATE = 1;
    ViewGroup.MarginLayoutParams firstpage_start_prompt_label_layoutParams,privacy_policy_layoutParams;
	
    /**
     * True while the in-place registration form is shown; changeButton reads it so a closing
     * keyboard does not bring the register link back over the form.
     */
    boolean isRegister = false;
    /**
     * Set when the layout listener sees the keyboard open, so the restore branch runs once per
     * close instead of on every layout pass.
     */
    boolean isInput = false;
    
    /**
     * account, zoneCode and pwd are filled by checkContent and read by autoLoginOrCreate; they
     * hold the last validated attempt, not the live field text.
     */
    private String account;
    private String zoneCode;
    private String pwd;
    private LinearLayout area_cede_layout;
    private TextView  area_cede_tv;
    
    
    private View wechat_login;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.useraccount_login);
		
		// Tests whether the flavor string appears inside the literal, so a flavor that matches
		// only part of it also sets isAugo.
		if("zhongyunaoge".contains(MyViewerHelper.getInstance(this).getAppFlavor())){
			isAugo = true;
		}
		
		isExit = false;
		
		// initView must come first, because viewAction and textWatcher use the views it finds; the
		// animations from initAnimation are needed by onClick.
		initView();
		viewAction();
		initAnimation();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		findViewById(R.id.main_layout).setOnClickListener(this);
		findViewById(R.id.input_linlayout).setOnClickListener(this);
		// Built with handler, so request results are expected as messages in
		// handler.handleMessage.
		mUserHandler = new UserAccoutInfoHandler(handler,this);
		
		// Must run before any platform button is clicked, since those clicks call mThirdLoginApi.
		initThirdLogin();
		
		isBackToMainActivity = false;
		
		
	}
	
	void initView(){
		sl_center = (ScrollView)findViewById(R.id.sl_center);
		
		forget_pwd_btn = (TextView)findViewById(R.id.forget_pwd_btn);
		
		athome_server_login = findViewById(R.id.athome_server_login);
		userAccountet = (EditText)findViewById(R.id.emailaccount);
		pwdet = (EditText)findViewById(R.id.password);
		
		forget_pwd_btn.setOnClickListener(this);
		athome_server_login.setOnClickListener(this);
		
		rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		userResigter = (TextView)findViewById(R.id.userResigter);
		userResigter.setOnClickListener(this);
		userInfo = getSharedPreferences("", 0);
		userLogin_linlayout = (LinearLayout)findViewById(R.id.userLogin_linlayout);
		
		resgiter_linlayout = (LinearLayout)findViewById(R.id.resgiter_linlayout);
		getpwd_layout = (LinearLayout)findViewById(R.id.getpwd_layout);
		
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.backtologin).setOnClickListener(this);
		findViewById(R.id.athome_server_getpwd).setOnClickListener(this);
	
		delete_email = findViewById(R.id.delete_email);
		delete_email.setOnClickListener(this);
		
		// Wraps the localized text in <u> tags so Html.fromHtml renders it underlined.
		userResigter.setText(Html.fromHtml("<u>"+getString(R.string.login_no_account_btn)+"</u>"));
		forget_pwd_btn.setText(Html.fromHtml("<u>"+getString(R.string.login_forget_psw_btn)+"</u>"));
		
		privacy_policy = (TextView)findViewById(R.id.privacy_policy);
		// Appends after any text already set in the layout, adding a coloured, underlined span;
		// the view is then hidden.
		privacy_policy.append(Html.fromHtml("<u><font color='#ff8067'>"+getString(R.string.privacy_policy)+"</font></u>"));
		privacy_policy.setVisibility(View.GONE);
		privacy_policy.setOnClickListener(this);
		
		findViewById(R.id.usercreate_btn).setOnClickListener(this);
		
		
		// A "username" extra from the starting intent pre-fills the account field.
		if(CommonUtil.notEmpty(getIntent().getStringExtra("username"))){
			userAccountet.setText(getIntent().getStringExtra("username"));
		}
		
		email_getpwd = (EditText)findViewById(R.id.email_getpwd);
		
		// Kept so the layout listener can switch the link's height between WRAP_CONTENT and 50 dp.
		privacy_policy_layoutParams = (ViewGroup.MarginLayoutParams) privacy_policy.getLayoutParams();
		
		third_login_zone = findViewById(R.id.third_login_zone);
		
		
		  qq_login = findViewById(R.id.qq_login);
	        wechat_login = findViewById(R.id.wechat_login);
	        qq_login.setOnClickListener(this);
	        wechat_login.setOnClickListener(this);
		
	        area_cede_layout = (LinearLayout)findViewById(R.id.area_cede_layout);
	        area_cede_layout.setOnClickListener(this);
	        
	        ImageView  iv_account = (ImageView)findViewById(R.id.iv_account);
	        area_cede_tv = (TextView)findViewById(R.id.area_cede_tv);
	        // Only here does the account field accept phone or email and get the watcher that
	        // toggles the zone code picker.
	        if(isAugo){
	        	iv_account.setBackgroundResource(R.drawable.login_username);
	        	userAccountet.setHint(getResources().getString(R.string.client_register_enter_phonenumber_or_email_tips));
	        	
	        	userAccountet.addTextChangedListener(textWatcher);
	        }
	}
	
	// Shows the zone code selector only while the account looks like a phone number
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content = s.toString().trim();
			
			if(!CommonUtil.isEmpty(content)) {
				if(CommonUtil.isNumeric(content) && !content.contains("@")) {
					area_cede_layout.setVisibility(View.VISIBLE);
				}else{
					area_cede_layout.setVisibility(View.GONE);
				}
			}else{
				area_cede_layout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	void viewAction(){

		CheckBox show_pwd_cbox = (CheckBox)findViewById(R.id.show_pwd_cbox);
		show_pwd_cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked)
					pwdet.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					pwdet.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout() {
				// A large height difference means the soft keyboard is shown
				if(rootLayout.getRootView().getHeight()- rootLayout.getHeight()> 500)
				{
					isInput = true;
					// While the keyboard is open, the link area shrinks to its content height and
					// the register link is hidden.
					privacy_policy_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					privacy_policy.setLayoutParams(privacy_policy_layoutParams);
					changeScrollView();
					userResigter.setVisibility(View.GONE);
				}
				else
				{
					// Restores the 50 dp height and the register link only on the first layout
					// after the keyboard closes, then clears the flag.
					if(isInput){
						privacy_policy_layoutParams.height = CommUtil.dip2px(UserAccountLogin.this, 50);
						privacy_policy.setLayoutParams(privacy_policy_layoutParams);
						changeButton();
						
						isInput = false;
					}
						
				}
					
			}
		});
		
		// Same substring test as for isAugo: the third-party login row appears only for flavors
		// contained in this list.
		if("mgis yangge zhongyunhapsee zhongyunaoge".contains(MyViewerHelper.getInstance(this).getAppFlavor())){
			third_login_zone.setVisibility(View.VISIBLE);
		}
		email_getpwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the recovery email field has text.
				if(CommonUtil.notEmpty(email_getpwd.getText().toString())){
					delete_email.setVisibility(View.VISIBLE);
				}else{
					delete_email.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	/**
	 * Posted with a 1 ms delay so the scroll happens after the current layout pass. It scrolls to
	 * 50 px short of the view's height.
	 */
	private void changeScrollView(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sl_center.scrollTo(0,sl_center.getHeight()-50);
			}
		}, 1);
	}
	
	/**
	 * After 100 ms, re-shows the register link unless the registration form is open; isRegister is
	 * read when the runnable runs, not when it is posted.
	 */
	private void changeButton(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isRegister)
					userResigter.setVisibility(View.VISIBLE);
					
			}
		}, 100);
	}
	
	private void initAnimation()
	{
		animation_alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in); 
		animation_slide_right_in = AnimationUtils.loadAnimation(this, R.anim.slide_right_in); 
		animation_alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out); 
		animation_slide_right_out = AnimationUtils.loadAnimation(this, R.anim.slide_right_out); 
		
		silde_up_out = AnimationUtils.loadAnimation(this, R.anim.silde_up_out); 
		
	}
	
	/**
	 * Loaded by initAnimation in onCreate and used by the view swaps in onClick.
	 */
	Animation animation_alpha_in,animation_slide_right_in,
		animation_alpha_out,animation_slide_right_out,silde_up_out;
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch(v.getId())
		{
		
		case R.id.forget_pwd_btn:{
			// removeCallBack is called before leaving for the reset screen, as on the register
			// path. The account passed is the one stored by the last checkContent call, not the
			// current text.
			if(isAugo){
				mUserHandler.removeCallBack();
				Intent intent = new Intent(this, ResetPwdMainActivity.class);
				if(CommonUtil.notEmpty(account)){
					intent.putExtra("account", account);
				}
				
				startActivity(intent);
			}else{
				// Swaps the login area for the recovery panel and copies any typed account into
				// the recovery email field.
				sl_center.startAnimation(animation_alpha_in);
				sl_center.setVisibility(View.GONE);
				
				getpwd_layout.startAnimation(animation_slide_right_in);
				getpwd_layout.setVisibility(View.VISIBLE);
				
				if(CommonUtil.notEmpty(userAccountet.getText().toString())){
					email_getpwd.setText(userAccountet.getText().toString());
					
					delete_email.setVisibility(View.VISIBLE);
				}
				
			}
			
		}break;
			
		case R.id.athome_server_login:{
			autoLoginOrCreate(USER_LOGIN);
		}break;
		
		
		case R.id.userResigter:{
			if(isAugo){
				mUserHandler.removeCallBack();
				Intent intent = new Intent(this, RegisterMainActivity.class);
				startActivity(intent);
			}else{
				// Opens the in-place form: clears both fields, shows the password unmasked, and
				// hides the register link. isRegister then keeps changeButton from re-showing it.
				userAccountet.setText("");
				pwdet.setText("");
				pwdet.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				userLogin_linlayout.startAnimation(animation_alpha_in);
				userLogin_linlayout.setVisibility(View.GONE);
				
				resgiter_linlayout.startAnimation(animation_slide_right_in);
				resgiter_linlayout.setVisibility(View.VISIBLE);
				userResigter.setVisibility(View.INVISIBLE);
				isRegister = true;
				
			}
			
		}break;
			
		// Reverses the registration swap, masks the password again and clears isRegister.
		case R.id.back_btn:{
			userAccountet.setText("");
			pwdet.setText("");
			pwdet.setTransformationMethod(PasswordTransformationMethod.getInstance());
			userLogin_linlayout.startAnimation(animation_alpha_out);
			userLogin_linlayout.setVisibility(View.VISIBLE);
			
			resgiter_linlayout.startAnimation(animation_slide_right_out);
			resgiter_linlayout.setVisibility(View.GONE);
			
			userResigter.setVisibility(View.VISIBLE);
			
			isRegister = false;
			
		}break;
		
	
		
		case R.id.privacy_policy:
			break;
			
		case R.id.usercreate_btn:{
			autoLoginOrCreate(USER_CREATE);
		}break;
		
		case R.id.athome_server_getpwd:{
			// Validation order: an empty field gets focus and the keyboard, an invalid address
			// shows a toast, and only a valid one shows progress and sends findPwdByEmail.
			if(CommonUtil.isEmpty(email_getpwd.getText().toString())){
				email_getpwd.setFocusableInTouchMode(true);
				email_getpwd.requestFocus();

				imm.showSoftInput(email_getpwd, 0);
			}else if(!CommonUtil.isEmail(email_getpwd.getText().toString())){
				showToast(R.string.warnning_email_address_validation);
			}else{
				progressDialog(R.string.loading_label);
				mUserHandler.findPwdByEmail(email_getpwd.getText().toString());
			}
		}break;
		
		case R.id.backtologin:{
			getpwd_layout.startAnimation(animation_slide_right_out);
			getpwd_layout.setVisibility(View.GONE);
			
			sl_center.startAnimation(animation_alpha_out);
			sl_center.setVisibility(View.VISIBLE);
			
			
		}break;
		
		case R.id.delete_email:{
			email_getpwd.setText("");
			
		}break;

		// A tap on the background closes the soft keyboard.
		case R.id.main_layout:{
			imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		break;
		
		case R.id.qq_login: {
            // The platform name was found by initThirdLogin; the outcome arrives through
            // mThirdLoginListener.onLogin.
            mThirdLoginApi.setPlatform(mQQ);
            mThirdLoginApi.login();
        }
        break;
        case R.id.wechat_login: {
            mThirdLoginApi.setPlatform(mWechat);
            mThirdLoginApi.login();
        }
        break;
        
        case R.id.area_cede_layout :{
        	
        	// Request code 1000 is the one onActivityResult checks to read the chosen zone code.
        	Intent intent = new Intent(UserAccountLogin.this, ZoneCodeActivity.class);
        	startActivityForResult(intent, 1000);
        	
        } break;
		
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure; it returns true only when one full branch
	 * passes. The account is trimmed but the password is not. For example, a blank account just
	 * focuses that field and returns false with no toast. Registration requires checkEmailFormat.
	 * Login needs isEmail unless isAugo is set, in which case any non-empty account passes and
	 * autoLoginOrCreate chooses email or phone.
	 */
	private boolean checkContent(int request){
		boolean value = false;
		account = userAccountet.getText().toString().trim();
		
		zoneCode = area_cede_tv.getText().toString().trim();
		pwd = pwdet.getText().toString();
		
		if(CommonUtil.isEmpty(account)){
			userAccountet.setFocusableInTouchMode(true);
			userAccountet.requestFocus();

			imm.showSoftInput(userAccountet, 0);
		}else if(CommonUtil.isEmpty(pwd)){
			pwdet.setFocusableInTouchMode(true);
			pwdet.requestFocus();

			imm.showSoftInput(pwdet, 0);
		}else if(request == USER_CREATE){
			if(!CommonUtil.checkEmailFormat(account)){
				showToast(R.string.warnning_email_address_validation);
			}else
				value = true;
		}else{
			if(isAugo){
				value = true;
			}else if(!CommonUtil.isEmail(account)){
				showToast(R.string.warnning_email_address_validation);
			}else{
				value = true;
			}
			
		}
		
		return value;
	}
	/**
	 * The progress dialog is shown before the request is chosen; the handler's reply dismisses it,
	 * and when no request is made it is dismissed at once.
	 * In isAugo login, an email uses Login. Otherwise the zone code must contain "+", which is
	 * stripped, so "+44" is sent as "44" together with the phone number. If the zone code is empty
	 * or has no "+", no request is made.
	 */
	private void autoLoginOrCreate(int request){
		if(checkContent(request)){
			progressDialog(R.string.loading_label);
			if(request == USER_LOGIN){
				if(isAugo){
					if(CommonUtil.isEmail(account)){
						mUserHandler.Login(account, pwd);
					}else if(CommonUtil.notEmpty(zoneCode) && zoneCode.contains("+")){
						String result = zoneCode.replace("+", "");
						mUserHandler.loginByPhoneNumber(result, account, pwd);
					}else if(dialog != null){
						dialog.dismiss();
					}
				}else{
					mUserHandler.Login(account, pwd);
				}
				
			}else{
				
				// Registration sends the account and password only; zoneCode is not used here.
				mUserHandler.register(account, pwd);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Starts the analytics session for this screen; it is paired with MobclickAgent.onPause
		// below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key always opens a confirmation dialog and consumes the event. Cancel only
		// closes the dialog; confirm calls destoryApp instead of finishing this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String msg = getResources().getString(R.string.alert_title);
			String detail = getResources().getString(R.string.exit_str);

		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(msg);
			builder.setMessage(detail);
			
			builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyViewerHelper.getInstance(UserAccountLogin.this).destoryApp();
				}
			});
			builder.show();
			
			return true;
		}else
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setCid(String cid) {
		// no cid binding is needed here
	}
	
	/**
	 * Dismisses the progress dialog for every message, then maps the code to an action. For code 0
	 * it enables auto-login, calls removeCallBack, hides the keyboard and opens MainActivity. The
	 * listed error codes show toasts, and any other code only closes the dialog.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(dialog!=null)
				dialog.dismiss();
			
			switch(msg.what){
			case 0:{
				mUserHandler.autoLogin(true);
				mUserHandler.removeCallBack();
				imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				showToast(R.string.warnning_member_login_success);
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity in the task has the activities above it
				// removed. finish() then takes this screen out of the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
				finish();
				
			}break;
			
			case 1003:{
				showToast(R.string.warnning_request_time_out);
			}break;
			
			case 1005:{
				showToast(R.string.member_cid_status_wrong_password);
			}break;
			
			case 1006:{
				showToast(R.string.warnning_member_account_already_exist);
			}break;
			
			case 1007:{
				showToast(R.string.warnning_recommend_mail_result_sent);
			}break;
			
			case 1020:{
				showToast(R.string.warnning_invalid_account);
			}break;
			
			case 1022:{
				showToast(R.string.warnning_login_failed_msg);
			}break;
			
			case 1023:{
				showToast(R.string.warnning_register_failed_msg);
			}break;
			
			case 1:{
				showToast(R.string.warnning_request_failed);
			}break;
			
			
			}
		}
		
	};
	/**
	 * Unlike handler, this one dismisses the dialog only while it is showing. Code 0 opens
	 * MainActivity the same way; code 1 shows a long login-failure toast.
	 */
	private Handler mHandlerThird = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch(msg.what) {
                case 0:
                	Intent intent = new Intent();
    				intent.setClass(getApplicationContext(), MainActivity.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				
    				startActivity(intent);
    				finish();
                    break;
                case 1:
                	Toast.makeText(UserAccountLogin.this, R.string.login_fail, Toast.LENGTH_LONG)
                    .show();
                    break;
            }
        }
	};
	
	private boolean needLogout = false;
    private ThirdLoginApi mThirdLoginApi;
    /**
     * Returns true only when a platform name is given, after showing progress and sending the
     * third-party login; a null platform returns false with no request.
     */
    private ThirdLoginApi.OnLoginListener mThirdLoginListener = new ThirdLoginApi.OnLoginListener() {

        @Override
        public boolean onLogin(String platform, HashMap<String, Object> res) {
            boolean login = false;
            if(platform != null) {
            	
            	progressDialog(R.string.loading_label);
            	
                // The platform is looked up by name, and its user id, display name and icon are
                // read from its local store.
                Platform myPlatform = ShareSDK.getPlatform(platform);
                String uid = myPlatform.getDb().getUserId();
                String thirdSymbol = myPlatform.getName();
                String nickName = myPlatform.getDb().getUserName();
                String picUrl = myPlatform.getDb().getUserIcon();
                Log.i(TAG, "picture url: " + picUrl);
                // commit() writes the icon URL to the "picUrl" preferences synchronously before
                // the login request goes out.
                SharedPreferences preferences = getSharedPreferences("picUrl",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("imgUrl", picUrl);
    			editor.commit();
                
                boolean isMale = true;

                if("m".equals(myPlatform.getDb().getUserGender())) {
                    isMale = true;
                } else {
                    isMale = false;
                }
                
                // Passes the platform name, user id and nickname to mUserHandler, which was given
                // handler in onCreate.
                mUserHandler.loginByThirdSymBol(thirdSymbol, uid, nickName);
                
                login = true;
            }
            return login;
        }
    };
    
    /**
     * Wires the login listener, then scans the registered platforms for the two names matched
     * below. A field stays null if its platform is not in the list.
     */
    private void initThirdLogin() {
        mThirdLoginApi = new ThirdLoginApi(this);
        mThirdLoginApi.setOnLoginListener(mThirdLoginListener);
        Platform[] platformlist = ShareSDK.getPlatformList();
        for (Platform p : platformlist) {
            String name = p.getName();
            if ("QQ".equals(name)) {
                mQQ = name;
            } else if ("Wechat".equals(name)) {
                mWechat = name;
            }
        }
    }
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Calls removeCallBack, as is also done before leaving for the register or reset
	        // screens.
	        if (mUserHandler != null) {
	            mUserHandler.removeCallBack();
	        }
	    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the zone code picker's successful result. The trimmed code is shown in
		// area_cede_tv, where checkContent later reads it. For example, "+44" becomes "44" in
		// autoLoginOrCreate.
		if(requestCode == 1000 && resultCode == RESULT_OK){
			
			String zoneCode = data.getStringExtra("zone_code").trim();
			
			area_cede_tv.setText(zoneCode);
		}
	}
	
	
}
