/*
 * Shows the card package store as a web page in a WebView and bridges the page's JavaScript
 * prompts back to native code. onCreate builds the page URL from the session id, language, the
 * camera's version number and the Android SDK level. It installs a WebViewClient that records load
 * failures and an InjectedChromeClient that reports progress and prompts. A prompt either
 * activates a card through a Retrofit request or opens the camera store. Results go back to the
 * page as javascript:jKanjia callbacks carrying the call's uuid and JSON built from JSON_TEMPLATE.
 */
package com.torralia.viewer.cloud.card;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.taltavik.rvs.viewer.Viewer;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.api.RetrofitService;
import com.torralia.viewer.cloud.api.bean.ReqPayCardBean;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.response.PaidOrderResp;
import com.torralia.viewer.cloud.store.IpCameraStore;
import com.torralia.viewer.http.UserHttpApi;
import com.torralia.viewer.sdkhelp.InfoHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.video.BaseActivity;

import java.text.MessageFormat;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class CardListActivity extends BaseActivity implements InjectedChromeClient.LoadingProgressCallback, InjectedChromeClient.JsPromptCallback {
    private WebView webView;
    LinearLayout load_fail_layout;
    ProgressBar webview_pb;
    /**
     * True until a load or SSL error occurs; it is reset to true only when the user taps the
     * failure layout to retry.
     */
    boolean finsh_flag = true;
    /**
     * Formatted start page URL; Back finishes the activity when the WebView is on exactly this
     * URL.
     */
    String loadUrl;
    Viewer viewer;
    private String mCid;
    String sessionid;
    private View mLoading_view;

    private View opt_linlayout;
    private ImageView save_icon;
    TextView titleText;
    private static final String CARDACTIVE = "cardActive";
    private static final String JUMPSTORE = "jumpStore";

    //js跟client交互接口方法返回的协议
    private static final int CODE_SUCCESS = 1000; //成功调用返回码
    private static final String CODE_SUCCESS_DESE = "OK"; //成功调用返回描述
    private static final String CODE_ACTIVE_FAIL_DESE = "card no active fail"; //卡激活失败
    private static final int CODE_NO_INTERFACE = 1001; //js调用了不相应的协议接口
    private static final String CODE_NO_INTERFACE_DESE = "no interface"; //js调用了不相应的协议接口
    private static final int CODE_PARSE_FAIL = 1002; //解析失败，比如协议格式不对等
    private static final String CODE_PARSE_FAIL_DESE = "parse fail"; //解析失败，比如协议格式不对等

    //协议的内容模板
    private static final String JSON_TEMPLATE = "'{'\"code\": {0,number,#}, \"desc\": \"{1}\"'}'";
    /**
     * Last reply built from JSON_TEMPLATE. The template's quoted braces print as literal braces,
     * and number,# prints the code without grouping, so code 1001 with "no interface" gives
     * {"code": 1001, "desc": "no interface"}.
     */
    private String json;
    /**
     * Call id taken from the latest prompt and passed as the first argument of every jKanjia
     * callback.
     */
    private String uuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, as a custom title feature must be.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.card_list_store);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.client_title_is_none, R.string.back_nav_item, 0, 2);
        mLoading_view = findViewById(R.id.loading_view);
        mCid = getIntent().getStringExtra("cid");
        isShowNetWorkDialog = false;

        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_layout.setOnClickListener(this);

        //初始化标题
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.cardPkg);

        opt_linlayout = findViewById(R.id.opt_linlayout);

        save_icon = (ImageView) findViewById(R.id.save_icon);

        opt_linlayout.setVisibility(View.GONE);
        optBtn.setVisibility(View.GONE);
        save_icon.setVisibility(View.VISIBLE);
        save_icon.setImageResource(R.drawable.store_to_main);
        webview_pb = (ProgressBar) findViewById(R.id.webview_pb);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        viewer = Viewer.getViewer();

        sessionid = InfoHandler.getInstance().getUserSessionId();
        UserHttpApi.getInstance();
        // The host and the is_cn query value follow the same choice: the CN base with is_cn=1,
        // otherwise the COM base with is_cn=0.
        if (UserHttpApi.isUsedCnUrl()) {
            loadUrl = RetrofitService.BASEURL_CN + "/ichanostore/anjia/cardlist.html?session_id={0}&language={1}&avs_version={2}&viewer_version={3}&is_cn=1";
        } else {
            loadUrl = RetrofitService.BASEURL_COM + "/ichanostore/anjia/cardlist.html?session_id={0}&language={1}&avs_version={2}&viewer_version={3}&is_cn=0";
        }
        // avs version: the part after the last "v" up to the first ".", default 170101
        String mCurVersion = Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.parseLong(mCid)).getAppVersion();
        try {
            // Example: an app version of app_v180305.2 becomes 180305.2 after the last v, then
            // 180305 before the first dot.
            if (mCurVersion != null && !mCurVersion.isEmpty() && mCurVersion.contains("v"))
                mCurVersion = mCurVersion.substring(mCurVersion.lastIndexOf("v") + 1, mCurVersion.length()).split("\\.")[0];
            else
                mCurVersion = "170101";
        } catch (Exception e) {
            e.printStackTrace();
            mCurVersion = "170101";
        }

        // The placeholders take the session id, language value, parsed version and SDK_INT, in
        // that order, inserted as given.
        loadUrl = MessageFormat.format(loadUrl, sessionid, CommonUtil.getLanguageValue(), mCurVersion, Build.VERSION.SDK_INT);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(MyWebViewClient);
        InjectedChromeClient chromeClient = new InjectedChromeClient();//使用可注入的WebChrome
        chromeClient.setLoadingProgressCallback(this);
        chromeClient.setJsPromptCallback(this);
        // The chrome client routes progress to onLoadingProgress and bridge prompts to onJsPrompt
        // on this activity.
        webView.setWebChromeClient(chromeClient);
    }

    WebViewClient MyWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default answer, so links keep loading inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After an error, the page stays hidden behind the failure layout until a retry resets
            // the flag.
            if (finsh_flag) {
                webView.setVisibility(View.VISIBLE);
                load_fail_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            finsh_flag = false;
            load_fail_layout.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and shows the failure layout instead of
            // continuing.
            handler.cancel();
            finsh_flag = false;
            load_fail_layout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_linlayout:
                // On the start page, Back leaves the activity. Elsewhere it walks the web history
                // only while no error has occurred; otherwise it also leaves.
                if (loadUrl.equals(webView.getUrl())) {
                    finish();
                } else {
                    if (webView.canGoBack() && finsh_flag)
                        webView.goBack();
                    else
                        finish();
                }
                break;
            case R.id.load_fail_layout:
                // The flag is reset before reloading so onPageFinished can show the WebView again;
                // the WebView and the failure layout both stay hidden until then.
                finsh_flag = true;
                webView.loadUrl(loadUrl);
                load_fail_layout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
            case R.id.opt_linlayout:
                finish();
                break;
        }
    }

    @Override
    protected void setCid(String cid) {

    }

    @Override//添加方法覆写进度变化方法
    public void onLoadingProgress(int newProgress) {
        webview_pb.setProgress(newProgress);
        // At 100 the bar and loading view are hidden; below 100 both are shown, so each new load
        // brings them back.
        if (newProgress >= 100) {
            webview_pb.setVisibility(View.GONE);
            mLoading_view.setVisibility(View.GONE);
            if (finsh_flag) {
                load_fail_layout.setVisibility(View.GONE);
                mLoading_view.setVisibility(View.GONE);
            }
        } else {
            webview_pb.setVisibility(View.VISIBLE);
            mLoading_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onJsPrompt(String message) {

        try {
            String[] info = message.replace("http://jsbridge/", "").split("/");
            uuid = info[0].split(":")[1];
            if (info[1].contains(CARDACTIVE)) {
                // the card number is the value after ":" in the query object
                String card_no = info[1].split("\\?")[1].replace("\"", "").replace("{", "").replace("}", "").split(":")[1];
                regCard(card_no);
            } else if (info[1].contains(JUMPSTORE)) {
                // The store is opened with the same cid and this screen closes; no callback is
                // sent to the page.
                Intent intent = new Intent(this, IpCameraStore.class);
                intent.putExtra("cid", mCid);
                startActivity(intent);
                finish();
            } else {
                // Any other method name is answered with code 1001 through jKanjia.onFailure.
                json = MessageFormat.format(JSON_TEMPLATE, CODE_NO_INTERFACE, CODE_NO_INTERFACE_DESE);
                webView.loadUrl("javascript:jKanjia.onFailure(" + uuid + ",'" + json + "');");
            }

        } catch (Exception e) {
            // Any exception, such as a message with too few parts, is answered with code 1002. If
            // the exception comes before uuid is assigned, the uuid from the previous prompt is
            // used.
            json = MessageFormat.format(JSON_TEMPLATE, CODE_PARSE_FAIL, CODE_PARSE_FAIL_DESE);
            webView.loadUrl("javascript:jKanjia.onFailure(" + uuid + ",'" + json + "');");
        }
    }

    /**
     * Activates the card on the server and reports the result back to the page.
     *
     * @param card card number
     */
    public void regCard(String card) {
        ReqPayCardBean bean = new ReqPayCardBean();
        bean.setAppid(MyViewerHelper.getInstance(this.getApplicationContext()).getAppID());
        bean.setAvscid(mCid);
        bean.setCompanyid(MyViewerHelper.getInstance(this.getApplicationContext()).getCompanyID());
        bean.setCoupon(card);
        // The camera's info server URL is converted by CommonUtil before being sent.
        bean.setInfourl(CommonUtil.getServerUrlFromSDKurl(Viewer.getViewer().getStreamerInfoMgr().getStreamerInfo(Long.valueOf(mCid)).getInfoServerUrl()));
        bean.setSessionid(InfoHandler.getInstance().getUserSessionId());
        bean.setUserurl(UserHttpApi.getUserUrlForBuy());
        Observable<PaidOrderResp> mObservable;
        mObservable = RetrofitService.sPostCardListApi.postCardListReq(bean);
        // The request runs on an io thread, and results are handled on the main thread because
        // they touch views. On error, the loading view is hidden and the page gets a failure
        // callback.
        mObservable.subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shown as soon as the subscription starts, before any result arrives.
                        mLoading_view.setVisibility(View.VISIBLE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaidOrderResp>() {
                    @Override
                    public void onCompleted() {
                        Log.i("RetrofitService", "regCard onCompleted");
                        mLoading_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("RetrofitService", "regCard error:" + e);
                        mLoading_view.setVisibility(View.GONE);
                        // A request or parsing error is reported to the page as code 1002 with the
                        // activation failure text.
                        json = MessageFormat.format(JSON_TEMPLATE, CODE_PARSE_FAIL, CODE_ACTIVE_FAIL_DESE);
                        webView.loadUrl("javascript:jKanjia.onFailure(" + uuid + ",'" + json + "');");
                    }

                    @Override
                    public void onNext(PaidOrderResp paidOrderResp) {
                        // A null body sends no page callback; onCompleted still hides the loading
                        // view afterwards.
                        if (paidOrderResp == null)
                            return;
                        Log.d("CardList", "################# paidOrderResp.getCode() =  " + paidOrderResp.getCode());
                        // On success, cloud recording is flagged on for this camera, the cloud
                        // list is refreshed and backToMainActivity is called. The page callback
                        // below is still sent after that.
                        if (paidOrderResp.getCode() == 1000) {
                            Viewer.getViewer().getStreamerInfoMgr().setStreamerCloudRecordFlag(Long.valueOf(mCid), 1);
                            CloudHandler.updateList(mCid);
                            Toast.makeText(CardListActivity.this, R.string.active_ok, Toast.LENGTH_SHORT).show();
                            backToMainActivity();
                        } else if (paidOrderResp.getCode() == 2103) {
                            Toast.makeText(CardListActivity.this, R.string.card_reput, Toast.LENGTH_SHORT).show();
                        } else if (paidOrderResp.getCode() == 2004) {
                            Toast.makeText(CardListActivity.this, R.string.has_input, Toast.LENGTH_SHORT).show();
                        } else if (paidOrderResp.getCode() == 3001) {
                            Toast.makeText(CardListActivity.this, R.string.timeout_input, Toast.LENGTH_SHORT).show();
                        }  else if (paidOrderResp.getCode() == 3005) {
                            Toast.makeText(CardListActivity.this, "套餐无法降级", Toast.LENGTH_SHORT).show();
                        }
                        // CODE_SUCCESS is the same 1000 checked above.
                        if (paidOrderResp.getCode() == CODE_SUCCESS) {
                            json = MessageFormat.format(JSON_TEMPLATE, CODE_SUCCESS, CODE_SUCCESS_DESE);
                            webView.loadUrl("javascript:jKanjia.onSuccess(" + uuid + ",'" + json + "');");
                        } else {
                            // Other codes go back through onSuccess with the server's code and the
                            // activation failure text. For example, 2103 gives {"code": 2103,
                            // "desc": "card no active fail"}, so the page tells failure apart by
                            // the code.
                            json = MessageFormat.format(JSON_TEMPLATE, paidOrderResp.getCode(), CODE_ACTIVE_FAIL_DESE);
                            webView.loadUrl("javascript:jKanjia.onSuccess(" + uuid + ",'" + json + "');");
                        }
                    }
                });

    }
}
