/*
 * Lets the user switch a device between wired and wireless networking, and pick a Wi-Fi network
 * for it, by exchanging JSON custom-data messages over the Viewer command channel with the device
 * whose id arrives as the "cid" argument. After the view exists, a GetNettypeReq is sent and a
 * one-second tick counter starts. A GetNettypeRsp with two entries sets the radio buttons and
 * toggle, then chains a ListWifiReq. The ListWifiRsp fills the list, and tapping an entry sends
 * SelectWifiReq with the typed password. Replies reach onReceiveCustomData and are posted to
 * mHandler for UI work, while a broadcast receiver may trigger a delayed addCid whose outcome
 * comes back to mCidHandler.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.bean.GetNettypeRsp;
import com.torralia.viewer.bean.PresetGetBean;
import com.torralia.viewer.bean.WifiListGetBean;
import com.torralia.viewer.bean.WifiParamBean;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.SdkLog;
import com.torralia.viewer.widget.ToggleButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own custom-data reply callback, list item click listener and retry button
 * listener, so every reply and tap is routed through methods of this one fragment.
 */
public class WifiListSsidFragment extends Fragment implements CustomDataRecvCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    private String TAG = "WifiListSsidFragment";

    private PullToRefreshListView mWifiListview;

    /**
     * Filled from the "cid" argument in onCreate; it is the destination of every
     * sendCustomDatabySsid call and is compared with the cid extra of session-state broadcasts.
     */
    String mSsid = "";
    private WifiDataAdpter mAdapter;
    private Dialog mAddCameraDlg;
    private LayoutInflater mLayoutInflater;

    private View mLoadingView;

    public static final int MSG_WIFILIST = 1000;
    /**
     * What code of the self-rescheduling tick message; each delivery bumps secondCount once.
     */
    private static final int TIME_COUNT = 999;

    /**
     * Backing list for the adapter; analyzeWifiData replaces the whole list with the parsed reply,
     * and the adapter always reads this field rather than keeping its own copy.
     */
    private ArrayList<WifiParamBean> mListWifiParam = new ArrayList<>();
    /**
     * Set just before the code checks a radio button itself, so that the next checked-change
     * callback consumes the flag instead of sending a network selection request.
     */
    private boolean mNotTouch = false;
    private View mEnetZone;
    private ToggleButton mEnetToggle;
    private boolean isEnableEnet = false;
    private boolean isEnableWlan = false;
    private View mRadio_zone;
    private RadioGroup mRadioGroup;
    private RadioButton e_net_radio;
    private RadioButton wlan_net_radio;

    /**
     * Network mode as a string: "0" means wlan and "1" means eth, the same values GetNettypeRsp
     * reports as current.
     */
    private String mCurrentEnet = "0";
    /**
     * Index of the connected network in mListWifiParam, kept as a string and parsed with
     * Integer.valueOf in getView.
     */
    private String mCurrentWlan = "0";
    WifiListGetBean mWifiBean;
    private GetNettypeRsp mGetNettypeRspBean;
    /**
     * Registered in onCreate and unregistered in onDestroy; it handles session-state broadcasts
     * for this device and system connectivity changes.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("torralia.viewer.session_state")) {
                String cid = intent.getStringExtra("cid");
                int connected = intent.getIntExtra("connected", 0);
                // String.valueOf turns a null mSsid into the text "null", so the comparison cannot
                // throw; any state other than CONNECTED for this device hides the loading overlay.
                if (String.valueOf(mSsid).equals(cid) && connected != RvsSessionState.CONNECTED.intValue()) {
                    Log.i(TAG, "--------broadReceiver");
                    dismissLoading();
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netWorkState = NetWorkUtil.netWorkIsAvailable(context);
                // Any non-zero state from NetWorkUtil counts as a usable network and lets addSsid
                // decide whether to add the device.
                if (netWorkState != 0) {
                    addSsid();
                }
            }
        }
    };
    /**
     * Drives both the timeout counter and the display of a parsed list; the list is shown only
     * while the counter is still inside its window.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_WIFILIST) {
                if (mListWifiParam != null && mListWifiParam.size() > 0) {
                    // A list reply that arrives after the counter passed 30 is discarded by
                    // clearing the list, because the timeout path has already shown the retry
                    // button.
                    if (secondCount < 31) {
                        dismissDlg();
                        mWifiListview.setAdapter( mAdapter);
                    }else {
                        mListWifiParam.clear();
                    }
                }
            }else if(msg.what == TIME_COUNT){
                // counts seconds until the list request is considered timed out
                if(secondCount > 31){
                    // The counter starts at 0 and is incremented after each one-second reschedule,
                    // so this branch runs on the tick where secondCount reaches 32, about 32
                    // seconds after the request was sent.
                    mHandler.removeMessages(TIME_COUNT);
                    mWifiListview.setVisibility(View.GONE);
                    btn_again.setVisibility(View.VISIBLE);
                    dismissDlg();
                } else{
                    // The next tick is queued before the increment; removing TIME_COUNT messages
                    // elsewhere is the only way to stop the chain early.
                    mHandler.sendEmptyMessageDelayed(TIME_COUNT,1000);
                    secondCount++ ;
                }
            }
        }
    };
    /**
     * Receives addCid outcomes from CidOperationHandler. Clearing mIsAddCiding first lets a later
     * connectivity change start another attempt once any result has arrived.
     */
    private Handler mCidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SdkLog.Logger(TAG, "msg.watch:" + msg.what);
            Toast.makeText(getActivity(), "add cid msg:" + msg.what, Toast.LENGTH_SHORT);

            mIsAddCiding = false;
            switch (msg.what) {
                case 2000:
                case 2003:
                    dismissDlg();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainActivity.class);
                    // REORDER_TO_FRONT together with CLEAR_TOP returns to an existing MainActivity
                    // and drops the activities stacked above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);

                    break;
                case 407:
                    // Code 407 carries a cid string in msg.obj; the add is retried with it after
                    // ten seconds, using the same fixed arguments as addSsid.
                    mGetCidStr = (String) msg.obj;
                    Log.i("SsidDebug", "to get cid: " + mGetCidStr);
                    // The delayed retry is cancelled by removeCallbacksAndMessages in onDestroy if
                    // the fragment goes away first.
                    mCidHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("SsidDebug", "add cid");
                            cidOperationHandler.addCid(mGetCidStr, "admin", "123");
                        }
                    }, 10000);
                    break;
                default:
                    dismissDlg();
                    Toast.makeText(getActivity(), getString(R.string.add_cid_fail), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    private String mGetCidStr;
    private TextView network_status;
    private Button btn_again;
    private boolean mIsAddCiding = false;
    CidOperationHandler cidOperationHandler;
    private ProgressDialog mWaitingDialog;
    /**
     * Seconds elapsed since the current request started; reset only by the retry button, so the
     * first request relies on the field default of 0.
     */
    private int secondCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v=inflater.inflate(R.layout.wifilist_fragment, container,false);
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent only after the views exist, because both the tick handler and the
        // reply handlers touch list, button and radio views.
        sendGetNettypeReq();
    }

    /**
     * Starts the tick before sending, so the timeout also covers a request whose reply never
     * arrives; the callback is registered right before sending so the reply reaches this fragment.
     */
    private void sendGetNettypeReq(){

        mHandler.sendEmptyMessage(TIME_COUNT);

        try{
            String msgString="{\"msgname\":\"GetNettypeReq\",\"requestid\":\"\",\"param\":{}}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice.
            Viewer.getViewer().getCommand().sendCustomDatabySsid(mSsid,msgString.getBytes("utf-8"));
        }catch(UnsupportedEncodingException e){e.printStackTrace();}

    }

    /**
     * The list stays hidden until a ListWifiRsp arrives, and the adapter is attached now so it
     * reads mListWifiParam from the start.
     */
    private void initView(View v) {
        mLayoutInflater = LayoutInflater.from(getActivity());

        mWifiListview = (PullToRefreshListView) v.findViewById(R.id.cameraList);

        mWifiListview.setOnItemClickListener(this);
        mAdapter = new WifiDataAdpter();
        mWifiListview.setAdapter(mAdapter);
        mWifiListview.setVisibility(View.GONE);

        mLoadingView = v.findViewById(R.id.load_view);
        // swallow clicks while the loading view is shown
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mEnetZone = v.findViewById(R.id.e_net_zone);
        mEnetZone.setVisibility(View.GONE);
        mEnetToggle = (ToggleButton) v.findViewById(R.id.e_net_toggle);
        // Turning the toggle on requests wired mode; turning it off is refused with a toast and
        // the toggle is forced back on, so leaving wired mode is only possible by selecting a
        // Wi-Fi network.
        mEnetToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    Eth_set();
                } else {
                    Toast.makeText(getActivity(), R.string.set_wlan_before, Toast.LENGTH_SHORT).show();
                    mEnetToggle.setToggleOn();
                }
            }
        });

        mRadio_zone = v.findViewById(R.id.radio_zone);
        mRadio_zone.setVisibility(View.GONE);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        e_net_radio = (RadioButton) v.findViewById(R.id.e_net_radio);
        wlan_net_radio = (RadioButton) v.findViewById(R.id.wlan_net_radio);
        // User changes between the two radio buttons send the matching selection request, and
        // choosing wlan also reveals the network list.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mNotTouch){
                    mNotTouch=false;
                }else{
                    if(checkedId==e_net_radio.getId()){
                        mWifiListview.setVisibility(View.GONE);
                        Eth_set();
                    }else if(checkedId==wlan_net_radio.getId()){
                        mWifiListview.setVisibility(View.VISIBLE);
                        // Sends SelectWifiReq with empty ssid, password and mgmt, which only
                        // switches the mode without naming a network.
                        wifi_set("", "", "");
                    }
                }
            }
        });
        network_status = (TextView) v.findViewById(R.id.network_status);
        // CidOperationHandler reports its outcomes to mCidHandler, where the message codes are
        // handled.
        cidOperationHandler = new CidOperationHandler(mCidHandler, getActivity(), TAG);
        btn_again = (Button) v.findViewById(R.id.btn_again);
        btn_again.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the CidOperationHandler callbacks along with the view, since mCidHandler code
        // touches the activity.
        cidOperationHandler.removeCallBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "cid"; onCreate runs before onCreateView, so mSsid is set
        // before the first request is sent, and the receiver is registered on the host activity.
        mSsid = getArguments().getString("cid");
        registerReceiver();
    }

    /**
     * Any dialog already showing is dismissed first so only one password prompt exists. On
     * confirm, SelectWifiReq is sent and the chosen row is marked current before the device
     * replies.
     */
    public void showWifiSetDlg(final String ssid, final String mgmt, final int position) {
        if (mAddCameraDlg != null && mAddCameraDlg.isShowing()) {
            mAddCameraDlg.dismiss();
            mAddCameraDlg = null;
        }
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.wifi_choose_dialog, null);
        final EditText password = (EditText) v.findViewById(R.id.wifi_password);

        mAddCameraDlg = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.input_wifi_password)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String passwd = password.getText().toString();

                        showLoading();
                        wifi_set(ssid, passwd, mgmt);

                        // getView shows the check mark only when both this index and the bean's
                        // current flag match, so setting both makes the chosen row display as
                        // selected right away.
                        mCurrentWlan=""+position;
                        mListWifiParam.get(position).setCurrent(1);

                        mAdapter.notifyDataSetChanged();
                        showWaitDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mAddCameraDlg.show();
    }

    /**
     * Called only after a valid GetNettypeRsp, so the network list is always requested second.
     */
    protected void SendWifiMsg(){
        try{
            String msgString="{\"msgname\":\"ListWifiReq\",\"requestid\":\"\",\"param\":{}}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomDatabySsid(mSsid,msgString.getBytes("utf-8"));
        }catch(UnsupportedEncodingException e){e.printStackTrace();}
    }

    /**
     * Swaps in the parsed list and hands off to mHandler, which decides from secondCount whether
     * to display or discard it.
     */
    protected void analyzeWifiData() {
        mListWifiParam = mWifiBean.getParam();

        Message msg = new Message();
        msg.what = MSG_WIFILIST;
        mHandler.sendMessage(msg);
    }


    /**
     * ssid and password are escaped before formatting, while mgmt is inserted as received from the
     * list. For example, an ssid of a"b is sent as a\"b, which keeps the JSON string closed where
     * intended.
     */
    private void wifi_set(String ssid,String passwd,String mgmt) {
        showLoading();
        try{
            String set_wifi="{\"msgname\":\"SelectWifiReq\",\"requestid\":\"\",\"param\":{\"ssid\":\"%s\",\"password\":\"%s\",\"mgmt\":\"%s\"}}";
            String msgString =String.format(set_wifi,escapeJson(ssid),escapeJson(passwd),mgmt);
            Log.i(TAG,"wifi_set: ssid="+ ssid + " mgmt=" + mgmt);
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomDatabySsid(mSsid,msgString.getBytes("utf-8"));
        }catch(UnsupportedEncodingException e){e.printStackTrace();}
    }

    // escapes backslashes and quotes so the value stays inside its JSON string
    private static String escapeJson(String value) {
        // A null passes through, and String.format then writes the text null into the message.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, otherwise the backslashes added for
        // quotes would be doubled too. For example, x\" becomes x\\\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sends SelectEthReq with no parameters; the SelectEthRsp branch updates state on success or
     * failure.
     */
    private void Eth_set() {

        showLoading();
        try{
            String msgString="{\"msgname\":\"SelectEthReq\",\"requestid\":\"\",\"param\":{}}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomDatabySsid(mSsid,msgString.getBytes("utf-8"));
        }catch(UnsupportedEncodingException e){e.printStackTrace();}
    }

    /**
     * Classifies each reply by substring, and the checks are independent ifs, so one reply could
     * run several branches; a decoding failure leaves result empty and returns early.
     */
    @Override
    public void onReceiveCustomData(long sessionId, byte[] data) {
        String result="";
        try {
            result=new String(data,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(result==null||result.isEmpty())	return;

        Log.i(TAG, "wifi list onReceiveCustomData result:" + result);
        if(result.contains("ListWifiRsp")){
            Log.i(TAG, "wifi list onReceiveCustomData result:" + result);
            if(result==null||result.isEmpty())	return;
            if(result.contains("ListWifiRsp")){
                // Each entry with current equal to 1 overwrites mCurrentWlan with its index, so if
                // several are marked, the last one wins.
                mWifiBean = JsonSerializer.deSerialize(result,WifiListGetBean.class);
                int nPos=0;
                for (WifiParamBean wifiParamBean : mWifiBean.getParam()) {
                    String ssid=wifiParamBean.getSsid();
                    Log.i(TAG, "WifiParamBean:" + wifiParamBean.toString());
                    if(wifiParamBean.getCurrent()==1){
                        mCurrentWlan=""+nPos;
                    }
                    nPos++;
                }
                // Stops the tick and hides the overlay; an empty list shows the retry button
                // instead of the list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        mHandler.removeMessages(TIME_COUNT);
                        mWifiListview.setVisibility(View.VISIBLE);
                        if(mWifiBean != null && mWifiBean.getParam().size() > 0){
                            analyzeWifiData();
                        }else{
                            mWifiListview.setVisibility(View.GONE);
                            btn_again.setVisibility(View.VISIBLE);
                            dismissDlg();
                        }
                    }
                });
            }else{
                mWifiBean=null;
            }
        }
        if(result.contains("GetNettypeRsp")){
            mGetNettypeRspBean = JsonSerializer.deSerialize(result,GetNettypeRsp.class);
            if (mGetNettypeRspBean != null) {
                List<GetNettypeRsp.ParamBean> listbean =mGetNettypeRspBean.getParam();
                // Acts only on exactly two entries; any other count sends no ListWifiReq, leaving
                // the tick to expire and show the retry button.
                if(listbean!=null && listbean.size()==2){
                    for (GetNettypeRsp.ParamBean beanNet : listbean) {
                        if(beanNet.getName().equals("eth")){
                            // An enable value of 0 means disabled, and every other value counts as
                            // enabled.
                            isEnableEnet=(beanNet.getEnable()==0)?false:true;
                            mCurrentEnet=beanNet.getCurrent();
                        }else if(beanNet.getName().equals("wlan")){
                            isEnableWlan=(beanNet.getEnable()==0)?false:true;
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEnetZone.setVisibility(View.GONE);
                            mRadio_zone.setVisibility(View.GONE);
                            if (mCurrentEnet.equals("0")) {//0:wlan 1:eth
                                mEnetToggle.setToggleOff();
                                // Raised before the radio buttons are changed, so the listener
                                // does not send a selection request for this programmatic change.
                                mNotTouch=true;
                                e_net_radio.setChecked(false);
                                wlan_net_radio.setChecked(true);
                                network_status.setText(R.string.wlan_network);
                            }else{
                                mNotTouch=true;
                                mEnetToggle.setToggleOn();
                                e_net_radio.setChecked(true);
                                wlan_net_radio.setChecked(false);
                                network_status.setText(R.string.e_network);
                            }
                        }
                    });
                    // Chains the Wi-Fi list request only after the network type is known.
                    SendWifiMsg();
                }
            }
        }
        if(result.contains("SelectWifiRsp")){
            // param.result is "0" on success; a "0" elsewhere in the reply says nothing.
            PresetGetBean selectRsp = JsonSerializer.deSerialize(result, PresetGetBean.class);
            if(selectRsp != null && selectRsp.getParam() != null && "0".equals(selectRsp.getParam().getResult())){
                // On success, state is set to wlan mode and WaitingForAddCamera opens in a new
                // task while the host activity finishes.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        dismissDlg();
                        mCurrentEnet = "0";
                        isEnableEnet = false;
                        isEnableWlan = true;
                        mEnetToggle.setToggleOff();
                        mAdapter.notifyDataSetChanged();


                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WaitingForAddCamera.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });

            }else{
                // Any reply without a param.result of "0", including one that fails to parse, is
                // treated as failure.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWifiFail();
                    }
                });

            }
        }

        // Mirrors the Wi-Fi branch for wired mode, with the same "0" success test on param.result.
        if(result.contains("SelectEthRsp")){
            PresetGetBean selectRsp = JsonSerializer.deSerialize(result, PresetGetBean.class);
            if(selectRsp != null && selectRsp.getParam() != null && "0".equals(selectRsp.getParam().getResult())){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        mCurrentEnet = "1";
                        isEnableEnet = true;
                        isEnableWlan = false;
                        mEnetToggle.setToggleOn();
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }else{
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        setEnetFail();
                    }
                });
            }
        }
    }

    /**
     * Reverts state to wlan mode after a failed wired selection.
     */
    private void setEnetFail() {
        dismissLoading();
        mCurrentEnet = "0";
        isEnableEnet = false;
        isEnableWlan = true;
        mEnetToggle.setToggleOff();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reverts state to wired mode after a failed Wi-Fi selection and also closes the wait dialog
     * opened by the password prompt.
     */
    private void setWifiFail() {
        dismissLoading();
        dismissDlg();
        mCurrentEnet = "1";
        isEnableEnet = true;
        isEnableWlan = false;
        mEnetToggle.setToggleOn();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCustomCommandListener(long sessionId, int commandId, String message) {

    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
    }


    /**
     * The priority of 1000 affects only ordered broadcasts; the receiver is bound to the activity,
     * so onDestroy must unregister it there.
     */
    private void registerReceiver() {
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("torralia.viewer.session_state");
        intFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intFilter.setPriority(1000);
        getActivity().registerReceiver(broadReceiver, intFilter);
    }

    @Override
    public void onDestroy() {
        // Clearing the custom-data callback stops replies reaching this destroyed fragment, and
        // removing handler messages stops the tick chain and any pending addCid runnable.
        getActivity().unregisterReceiver(broadReceiver);
        Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
        mCidHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(MSG_WIFILIST);
        mHandler.removeMessages(TIME_COUNT);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the pull-to-refresh header occupies position 0
        int selectNum = i - 1;
        // The adjusted index selects the bean whose ssid and mgmt go into the password dialog, and
        // the same index later marks that row as current.
        String SSID=mListWifiParam.get(selectNum).getSsid();
        String mgmt=mListWifiParam.get(selectNum).getMgmt();
        showWifiSetDlg(SSID, mgmt, selectNum);
    }

    /**
     * Reads mListWifiParam live, so notifyDataSetChanged is enough after the list or the current
     * flags change; a null list reports zero rows.
     */
    public class WifiDataAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListWifiParam == null ? 0 : mListWifiParam.size();
        }

        @Override
        public Object getItem(int position) {
            return mListWifiParam.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder tag when one is given, and otherwise inflates
            // a row and caches its child views once.
            View v = null;
            ViewHolder holder = null;
            if (convertView != null) {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            } else {
                v = mLayoutInflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();
                v.setTag(holder);
                holder.wifi_name_txt = (TextView) v.findViewById(R.id.wifi_name_txt);
                holder.signal_txt = (TextView) v.findViewById(R.id.signal_txt);
                holder.wifi_img = (ImageView) v.findViewById(R.id.wifi_img);
                holder.select_img = (ImageView) v.findViewById(R.id.select_img);

            }

            WifiParamBean info = mListWifiParam.get(position);
            String ssid=info.getSsid();
            // SSIDs reported as "\xNN..." escapes are hex-encoded UTF-8
            if(ssid.startsWith("\\")){
                // Removes every "\x" marker, leaving two hex digits per byte; for example, four
                // \xNN groups leave eight digits, which become four bytes. The decoded name is
                // cached on the bean.
                String deCode_Ssid=ssid.replaceAll("\\\\x","");
                info.setDeCode_ssid(hexStringToString(deCode_Ssid));
                holder.wifi_name_txt.setText(info.getDeCode_ssid());
            }else{
                holder.wifi_name_txt.setText(info.getSsid());
            }
            // Both checks must pass, so a stale current flag on another row does not show a second
            // check mark.
            if(position==Integer.valueOf(mCurrentWlan) && info.getCurrent()==1){
                holder.select_img.setVisibility(View.VISIBLE);
            }else{
                holder.select_img.setVisibility(View.INVISIBLE);
            }
            holder.signal_txt.setText(info.getSignal() + "");
            holder.wifi_img.setImageResource(getWifiRes(info.getSignal()));

            return v;
        }

        /**
         * Maps a dBm signal onto five icons; shared boundaries go to the earlier branch, so -50
         * gives wifi_full_1 and -60 gives wifi_full_2. Anything above 0 or below -100 gives
         * wifi_full_5.
         */
        private int getWifiRes(int signal) {
            int imgRes = R.drawable.wifi_full_1;
            if ((signal <= 0 && signal >= -50))
                imgRes = R.drawable.wifi_full_1;
            else if ((signal <= -50 && signal >= -70))
                imgRes = R.drawable.wifi_full_2;
            else if ((signal <= -70 && signal >= -80))
                imgRes = R.drawable.wifi_full_3;
            else if ((signal <= -80 && signal >= -100))
                imgRes = R.drawable.wifi_full_4;
            else
                imgRes = R.drawable.wifi_full_5;

            return imgRes;
        }
    }

    /**
     * Caches a row's child views in its tag so getView avoids repeated findViewById calls.
     */
    public static  class  ViewHolder {
        TextView wifi_name_txt;
        TextView signal_txt;
        ImageView wifi_img;
        ImageView select_img;
    }

    /**
     * Retry resets the counter and drops any queued list message before resending, so the new
     * request gets a full window.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_again:
                mHandler.removeMessages(MSG_WIFILIST);
                secondCount = 0;
                showWaitDialog();
                btn_again.setVisibility(View.GONE);
                sendGetNettypeReq();
                break;
        }
    }

    /**
     * Converts pairs of hex digits to bytes and reads them as UTF-8, after removing spaces. Null
     * or empty input returns null, an odd trailing digit is dropped by the integer division (for
     * example, 3 digits give 1 byte), and a pair that fails to parse leaves a 0 byte.
     */
    public static String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for(int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte)(0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2),16));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "utf-8");
            new String();
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * Creates the dialog once and reuses it; it cannot be cancelled by the user, so only
     * dismissDlg closes it.
     */
    private void showWaitDialog() {
        if(mWaitingDialog == null || !mWaitingDialog.isShowing()){
            if(mWaitingDialog == null){
                mWaitingDialog = new ProgressDialog(getActivity());
                mWaitingDialog.setMessage(getString(R.string.waiting));
                mWaitingDialog.setIndeterminate(true);
                mWaitingDialog.setCancelable(false);
                mWaitingDialog.setCanceledOnTouchOutside(false);
            }
            mWaitingDialog.show();
        }
    }

    private void dismissDlg() {
        if(mWaitingDialog != null && mWaitingDialog.isShowing()){
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Runs on connectivity changes. When the phone is on Wi-Fi whose SSID (quotes removed) does
     * not start with the device access point prefix, and no add is pending, it schedules addCid
     * after ten seconds.
     */
    private void addSsid() {
        WifiManager mywifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_connect = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = mywifi.getConnectionInfo();
        DhcpInfo dhcpinfo = mywifi.getDhcpInfo();

        String server_ip = CommonUtil.intToIp(dhcpinfo.gateway);
        String ssid = wifiInfo.getSSID();
        ssid = ssid.replace("\"", "");
        // once the phone has left the camera's access point, add the camera after a delay
        if (wifi_connect.isConnected() && !ssid.startsWith(MyViewerHelper.getInstance(getActivity()).getApNamePrefix()) && !mIsAddCiding) {
            // Blocks repeated scheduling from further connectivity broadcasts until mCidHandler
            // receives an outcome and clears the flag.
            mIsAddCiding = true;
            final String cid =  CommonUtil.getCidFromSsid(MyViewerHelper.mSsids);
            mCidHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkLog.Logger(TAG, "add cid:" + cid);
                    cidOperationHandler.addCid(cid, "admin", "123");
                }
            }, 10000);
        }
    }
}
