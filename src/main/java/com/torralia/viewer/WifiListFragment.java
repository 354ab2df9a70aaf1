/*
 * Shows a camera's network settings and switches it between wired and wireless by sending JSON
 * custom-data messages over the Viewer command channel, addressed by the cid from the fragment
 * arguments. Once the view exists it sends GetNettypeReq. The GetNettypeRsp reply sets the toggle
 * and the radio buttons, then triggers ListWifiReq, and the ListWifiRsp reply fills the adapter's
 * list. Picking a row opens a password dialog that sends SelectWifiReq, while the wireless radio
 * sends an empty SelectWifiReq and the toggle or wired radio sends SelectEthReq. Replies reach
 * onReceiveCustomData, which matches them by message name and posts view changes through mHandler,
 * while a loading overlay blocks the screen until a reply or a lost-session broadcast.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torralia.viewer.widget.ToggleButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 无线列表  Fragment
 */
public class WifiListFragment extends Fragment implements CustomDataRecvCallback, AdapterView.OnItemClickListener {
    private String TAG = WifiListFragment.class.getName();

    /**
     * What-code of the message that analyzeWifiData queues and mHandler handles by re-attaching
     * the adapter.
     */
    public final static int MSG_WIFILIST = 1000;
    /**
     * Device id taken from the "cid" argument; every send passes it to Long.valueOf, so it must
     * hold a decimal long or the send throws NumberFormatException.
     */
    String mCid = "";
    private WifiDataAdpter mAdapter;
    private LayoutInflater mLayoutInflater;
    private PullToRefreshListView mWifiListview;

    private Dialog mAddCameraDlg;

    /**
     * Last parsed ListWifiRsp, read later by the posted runnable and by analyzeWifiData.
     */
    WifiListGetBean mWifiBean;
    private View mLoadingView;
    /**
     * Backing list for WifiDataAdpter; analyzeWifiData replaces it wholesale, and mCurrentWlan and
     * the dialog's position are indices into it.
     */
    private ArrayList<WifiParamBean> mListWifiParam = new ArrayList<>();

    private TextView network_status;
    private RadioButton e_net_radio, wlan_net_radio;
    private RadioGroup mRadioGroup;
    private GetNettypeRsp mGetNettypeRspBean;
    private ToggleButton mEnetToggle;

    /**
     * Set just before the code checks a radio button itself, so the change listener swallows that
     * event instead of sending a select request.
     */
    private boolean mNotTouch = false;

    private View mEnetZone, mRadio_zone;
    private boolean isEnableEnet = false, isEnableWlan = false;
    /**
     * mCurrentEnet "0" means wireless is in use and anything else wired; mCurrentWlan holds the
     * decimal index of the connected network in mListWifiParam and is parsed in getView.
     */
    private String mCurrentEnet = "0", mCurrentWlan = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifilist_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the request chain: the GetNettypeRsp reply later triggers the wireless-list
        // request.
        sendGetNettypeReq();
    }

    private void sendGetNettypeReq() {
        try {
            String content = "{\"msgname\":\"GetNettypeReq\",\"requestid\":\"\",\"param\":{}}";
            // Registered before each send so the reply is routed to onReceiveCustomData.
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mLayoutInflater = LayoutInflater.from(getActivity());
        mWifiListview = (PullToRefreshListView) view.findViewById(R.id.cameraList);
        mWifiListview.setOnItemClickListener(this);
        mAdapter = new WifiDataAdpter();
        mWifiListview.setAdapter(mAdapter);
        // Hidden until a ListWifiRsp arrives or the wireless radio is chosen.
        mWifiListview.setVisibility(View.GONE);
        mLoadingView = view.findViewById(R.id.load_view);
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing use to blocked the touch event
            }
        });

        mEnetZone = view.findViewById(R.id.e_net_zone);
        mEnetZone.setVisibility(View.GONE);
        mEnetToggle = (ToggleButton) view.findViewById(R.id.e_net_toggle);
        mEnetToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Only a switch to wired is sent from here; turning the toggle off shows a hint
                // and forces it back on, because wireless is chosen by picking a network.
                if (on) {
                    Eth_set();
                } else {
                    Toast.makeText(getActivity(), R.string.set_wlan_before, Toast.LENGTH_SHORT).show();
                    mEnetToggle.setToggleOn();
                }
            }
        });


        mRadio_zone = view.findViewById(R.id.radio_zone);
        mRadio_zone.setVisibility(View.GONE);

        mRadioGroup = ((RadioGroup) view.findViewById(R.id.radioGroup));
        e_net_radio = (RadioButton) view.findViewById(R.id.e_net_radio);
        wlan_net_radio = (RadioButton) view.findViewById(R.id.wlan_net_radio);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Change made by the GetNettypeRsp handler: clear the flag and send nothing.
                if (mNotTouch) {
                    mNotTouch = false;
                } else if (checkedId == e_net_radio.getId()) {
                    mWifiListview.setVisibility(View.GONE);
                    Eth_set();
                } else if (checkedId == wlan_net_radio.getId()) {
                    mWifiListview.setVisibility(View.VISIBLE);
                    // Sends SelectWifiReq with empty ssid, password and mgmt.
                    wifi_set("", "", "");
                }

            }
        });
        network_status = (TextView) view.findViewById(R.id.network_status);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCid = getArguments().getString("cid");
        registerReceiver();
    }

    /**
     * Holds a row's child views; stored with setTag so a recycled row skips the findViewById
     * calls.
     */
    public static class ViewHolder {
        TextView wifi_name_txt;
        TextView signal_txt;
        ImageView wifi_img;
        ImageView select_img;
    }

    public class WifiDataAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows.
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
            ViewHolder viewHolder = null;

            View view;
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.wifi_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.wifi_name_txt = (TextView) view.findViewById(R.id.wifi_name_txt);
                viewHolder.signal_txt = (TextView) view.findViewById(R.id.signal_txt);
                viewHolder.wifi_img = (ImageView) view.findViewById(R.id.wifi_img);
                viewHolder.select_img = (ImageView) view.findViewById(R.id.select_img);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            WifiParamBean info = mListWifiParam.get(position);
            String ssid = info.getSsid();
            // An ssid starting with a backslash is read as \xHH escapes: removing every "\x"
            // leaves only hex digits, which hexStringToString turns into UTF-8 text that is shown
            // and stored on the bean.
            if (ssid.startsWith("\\")) {
                String decode = ssid.replaceAll("\\\\x", "");
                info.setDeCode_ssid(hexStringToString(decode));
                viewHolder.wifi_name_txt.setText(info.getDeCode_ssid());
            } else {
                viewHolder.wifi_name_txt.setText(info.getSsid());
            }
            // The check mark needs both the row index and the current flag; e.g. mCurrentWlan "2"
            // marks row 2 only if its current is 1.
            if (position == Integer.valueOf(mCurrentWlan) && info.getCurrent() == 1) {
                viewHolder.select_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.select_img.setVisibility(View.INVISIBLE);
            }
            viewHolder.signal_txt.setText(info.getSignal() + "");
            viewHolder.wifi_img.setImageResource(getWifiRes(info.getSignal()));
            return view;
        }

        /**
         * Picks one of five icons from the signal value; checks run in order, so a shared boundary
         * goes to the earlier branch, e.g. -50 gives wifi_full_1, -65 wifi_full_2, -80
         * wifi_full_3, and anything above 0 or below -100 gives wifi_full_5.
         */
        private int getWifiRes(int signal) {
            int res = R.drawable.wifi_full_1;
            if ((signal <= 0) && (signal >= -50)) {
                res = R.drawable.wifi_full_1;
            } else if ((signal <= -50) && (signal >= -70)) {
                res = R.drawable.wifi_full_2;
            } else if ((signal <= -70) && (signal >= -80)) {
                res = R.drawable.wifi_full_3;
            } else if ((signal <= -80) && (signal >= -100)) {
                res = R.drawable.wifi_full_4;
            } else {
                res = R.drawable.wifi_full_5;
            }
            return res;
        }
    }

    public void showWifiSetDlg(final String ssid, final String mgmt, final int position) {
        // Only one dialog at a time: an open one is dismissed first.
        if (mAddCameraDlg != null && mAddCameraDlg.isShowing()) {
            mAddCameraDlg.dismiss();
            mAddCameraDlg = null;
        }
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View view = factory.inflate(R.layout.wifi_choose_dialog, null);
        final EditText password = (EditText) view.findViewById(R.id.wifi_password);

        mAddCameraDlg = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.input_wifi_password)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String edNew = password.getText().toString();
                        showLoading();
                        wifi_set(ssid, edNew,mgmt);
                        // The row is marked current and redrawn as soon as the request is sent,
                        // before the device replies.
                        mCurrentWlan =  ""+position;
                        mListWifiParam.get(position).setCurrent(1);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        mAddCameraDlg.show();
    }

    protected void SendWifiMsg() {
        try {
            String content = "{\"msgname\":\"ListWifiReq\",\"requestid\":\"\",\"param\":{}}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on mHandler's thread from the ListWifiRsp runnable; swaps in the parsed list and queues
     * MSG_WIFILIST.
     */
    protected void analyzeWifiData() {
        mListWifiParam = mWifiBean.getParam();
        Message msg = new Message();
        msg.what = MSG_WIFILIST;
        mHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, so messages and posted runnables run on the looper
     * of the thread that creates the fragment; onReceiveCustomData routes every view change
     * through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFILIST:
                    if (mListWifiParam != null && mListWifiParam.size() > 0) {
                        // 获取无线配置
                        mWifiListview.setAdapter(mAdapter);
                    }
                    break;
            }
        }
    };

    /**
     * 无线设置
     *
     * @param ssid
     * @param passwd
     * @param mgmt
     */
    private void wifi_set(String ssid, String passwd,String mgmt) {
        showLoading();
        try {
            String format = "{\"msgname\":\"SelectWifiReq\",\"requestid\":\"\",\"param\":{\"ssid\":\"%s\",\"password\":\"%s\",\"mgmt\":\"%s\"}}";
            // escape the password and the ssid so they stay valid JSON string values
            String safePasswd = passwd.replace("\\", "\\\\").replace("\"", "\\\"");
            String safeSsid = ssid.replace("\\", "\\\\").replace("\"", "\\\"");
            String content = String.format(format, safeSsid, safePasswd,mgmt);
            Log.i(TAG, "wifi_set: " + ssid);
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到有线
     */
    private void Eth_set() {
        showLoading();
        try {
            String content = "{\"msgname\":\"SelectEthReq\",\"requestid\":\"\",\"param\":{}}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(Long.valueOf(mCid), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveCustomData(long cid, byte[] data) {
        String result = "";
        try {
            result = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A payload that is empty or could not be decoded is ignored.
        if (result == null || result.isEmpty()) return;
        Log.i(TAG, "wifi list onReceiveCustomData result:" + result);
        // 获取无线配置列表
        if (result.contains("ListWifiRsp")) {
            Log.i(TAG, "wifi list onReceiveCustomData result:" + result);
            if (result == null || result.isEmpty()) return;
            // 获取无线配置列表
            if (result.contains("ListWifiRsp")) {
                mWifiBean = JsonSerializer.deSerialize(result, WifiListGetBean.class);
                // index follows param order and the last entry with current 1 wins, e.g. flags
                // 0,1,0 give mCurrentWlan "1".
                int index = 0;
                for (WifiParamBean bean : mWifiBean.getParam()) {
                    bean.getSsid();
                    Log.i(TAG, "WifiParamBean:" + bean.toString());
                    if (bean.getCurrent() == 1) {
                        mCurrentWlan = "" + index;
                    }
                    index++;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        mWifiListview.setVisibility(View.VISIBLE);
                        if (mWifiBean != null && mWifiBean.getParam().size() > 0) {
                            // 获取无线配置
                            analyzeWifiData();
                        }
                    }
                });
            } else {
                mWifiBean = null;
            }

        }
        // 获取设备上网类型
        if (result.contains("GetNettypeRsp")) {
            mGetNettypeRspBean = JsonSerializer.deSerialize(result, GetNettypeRsp.class);
            if (mGetNettypeRspBean != null) {
                List<GetNettypeRsp.ParamBean> listbean = mGetNettypeRspBean.getParam();
                // Exactly two entries are required; otherwise nothing changes and the wireless
                // list is never requested.
                if (listbean != null && listbean.size() == 2) {
                    for (GetNettypeRsp.ParamBean beanNet : listbean) {
                        // The "eth" entry sets the wired enable flag and mCurrentEnet; the "wlan"
                        // entry sets only its enable flag.
                        if (beanNet.getName().equals("eth")) {
                            isEnableEnet = (beanNet.getEnable() != 0);
                            mCurrentEnet = beanNet.getCurrent();
                        } else if (beanNet.getName().equals("wlan")) {
                            isEnableWlan = (beanNet.getEnable() != 0);
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEnetZone.setVisibility(View.GONE);
                            mRadio_zone.setVisibility(View.GONE);

                            // mCurrentEnet "0" means wireless: toggle off and wireless radio
                            // checked, with mNotTouch set so the listener sends nothing.
                            if (mCurrentEnet.equals("0")) {
                                mEnetToggle.setToggleOff();
                                mNotTouch = true;
                                e_net_radio.setChecked(false);
                                wlan_net_radio.setChecked(true);
                                network_status.setText(R.string.wlan_network);
                            } else {
                                mNotTouch = true;
                                mEnetToggle.setToggleOn();
                                e_net_radio.setChecked(true);
                                wlan_net_radio.setChecked(false);
                                network_status.setText(R.string.e_network);
                            }
                        }
                    });
                    // Sent at once, without waiting for the posted view update.
                    SendWifiMsg();
                }
            }
        }
        // 设置无线
        if (result.contains("SelectWifiRsp")) {
            // param.result is "0" on success; a "0" elsewhere in the reply says nothing.
            PresetGetBean selectRsp = JsonSerializer.deSerialize(result, PresetGetBean.class);
            if (selectRsp != null && selectRsp.getParam() != null && "0".equals(selectRsp.getParam().getResult())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //当前和selectwifi都是无线..
                        dismissLoading();
                        mCurrentEnet = "0";
                        isEnableEnet = false;
                        isEnableWlan = true;
                        mEnetToggle.setToggleOff();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWifiFail();
                    }
                });
            }
        }
        // 设置有线
        if (result.contains("SelectEthRsp")) {
            PresetGetBean selectRsp = JsonSerializer.deSerialize(result, PresetGetBean.class);
            // Result "0" confirms wired; any other or unparsable reply falls back to the wireless
            // state through setEnetFail.
            if (selectRsp != null && selectRsp.getParam() != null && "0".equals(selectRsp.getParam().getResult())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //当前是有线,selecteth是有线.
                        dismissLoading();
                        mCurrentEnet = "1";
                        isEnableEnet = true;
                        isEnableWlan = false;
                        mEnetToggle.setToggleOn();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //当前是无线,selecteth是有线.
                        dismissLoading();
                        setEnetFail();
                    }
                });
            }
        }
    }

    /**
     * Fallback after a failed SelectEthRsp: puts the view state back to wireless.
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
     * Fallback after a failed SelectWifiRsp: puts the view state back to wired.
     */
    private void setWifiFail() {
        dismissLoading();
        mCurrentEnet = "1";
        isEnableEnet = true;
        isEnableWlan = false;
        mEnetToggle.setToggleOn();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCustomCommandListener(long cid, int cmdId, String errMsg) {

    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the overlay when the session for this cid reports any state other than
            // connected; a missing "connected" extra reads as 0.
            if (intent.getAction().equals("torralia.viewer.session_state")) {
                if (String.valueOf(mCid).equals(intent.getStringExtra("cid"))) {
                    if (intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED.intValue()) {
                        Log.i(TAG, "--------broadReceiver");
                        dismissLoading();
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("torralia.viewer.session_state");
        filter.setPriority(1000);
        // Registered in onCreate and removed in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(broadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(broadReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mListWifiParam indices, so row 1 opens index 0.
        position = position - 1;
        showWifiSetDlg(mListWifiParam.get(position).getSsid(), mListWifiParam.get(position).getMgmt(), position);
    }

    /**
     * Turns pairs of hex digits into bytes and decodes them as UTF-8, e.g. "4142" gives bytes 0x41
     * and 0x42. Null or empty input returns null, spaces are removed first, and an odd trailing
     * digit is dropped by the length/2 sizing.
     */
    public static String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            int starindex = i * 2;
            int endindex = i * 2 + 2;
            try {
                // A pair that is not hex is logged and leaves that byte as 0.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(starindex, endindex), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "utf-8");
            new String();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

}
