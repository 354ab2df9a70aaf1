/*
 * Hosts the app's main screen: a bottom bar of five tabs, each swapping one fragment into the
 * shared content container. onCreate checks the login state, builds the tab views, shows the first
 * tab and starts the push service. Taps on the bar, and a page index passed in an Intent and
 * applied in onResume, all go through setTabSelection. That method hides every tagged fragment,
 * then adds or re-shows the chosen one, recolours the labels and swaps the icons. The chosen
 * fragment is kept in mCurrentFg, which receives back presses.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.torralia.viewer.cameralist.ApListFragment;
import com.torralia.viewer.cameralist.BaseMainFragment;
import com.torralia.viewer.cameralist.CameraListFragment;
import com.torralia.viewer.cameralist.PushListFragment;
import com.torralia.viewer.cameralist.UserFragment;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.push.DemoIntentService;
import com.torralia.viewer.push.DemoPushService;
import com.torralia.viewer.video.LocalVideoListFragment;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private View mBottomZone;

    private TextView album_name;
    TextView cidList_name, message_name, user_name, apList_name;
    private ImageView album_img;
    ImageView cidList_img, message_img, user_img, apList_img;

    /**
     * The fragment of the selected tab, set on every valid call to setTabSelection; back presses
     * are forwarded to it, so it is first set by the setTabSelection(0) call in onCreate.
     */
    private BaseMainFragment mCurrentFg;
    CameraListFragment cidFragment;
    ApListFragment apFragment;
    LocalVideoListFragment mlocalVideoListFragment;
    PushListFragment mPushListFragment;
    UserFragment userFragment;
    private AlertDialog mExitDialog;
    private UserInfo mUserInfo;
    /**
     * The tab index last passed to setTabSelection, compared in onResume to skip a jump to the tab
     * already shown.
     */
    private int mCurrentPage = 0;
    private Handler mHandler = new Handler();
    /**
     * Passed to the AP list fragment on tab 4, then reset to true there, so a false value from an
     * Intent applies to one visit only.
     */
    private boolean isMainFrom = true;
    /**
     * Tab index requested by the launching Intent; -1 means no jump, and onResume clears it back
     * to -1 after use.
     */
    private int mJumptoWhichPage = -1;
    private String cid_by_qr = "xxxxxxxx";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main2);

        // Without a logged-in user the activity finishes and ends its own process.
        mUserInfo = UserInfo.getUserInfo(this);
        if (!mUserInfo.isLogin) {
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        MyViewerHelper.initLog4j();
        if (MyViewerHelper.log != null) MyViewerHelper.log.info("Oncreate");
        initView();

        // Tab 0 is selected before the Intent extras are read, so a requested page is applied
        // later, in onResume.
        setTabSelection(0);
        MyViewerHelper.sIsDelay = false;
        mJumptoWhichPage = getIntent().getIntExtra("jump_to_main_page", -1);
        isMainFrom = getIntent().getBooleanExtra("isFromMainAp", true);
        cid_by_qr = getIntent().getStringExtra("cid");

        // Starts the push SDK with the application context and registers the service classes that
        // receive its messages.
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Jumps only for a valid request that differs from the current tab. For example, an extra
        // of 4 while tab 0 is shown selects the AP list, and an extra of 0 does nothing.
        if (mJumptoWhichPage >= 0 && mJumptoWhichPage != mCurrentPage) {
            setTabSelection(mJumptoWhichPage);
        }
        // Cleared so that later resumes, such as returning from another screen, do not jump again.
        mJumptoWhichPage = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The activity's own back handling is not called, so the current tab's fragment fully decides
     * what back does, for example by calling showExitDlg.
     */
    @Override
    public void onBackPressed() {
        mCurrentFg.onBackPressed();
    }

    /**
     * Builds the exit confirmation once and reuses the same dialog on later calls.
     */
    public void showExitDlg() {
        if (mExitDialog != null) {
            mExitDialog.show();
            return;
        }
        mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.tips_title).setMessage(R.string.exit_str).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming finishes this activity and then asks the helper singleton to shut the
                // app down.
                MainActivity.this.finish();
                MyViewerHelper.getInstance(null).destoryApp();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        mExitDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 重新加载摄像头列表数据
        if (cidFragment != null) {
            // The refresh runs before the new extras are stored, and only if the camera list tab
            // has been created.
            cidFragment.doRequestHttpOnCreate();
        }
        super.onNewIntent(intent);
        // The new extras are stored here, and the system then calls onResume, which applies the
        // requested tab.
        mJumptoWhichPage = intent.getIntExtra("jump_to_main_page", -1);
        isMainFrom = intent.getBooleanExtra("isFromMainAp", true);
        cid_by_qr = intent.getStringExtra("cid");
    }

    /**
     * Binds the icon and label of each of the five tabs and sends taps on each tab's click area to
     * onClick.
     */
    private void initView() {
        mBottomZone = findViewById(R.id.bottom_zone);
        cidList_img = (ImageView) findViewById(R.id.cidList_img);
        cidList_name = (TextView) findViewById(R.id.cidList_name);
        apList_img = (ImageView) findViewById(R.id.apList_img);
        apList_name = (TextView) findViewById(R.id.apList_name);
        // The message tab uses the alarm IDs from the layout.
        message_img = (ImageView) findViewById(R.id.alarm_img);
        message_name = (TextView) findViewById(R.id.alarm_name);
        album_img = (ImageView) findViewById(R.id.album_img);
        album_name = (TextView) findViewById(R.id.album_name);
        user_img = (ImageView) findViewById(R.id.user_img);
        user_name = (TextView) findViewById(R.id.user_name);
        findViewById(R.id.cid_click_space).setOnClickListener(this);
        findViewById(R.id.ap_click_space).setOnClickListener(this);
        findViewById(R.id.alarm_click_space).setOnClickListener(this);
        findViewById(R.id.album_click_space).setOnClickListener(this);
        findViewById(R.id.user_click_space).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.cid_click_space == viewId) {
            setTabSelection(0);
        } else if (R.id.alarm_click_space == viewId) {
            setTabSelection(1);
        } else if (R.id.album_click_space == viewId) {
            setTabSelection(2);
        } else if (R.id.user_click_space == viewId) {
            setTabSelection(3);
        } else if (R.id.ap_click_space == viewId) {
            setTabSelection(4);
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示摄像头列表，1表示消息，2表示相册，3表示用户，4表示ap热点
     */
    public void setTabSelection(int index) {
        // 每个tab页对应的Fragment只会创建一次
        mCurrentPage = index;
        int greyColor = this.getResources().getColor(R.color.grey_text);
        int foregroundColor = this.getResources().getColor(R.color.color_main_foreground);
        // All hide, add and show steps go into one transaction, so the switch happens in a single
        // commit.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Every existing tab is hidden first, including the one being selected; the show call
        // later in the same transaction makes it visible again.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // Looking the fragment up by tag reuses one that the fragment manager already
                // holds, for example after the activity was recreated, instead of adding a
                // duplicate.
                Fragment cidFragmentFind = getFragmentManager().findFragmentByTag("cidFragment");
                if (cidFragmentFind == null) {
                    cidFragment = new CameraListFragment();
                    transaction.add(R.id.content, cidFragment, "cidFragment");
                } else {
                    cidFragment = (CameraListFragment) cidFragmentFind;
                    transaction.show(cidFragment);
                }
                mCurrentFg = cidFragment;

                cidList_name.setTextColor(foregroundColor);
                apList_name.setTextColor(greyColor);
                message_name.setTextColor(greyColor);
                album_name.setTextColor(greyColor);
                user_name.setTextColor(greyColor);
                break;
            case 1:
                Fragment pushListFragmentFind = getFragmentManager().findFragmentByTag("messageFragment");
                if (pushListFragmentFind == null) {
                    mPushListFragment = new PushListFragment();
                    transaction.add(R.id.content, mPushListFragment, "messageFragment");
                } else {
                    mPushListFragment = (PushListFragment) pushListFragmentFind;
                    transaction.show(mPushListFragment);
                    // A reused message or album fragment gets onShowFragment so it can update on
                    // each return to the tab; a newly added one does not get this call.
                    mPushListFragment.onShowFragment();
                }
                mCurrentFg = mPushListFragment;
                cidList_name.setTextColor(greyColor);
                apList_name.setTextColor(greyColor);
                message_name.setTextColor(foregroundColor);
                album_name.setTextColor(greyColor);
                user_name.setTextColor(greyColor);                break;
            case 2:
                Fragment localVideoListFragmentFind = getFragmentManager().findFragmentByTag("localVideoListFragment");
                if (localVideoListFragmentFind == null) {
                    mlocalVideoListFragment = new LocalVideoListFragment();
                    transaction.add(R.id.content, mlocalVideoListFragment, "localVideoListFragment");
                } else {
                    mlocalVideoListFragment = (LocalVideoListFragment) localVideoListFragmentFind;
                    transaction.show(mlocalVideoListFragment);
                    mlocalVideoListFragment.onShowFragment();
                }
                mCurrentFg = mlocalVideoListFragment;
                cidList_name.setTextColor(greyColor);
                apList_name.setTextColor(greyColor);
                message_name.setTextColor(greyColor);
                album_name.setTextColor(foregroundColor);
                user_name.setTextColor(greyColor);
                break;
            case 3:
                Fragment userFragmentFind = getFragmentManager().findFragmentByTag("userFragment");

                if (userFragmentFind == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.content, userFragment, "userFragment");
                } else {
                    userFragment = (UserFragment) userFragmentFind;
                    transaction.show(userFragment);
                }
                mCurrentFg = userFragment;
                cidList_name.setTextColor(greyColor);
                apList_name.setTextColor(greyColor);
                message_name.setTextColor(greyColor);
                album_name.setTextColor(greyColor);
                user_name.setTextColor(foregroundColor);
                break;
            case 4:
                Fragment apFragmentFind = getFragmentManager().findFragmentByTag("apFragment");

                if (apFragmentFind == null) {
                    apFragment = new ApListFragment();
                    // On first creation the AP fragment gets the entry flag and cid as arguments;
                    // when it is reused they are passed through setters instead.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromMainAp", isMainFrom);
                    bundle.putString("cid", cid_by_qr);
                    apFragment.setArguments(bundle);
                    transaction.add(R.id.content, apFragment, "apFragment");
                } else {
                    apFragment = (ApListFragment) apFragmentFind;
                    apFragment.setMainFrom(isMainFrom);
                    apFragment.setCidByQr(cid_by_qr);
                    transaction.show(apFragment);
                }
                // Reset after use, so later visits to this tab use the default unless a new Intent
                // sets the flag again.
                isMainFrom = true;
                mCurrentFg = apFragment;
                cidList_name.setTextColor(greyColor);
                apList_name.setTextColor(foregroundColor);
                message_name.setTextColor(greyColor);
                album_name.setTextColor(greyColor);
                user_name.setTextColor(greyColor);
                break;
        }
        // For an index outside 0 to 4, no case matches: all tabs end up hidden, the label colours
        // and icons stay as they were, and mCurrentFg keeps the previous fragment.
        changeImageView(index);
        // Unlike commit, this does not throw when called after the activity's state has been
        // saved, but the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides whichever of the five tagged fragments exist; a tab that has never been opened has no
     * fragment, so it is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (getFragmentManager().findFragmentByTag("userFragment") != null) {
            transaction.hide(getFragmentManager().findFragmentByTag("userFragment"));
        }
        if (getFragmentManager().findFragmentByTag("cidFragment") != null) {
            transaction.hide(getFragmentManager().findFragmentByTag("cidFragment"));
        }
        if (getFragmentManager().findFragmentByTag("apFragment") != null) {
            transaction.hide(getFragmentManager().findFragmentByTag("apFragment"));
        }
        if (getFragmentManager().findFragmentByTag("messageFragment") != null) {
            transaction.hide(getFragmentManager().findFragmentByTag("messageFragment"));
        }
        if (getFragmentManager().findFragmentByTag("localVideoListFragment") != null) {
            transaction.hide(getFragmentManager().findFragmentByTag("localVideoListFragment"));
        }
    }

    /**
     * Uses the same index order as setTabSelection: the selected tab gets its pressed icon and the
     * other four get the normal one.
     */
    private void changeImageView(int index) {
        if (index == 0) {
            cidList_img.setImageResource(R.drawable.main_camera_pressed);
            apList_img.setImageResource(R.drawable.main_ap);
            message_img.setImageResource(R.drawable.main_message);
            album_img.setImageResource(R.drawable.main_album);
            user_img.setImageResource(R.drawable.main_user);
        } else if (index == 1) {
            cidList_img.setImageResource(R.drawable.main_camera);
            apList_img.setImageResource(R.drawable.main_ap);
            message_img.setImageResource(R.drawable.main_message_pressed);
            album_img.setImageResource(R.drawable.main_album);
            user_img.setImageResource(R.drawable.main_user);
        } else if (index == 2) {
            cidList_img.setImageResource(R.drawable.main_camera);
            apList_img.setImageResource(R.drawable.main_ap);
            message_img.setImageResource(R.drawable.main_message);
            album_img.setImageResource(R.drawable.main_album_pressed);
            user_img.setImageResource(R.drawable.main_user);
        } else if (index == 3) {
            cidList_img.setImageResource(R.drawable.main_camera);
            apList_img.setImageResource(R.drawable.main_ap);
            message_img.setImageResource(R.drawable.main_message);
            album_img.setImageResource(R.drawable.main_album);
            user_img.setImageResource(R.drawable.main_user_pressed);
        } else if (index == 4) {
            cidList_img.setImageResource(R.drawable.main_camera);
            apList_img.setImageResource(R.drawable.main_ap_pressed);
            message_img.setImageResource(R.drawable.main_message);
            album_img.setImageResource(R.drawable.main_album);
            user_img.setImageResource(R.drawable.main_user);
        }
    }

    /**
     * GONE also removes the bar from the layout, so the content above can use its space until
     * showMainBottom is called.
     */
    public void hideMainBottom() {
        mBottomZone.setVisibility(View.GONE);
    }

    public void showMainBottom() {
        mBottomZone.setVisibility(View.VISIBLE);
    }
}
