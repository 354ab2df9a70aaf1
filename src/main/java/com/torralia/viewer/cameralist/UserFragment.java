/*
 * Runs the account and settings screen inside MainActivity. onViewCreated routes the rows' taps to
 * the one onClick dispatcher, hides rows whose URL or update ID is not set, and loads the saved
 * avatar. Logout goes through mUserHandler, which onCreate builds around mHandler. Its 8000
 * message wipes saved login data and camera lists and restarts at the login screen, while
 * isToLogout blocks repeat taps until then. Log sending zips and emails on a worker thread; cache
 * clearing, update checks and the about and disclaimer dialogs run on the UI thread, and each
 * dialog is built once and reused.
 */
package com.torralia.viewer.cameralist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.LocalStoreType;
import com.umeng.fb.FeedbackAgent;
import com.torralia.viewer.AboutActivity;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfoManager;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.UserAccoutInfoHandler;
import com.torralia.viewer.utils.AppUtils;
import com.torralia.viewer.utils.AsyncImageLoader;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.StringUtils;
import com.torralia.viewer.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserFragment extends BaseMainFragment implements View.OnClickListener {
    private final static String TAG = "UserFragment";
    private View mView;
    private Dialog mAboutDialog;
    private LayoutInflater mLayoutInflater;
    private AlertDialog mClearDialog;
    private TextView mUpgrade_txt;
    private boolean mShowChinese;
    private static final String DISCLAIMER_URL_CN = "file:///android_asset/taltaVikPrivacyPolicyCN.html";
    private static final String DISCLAIMER_URL_EN = "file:///android_asset/taltaVikPrivacyPolicyEN.html";
    private Dialog mDisclaimerDialog;
    private CameraInfoManager mCameraInfoManager;
    private UserInfo mUserInfo;

    private MyViewerHelper mMyViewerHelper;
    UserAccoutInfoHandler mUserHandler;
    private ProgressDialog mWaitingDialog;
    private ProgressDialog progerssDialog;
    /**
     * Folder name under the app cache path that startZipThread zips; set in onViewCreated, so a
     * send before then would read null.
     */
    private String zipPath;
    /**
     * Passed to ZipUtil.startEmail; read once in onViewCreated.
     */
    private String appFlavor;

    /**
     * Receives results from mUserHandler, which gets this handler in onCreate, so it runs on the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getActivity() must still be attached here. Login data and the avatar URL are cleared
            // before the login screen starts, so the next screen no longer sees the old account.
            if (msg.what == 8000) { // logout finished
                dismissWaitDlg();
                SharedPreferences preferences = getActivity().getSharedPreferences("picUrl", getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                UserInfo.removeLoginPre(getActivity());
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserAccountLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // SDK list removal comes before updateCidList so the emptied list is what gets
                // written locally; the local camera table is then emptied as well.
                mMyViewerHelper.removeAllCameraInfos();//全部删除SDK摄像机列表
                mMyViewerHelper.updateCidList();//把CIDList更新到本地数据库
                mCameraInfoManager.deleteAll();//清空Mgis保存在本地数据库摄像机列表
                // Reset before finish so a surviving instance would accept a new logout tap.
                isToLogout = false;
                getActivity().finish();
            }
        }

        ;
    };
    /**
     * True from the logout tap until the 8000 message, so extra taps do not start a second logout
     * or reopen the waiting dialog.
     */
    private boolean isToLogout = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_user, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appFlavor = MyViewerHelper.getInstance(getActivity()).getAppFlavor();
        // For example, package "com.abc.viewer" gives "Viewer_com.abc.viewer", the SDK's cache
        // folder (ViewerInitHelper.getCachePath) that holds the logs.
        zipPath = "Viewer_" + getActivity().getPackageName();
        mUserInfo = UserInfo.getUserInfo(getActivity());
        mMyViewerHelper = MyViewerHelper.getInstance(getActivity().getApplicationContext());
        mCameraInfoManager = new CameraInfoManager(getActivity());
        mLayoutInflater = LayoutInflater.from(getActivity());

        // Compares only the language code, so any Chinese region picks the CN disclaimer page.
        mShowChinese = Locale.getDefault().getLanguage().toLowerCase().equals("zh");

        mView.findViewById(R.id.help).setOnClickListener(this);
        mView.findViewById(R.id.feedback).setOnClickListener(this);
        mView.findViewById(R.id.about).setOnClickListener(this);
        mView.findViewById(R.id.clearCache).setOnClickListener(this);
        mView.findViewById(R.id.disclaimer).setOnClickListener(this);
        mView.findViewById(R.id.business).setOnClickListener(this);
        mView.findViewById(R.id.back).setOnClickListener(this);
        Button logout = (Button) mView.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout when no user is logged
        // in.
        if(!mUserInfo.isLogin) {
            logout.setVisibility(View.INVISIBLE);
        }

        //设置用户名
        TextView userNameView = ((TextView) mView.findViewById(R.id.user_name));
        String notLoginText = getResources().getString(R.string.not_login);
        userNameView.setText(StringUtils.isEmpty(mUserInfo.name) ? notLoginText : mUserInfo.name);

        mView.findViewById(R.id.upgrade).setOnClickListener(this);
        mUpgrade_txt = (TextView) mView.findViewById(R.id.upgrade_txt);
        mView.findViewById(R.id.api_manager).setOnClickListener(this);
        mView.findViewById(R.id.manual_layout).setOnClickListener(this);
        mView.findViewById(R.id.send_log).setOnClickListener(this);

        String faq_url = mMyViewerHelper.getFAQUrl();
        // A null or empty FAQ URL hides the row together with its divider line; the manual row
        // below follows the same rule.
        if (faq_url == null || faq_url.equals("")) {
            mView.findViewById(R.id.api_manager).setVisibility(View.GONE);
            mView.findViewById(R.id.tv_faq_line).setVisibility(View.GONE);
        }
        String manual_url = mMyViewerHelper.getManualUrl();
        if (manual_url == null || manual_url.equals("")) {
            mView.findViewById(R.id.manual_layout).setVisibility(View.GONE);
            mView.findViewById(R.id.tv_manual_line).setVisibility(View.GONE);
        }

        // With an update ID of 0 the upgrade row and its line are removed, so checkUpdateManual
        // can only be reached when an ID is set.
        if (mMyViewerHelper.getBaiduId() == 0) {
            mView.findViewById(R.id.upgrade).setVisibility(View.GONE);
            mView.findViewById(R.id.line_upgrade).setVisibility(View.GONE);
        }

        //设置用户头像
        final ImageView user_icon = (ImageView) mView.findViewById(R.id.user_icon);
        // The avatar URL is saved under imgUrl in the picUrl preferences, the same file the logout
        // handler clears.
        SharedPreferences preferences = getActivity().getSharedPreferences("picUrl", getActivity().MODE_PRIVATE);
        String imgUrl = preferences.getString("imgUrl", "");
        Log.i(TAG, "imgUrl: " + imgUrl);
        AsyncImageLoader loader = new AsyncImageLoader(getActivity().getApplicationContext());
        loader.setCache2File(true);
        // The downloaded avatar is cached to a folder on external storage; a null bitmap only logs
        // and leaves the layout's default image.
        loader.setCachedDir(FileUtils.mkdirsOnSDCard("mgis/account_icon").getAbsolutePath());
        loader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    user_icon.setImageBitmap(imageDrawable);
                } else {
                    Log.i(TAG, "download iamage failed!!!");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable row; each branch matches a view id set in
        // onViewCreated.
        int id = v.getId();
        if (id == R.id.help) {
            // help has no action
        } else if (id == R.id.feedback) {
            FeedbackAgent agent = new FeedbackAgent(getActivity());
            agent.startFeedbackActivity();
        } else if (id == R.id.about) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.clearCache) {
            showClearCacheDlg();
        } else if (id == R.id.disclaimer) {
            showDisclaimerDlg();
        } else if (id == R.id.business) {
            // The catch shows the mail_to toast when starting the mailto intent throws, for
            // example when no app handles it.
            try {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:business@vendor.example"));
                startActivity(data);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.mail_to, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.logout) {
            // isToLogout turns the button into a one-shot until mHandler reports the result.
            if (!isToLogout) { //若当前未注销
                isToLogout = true;
                showWaitDlg();
                mUserHandler.logout();//调用sdk的注销方法
            }
        } else if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.upgrade) {
            checkUpdateManual();
        } else if (id == R.id.api_manager) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FaqManagerActivity.class);
            startActivity(intent);
        } else if (id == R.id.manual_layout) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ManualActivity.class);
            startActivity(intent);
        } else if (id == R.id.send_log) {
            try {
                // Only exceptions thrown before the worker thread starts reach this catch; email
                // failures on that thread are handled inside it.
                startZipThread();
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.no_email_client_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The progress dialog is shown on the calling thread; zipping and the email hand-off run on a
     * new thread, with the activity taken first, as getActivity() is null once the screen is left.
     * A failed hand-off shows its toast on the UI thread.
     */
    public void startZipThread() {
        progerssDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_label), true, true);
        final Activity activity = getActivity();
        new Thread() {
            public void run() {
                // Builds the folder path with a trailing separator, e.g. the cache path for
                // "Viewer_com.abc.viewer" followed by "/".
                String logUrl = AppUtils.getCachePath(activity, zipPath) + File.separator;
                ZipUtil zipUtil = ZipUtil.getInstance(activity, logUrl);
                // Zipping comes before startEmail on the same thread, so the archive is finished
                // before the email step starts.
                zipUtil.zip("ZIP_PASSWORD_PLACEHOLDER");

                try {
                    zipUtil.startEmail(appFlavor);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.no_email_client_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after both success and a caught email failure, so the dialog closes either
                // way.
                if (progerssDialog != null) {
                    progerssDialog.dismiss();
                }
            }

            ;
        }.start();
    }

    public void showClearCacheDlg() {
        // The dialog is created on first use and then reshown, so its listeners are built only
        // once.
        if (mClearDialog != null) {
            mClearDialog.show();
        } else {
            mClearDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.tips_title).setMessage(R.string.clear_cache_title)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            String curDay = formatter.format(c.getTime());
                            // The default Calendar is lenient, so a negative day rolls back across
                            // months: on the 10th, 10 - 30 = -20 becomes a day in the previous
                            // month.
                            int day = c.get(Calendar.DATE) - 30;
                            c.set(Calendar.DATE, day);
                            String day_30 = formatter.format(c.getTime());
                            Log.d(TAG, "############ curDay = " + curDay);
                            Log.d(TAG, "############ day_30 = " + day_30);

                            // EN_CBMD_OTHERSAPCE_DEL entries are deleted up to today, while
                            // EN_CBMD_CLOUDSPACE_DEL entries are deleted only up to 30 days ago,
                            // keeping the last 30 days of that type.
                            Viewer.getViewer().getMedia().delLocalCache(0, "2000-01-01", curDay, LocalStoreType.EN_CBMD_OTHERSAPCE_DEL);
                            Viewer.getViewer().getMedia().delLocalCache(0, "2000-01-01", day_30, LocalStoreType.EN_CBMD_CLOUDSPACE_DEL);

                            Toast.makeText(getActivity(), R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            mClearDialog.show();
        }
    }

    private void checkUpdateManual() {
        // Each result takes one branch: a package already downloaded is installed, a new version
        // starts a download, and otherwise the label shows the current-version text.
        BDAutoUpdateSDK.cpUpdateCheck(getActivity(), new CPCheckUpdateCallback() {

            @Override
            public void onCheckUpdateCallback(AppUpdateInfo info,
                                              AppUpdateInfoForInstall infoForInstall) {
                /**
                 * 一.先检查下载完成(apk已存在本地):infoForInstall
                 * 如果infoForInstall不为空，则本地已下载安装包
                 */
                if (infoForInstall != null
                        && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {

                    BDAutoUpdateSDK.cpUpdateInstall(getActivity().getApplicationContext(),
                            infoForInstall.getInstallPath());

                } else if (info != null) {//有新版本
                /*
                 * 二.检查新版本，如果infoForInstall为空，且info不为空，则本地没有安装包，开始下载
                 */
                    BDAutoUpdateSDK.cpUpdateDownload(getActivity(),
                            info, new UpdateDownloadCallback());
                } else {//无新版本
                    mUpgrade_txt.setText(getString(R.string.has_new_cur_version));
                }
            }
        });
    }

    /**
     * Reports download progress in mUpgrade_txt and installs the APK once the download completes;
     * every callback touches views and getActivity(), so the fragment must still be attached.
     */
    class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String apkPath) {
            mUpgrade_txt.setText(getString(R.string.version_upgrade));
            BDAutoUpdateSDK.cpUpdateInstall(getActivity().getApplicationContext(), apkPath);
        }

        @Override
        public void onStart() {
            mUpgrade_txt.setText(getString(R.string.version_upgrade));
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            // Appends the percent to the label, e.g. 42 gives the upgrading_version text followed
            // by "42%".
            mUpgrade_txt.setText(getString(R.string.upgrading_version) + percent + "%");
        }

        @Override
        public void onFail(Throwable error, String content) {
            mUpgrade_txt.setText(getString(R.string.upgrade_failer));
        }

        @Override
        public void onStop() {
            mUpgrade_txt.setText(getString(R.string.version_upgrade));
        }
    }

    /**
     * Built once and reused; fills the about_str format with the app name and the current version
     * name.
     */
    public void showAboutDialog() {
        if (mAboutDialog != null) {
            mAboutDialog.show();
        } else {
            View view = mLayoutInflater.inflate(R.layout.about_dialog, null);
            TextView aboutView = (TextView) view.findViewById(R.id.about);
            aboutView.setText(String.format(getString(R.string.about_str), getString(R.string.app_name), AppUtils.getAppVersionName(getActivity())));
            mAboutDialog = new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.about)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            mAboutDialog.show();
        }
    }

    /**
     * Built once, so the CN or EN asset page chosen from mShowChinese at first display stays for
     * this fragment's lifetime.
     */
    private void showDisclaimerDlg() {
        if (mDisclaimerDialog != null) {
            mDisclaimerDialog.show();
        } else {
            WebView webView = new WebView(getActivity());
            webView.loadUrl(mShowChinese ? DISCLAIMER_URL_CN : DISCLAIMER_URL_EN);
            mDisclaimerDialog = new AlertDialog.Builder(getActivity()).setView(webView).setTitle(R.string.disclaimer)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            mDisclaimerDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Assumes the host activity is MainActivity; any other host would fail the cast.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showExitDlg();
        }
    }

    /**
     * Safe to call before showWaitDlg, since a missing or hidden dialog is skipped.
     */
    public void dismissWaitDlg() {
        if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    public void showWaitDlg() {
        // Created once and reused. Back cancels it but an outside touch does not, and onKey
        // returns false so keys keep their default handling.
        if (null == mWaitingDialog) {
            mWaitingDialog = new ProgressDialog(getActivity());
            mWaitingDialog.setMessage(getString(R.string.waiting));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 监听返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    }
                    return false;
                }
            });
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment with mHandler, so logout results arrive at the 8000 branch;
        // onDestroy releases it through removeCallBack.
        mUserHandler = new UserAccoutInfoHandler(mHandler, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mUserHandler) {
            mUserHandler.removeCallBack();
        }
    }


}
