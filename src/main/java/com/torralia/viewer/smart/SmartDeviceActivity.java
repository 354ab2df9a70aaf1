/*
 * Lists the smart devices attached to one camera, identified by the "cid" extra, and lets the user
 * add, control and delete them through the shared Viewer. Each action stores the request id the
 * Viewer returns and shows the loading view. The matching SmtDeviceListener callback compares its
 * id with the stored one, hides the loading view and, after a successful add or delete, requests
 * the list again. onSmtDeviceList refills smartInfo and posts message 0 so the handler refreshes
 * ListViewAdapter, which shows names, hex ids and, for three types, an on/off toggle.
 */
package com.torralia.viewer.smart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.athome.camera.CaptureActivity;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.callback.SmtDeviceListener;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;
import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定摄像机下的智能设备列表
 */
public class SmartDeviceActivity extends BaseActivity implements
		SmtDeviceListener {

	/**
	 * Offset added to the numeric "type" extra in onNewIntent, so a type of 3 becomes 13.
	 */
	private static final int TYPE_ADD = 0x0A;

	ListViewAdapter adapter;
	private List<SmtDeviceInfo> smartInfo = new ArrayList<SmtDeviceInfo>();
	private byte[] smtId;
	private int smtType;
	/**
	 * Latest id returned for each kind of Viewer request. A callback whose id differs is ignored,
	 * so a newer request replaces an older one of the same kind.
	 */
	private long getListReqId = 0, crtlReqId = 0, addReqID,deleteReqID,deleteAllReqID;
	private View mLoading_view;
	private Viewer mViewer;
	private LinearLayout back_linlayout;
	private RelativeLayout opt_linlayout;
	private Button btn_delete_all;
	/**
	 * Type codes as returned by SmtDeviceInfo.getType; setSmartName turns them into labels, and
	 * getView gives rows of types 15, 16 and 21 a toggle.
	 */
	private static final int EN_SMT_REMOTR_CTRLER = 10;// 遥控器
	private static final int EN_SMT_DOOR_SWITCH = 11;// 门窗开关
	private static final int EN_SMT_SMOKE_TRANSDUCER = 12;// 烟雾探测器
	private static final int EN_SMT_GAS_SENSOR = 13;// 燃气探测器
	private static final int EN_SMT_LIGHT_SWITCH = 14;// 灯光开关
	private static final int EN_SMT_CURTAIN = 15;// 窗帘
	private static final int EN_SMT_JCAK = 16;// 呼叫安防
	private static final int EN_SMT_PIR = 17;// 人体红外感应
	private static final int EN_SMT_WAT = 18;// 水放探测器
	private static final int EN_SMT_ERG = 19;// 紧急求助按钮
	private static final int EN_SMT_ALARM_BEER = 20;// 电子蜂鸣器
	private static final int EN_SMT_JCAK_HVAC = 21;// 呼叫空调
	private static final int EN_SMT_MULTI_SWITCH = 22;// 多路开关
	private static final int EN_SMT_SHUTTER_MOTOR = 23;// 电动窗帘
	private static final int EN_SMT_GLASSBROKEN_SENSOR = 30;// 玻璃破碎探测器
	
	private static final int EN_SMT_INFRARED_SENSOR = 33;// 红外探测器
	private static final int EN_SMT_BATTERY_VALVE = 34;// 电磁阀
	private static final int EN_SMT_AIRFLOW_SENSOR = 35;// 气流探测器
	private static final int EN_SMT_MULTICTR = 42;// 多功能控制
	ListView mListView;
	private String smtIdStr, mCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_device_list);
		// The callback is registered before any request is sent, and onDestroy removes it.
		mViewer = Viewer.getViewer();
		mViewer.setSmtDeviceCallback(this);

		// Long.parseLong throws if this extra is missing or not numeric, here and in every later
		// Viewer call.
		mCid = getIntent().getStringExtra("cid");
		initView();
		
		// Get Smart device list
		getListReqId = mViewer.getSmtDeviceList(Long.parseLong(mCid));
		mLoading_view.setVisibility(View.VISIBLE);
		setListener();
	}
	private void setListener() {
		opt_linlayout.setOnClickListener(this);
		back_linlayout.setOnClickListener(this);
		btn_delete_all.setOnClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns only the position, so the bean is read straight from smartInfo;
				// the adapter shows smartInfo in order, so the positions match.
				SmtDeviceInfo deviceInfo = smartInfo.get(position);
				showDeleteDialog(deviceInfo);
				return true;
			}
		});
	}
	private void showDeleteDialog(final SmtDeviceInfo deviceInfo){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.alert_title)+":");
		dialog.setMessage(R.string.confirm_delete);
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mLoading_view.setVisibility(View.VISIBLE);
				// The loading view stays up until onRemoveResponses. On success it stays up
				// further, until the refreshed list arrives.
				deleteReqID=mViewer.removeSmtDevice(Long.parseLong(mCid), deviceInfo.getType(), deviceInfo.getId());
			}
		});
		dialog.create().show();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.opt_linlayout:
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("cid", mCid);
			intent.putExtra("SMTSCAN", "scan");
			startActivity(intent);
			break;
		case R.id.back_layout:
			finish();
			break;
		case R.id.btn_delete_all:
			mLoading_view.setVisibility(View.VISIBLE);
			// Unlike single deletion, this asks for no confirmation; its result comes to
			// onRemoveResponses under deleteAllReqID.
			deleteAllReqID=mViewer.removeAllSmtDevice(Long.parseLong(mCid));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while loading only hides the loading view and keeps the page; a reply that arrives
		// later is still handled by its callback.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mLoading_view.getVisibility() == View.VISIBLE) {
			mLoading_view.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewer.removeSmtDeviceCallback(this);
		finish();
	}
	private void initView() {
		btn_delete_all=(Button) findViewById(R.id.btn_delete_all);
		back_linlayout=(LinearLayout)findViewById(R.id.back_linlayout);
		opt_linlayout=(RelativeLayout)findViewById(R.id.opt_linlayout);
		mLoading_view = findViewById(R.id.loading_view);
		mListView = (ListView) findViewById(R.id.locallist_listview);
		adapter = new ListViewAdapter(this);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void setCid(String cid) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mLoading_view.setVisibility(View.VISIBLE);
		String type = intent.getStringExtra("type");

		// Example: type "3" and id "[00112233AABBCCDD]" give smtType 13, then the first and last
		// characters are dropped, leaving 16 hex digits that become 8 bytes. A missing type makes
		// parseInt throw, and substring needs an id of at least two characters.
		smtType = Integer.parseInt(type) + TYPE_ADD;
		smtIdStr = intent.getStringExtra("id");
		String smtSub = smtIdStr.substring(1, smtIdStr.length() - 1);
		if (smtSub != null && smtSub != null) {
			smtId = hexStringToBytes(smtSub);
			addReqID=mViewer.addSmtDevice(Long.parseLong(mCid), smtType, smtId);
		}
	}

	/**
	 * Convert hex string to byte[]
	 * 
	 * @param hexString
	 *            the hex string
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input returns null, not an empty array.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Uppercasing lets lowercase digits match the digit table in charToByte.
		hexString = hexString.toUpperCase();
		// There are two characters per byte, so with an odd length the last character is ignored.
		// Example: "0a1F" gives 0x0A, 0x1F.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high nibble is shifted left four bits and ORed with the low nibble, and the cast
			// keeps the low 8 bits, so "FF" gives -1.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Convert char to byte
	 * 
	 * @param c
	 *            char
	 * @return byte
	 */
	private static byte charToByte(char c) {
		// The index in the digit table is the nibble value, with 'A' giving 10; a character not in
		// the table gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return smartInfo != null ? smartInfo.size() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ListContent tags, so the text, the toggle's visibility and its
		 * listener are all set again on each bind; otherwise a reused row would keep the previous
		 * device's state.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ListContent holder;

			if (convertView == null) {
				holder = new ListContent();
				convertView = mInflater.inflate(R.layout.smart_device_listview_cell,
						null);
				holder.smartName = (TextView) convertView
						.findViewById(R.id.smartName);
				holder.smartId = (TextView) convertView
						.findViewById(R.id.smartId);
				holder.smartToggle = (ToggleButton) convertView.findViewById(R.id.smartToggle);				
				convertView.setTag(holder);

			} else {
				holder = (ListContent) convertView.getTag();
			}

			if (smartInfo != null && smartInfo.size() > 0) {
				final SmtDeviceInfo bean = smartInfo.get(position);
				setSmartName(holder.smartName, bean.getType());
				setSmartId(holder.smartId, bean.getId());

				// The toggle is hidden by default and shown only for types 16, 21 and 15, though
				// the listener is still attached to hidden toggles.
				holder.smartToggle.setVisibility(View.GONE);

				if(bean.getType() == EN_SMT_JCAK 
						|| bean.getType() == EN_SMT_JCAK_HVAC
						|| bean.getType() == EN_SMT_CURTAIN){
					holder.smartToggle.setVisibility(View.VISIBLE);
				}
				
				// Each of the three types sends one command code for on and another for off.
				// crtlReqId keeps only the latest id, so if two rows are toggled quickly, only the
				// second reply is reported.
				holder.smartToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
					
					@Override
					public void onToggle(boolean on) {
						if(on){
							if(bean.getType() == EN_SMT_JCAK){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x3c, bean.getId());
							}
							else if(bean.getType() == EN_SMT_JCAK_HVAC){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x6e, bean.getId());
							}
							else if(bean.getType() == EN_SMT_CURTAIN){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x32, bean.getId());
							}
						}else{
							if(bean.getType() == EN_SMT_JCAK){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x3d, bean.getId());
							}
							else if(bean.getType() == EN_SMT_JCAK_HVAC){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x6f, bean.getId());
							}
							else if(bean.getType() == EN_SMT_CURTAIN){
								crtlReqId = mViewer.ctrlSmtDevice(Long.parseLong(mCid), bean.getType(), 0x33, bean.getId());
							}
						}
						
						mLoading_view.setVisibility(View.VISIBLE);
					}
				});
			}
			return convertView;
		}
	}

	public class ListContent {
		TextView smartName;
		TextView smartId;
		ToggleButton smartToggle;
	}

	@Override
	public void onCtrlResponses(long requestID, boolean status) {
		
		Log.d("ZXH", "################# requestID ="+requestID);
		Log.d("ZXH", "################# status ="+status);
		// Only the reply to the latest control request hides the loading view and shows a result
		// toast.
		if(requestID == crtlReqId){
			mLoading_view.setVisibility(View.GONE);
			if(status){
				Toast.makeText(this, R.string.smart_setting_sucess, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.warnning_setting_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onAddResponses(long requestId,
			AddSmtDeviceType addSmtDeviceType) {
		// Unlike the other callbacks, this hides the loading view before the id check, so any add
		// reply clears it.
		mLoading_view.setVisibility(View.GONE);
		if(requestId == addReqID){
			int value = addSmtDeviceType.intValue();
			// On success the list is requested again so the new device appears, while the loading
			// view stays hidden.
			if (AddSmtDeviceType.valueOfInt(value) == AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_OK) {
				Log.i("DJC", "添加成功++++++++++++++");
				Toast.makeText(SmartDeviceActivity.this,
						R.string.smart_add_sucess, Toast.LENGTH_SHORT).show();
				// 请求设备列表
				getListReqId = mViewer.getSmtDeviceList(Long.parseLong(mCid));
			} else {
				Toast.makeText(SmartDeviceActivity.this,
						R.string.smart_add_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRemoveResponses(long requestID, boolean status) {
		// The reply id is checked against both the single-delete id and the delete-all id. On
		// success the loading view stays up and the list is requested again; on failure it is
		// hidden.
		if(deleteReqID == requestID){
			if(status){
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				//刷新智能设备列表
				getListReqId = mViewer.getSmtDeviceList(Long.parseLong(mCid));
				
			}else{
				mLoading_view.setVisibility(View.GONE);
				Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
		if(deleteAllReqID == requestID){
			if(status){
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				// 请求设备列表
				getListReqId = mViewer.getSmtDeviceList(Long.parseLong(mCid));
			}else{
				mLoading_view.setVisibility(View.GONE);
				Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSmtHomeStatus(long requestId, boolean status) {

	}

	@Override
	public void onSmtDeviceList(long requestID, boolean status,
			SmtDeviceInfo[] info, int count) {
		Log.d("ZXH", "######### requestID = "+requestID);
		if(requestID == getListReqId)
			mLoading_view.setVisibility(View.GONE);
		// A successful, non-empty response to the latest list request replaces the list; a
		// successful empty one clears it.
		if (status && count > 0 && requestID == getListReqId) {
			// Types 0x14 and 0x21 are skipped only after count has been checked, so a reply
			// holding only those types still empties the list here and shows no toast.
			smartInfo.clear();
			for (SmtDeviceInfo bean : info) {
				//此处过滤掉不需要的设备类型
				if(bean.getType() != 0x14 && bean.getType() != 0x21){
				getSmartId(bean.getId());
				smartInfo.add(bean);
				}
			}
			// The adapter is refreshed through handler message 0, which runs on the thread that
			// created the handler, the activity's main thread.
			handler.sendEmptyMessage(0);
		} else if (requestID == getListReqId) {
			// A failed reply keeps the current list but still shows the no-device toast; a
			// successful empty reply clears the list first.
			if (status) {
				smartInfo.clear();
				handler.sendEmptyMessage(0);
			}
			Toast.makeText(this, R.string.no_smart_device, Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	private String toHexString(byte b) {
		// Bytes are signed, so negative values are moved into 0-255, -1 becoming 255 and printing
		// as "ff"; values below 16 get a leading zero, so 5 gives "05".
		int token = b;
		if (token < 0) {
			token = token + 256;
		}
		String str;
		if (token < 16) {
			String hexString = Integer.toHexString(token);
			str = "0" + hexString;
		} else {
			str = Integer.toHexString(token);
		}
		return str;
	}

	private String getSmartId(byte[] id) {
		// Exactly the first eight bytes are read, so a shorter array throws and any extra bytes
		// aren't shown; the result is 16 lowercase hex characters.
		String mId = toHexString(id[0]) + toHexString(id[1])
				+ toHexString(id[2]) + toHexString(id[3]) + toHexString(id[4])
				+ toHexString(id[5]) + toHexString(id[6]) + toHexString(id[7]);

		return mId;
	}

	private void setSmartId(TextView view, byte[] id) {

		String mId = getSmartId(id);
		view.setText(mId);
	}

	private void setSmartName(TextView view, int type) {
		// A type with no branch here, such as 20 or 33, leaves the text unchanged, and on a
		// recycled row that is the previous device's name.
		if (type == EN_SMT_REMOTR_CTRLER) {// 10
			view.setText(R.string.smart10);
		} else if (type == EN_SMT_DOOR_SWITCH) {// 11
			view.setText(R.string.smart11);
		} else if (type == EN_SMT_SMOKE_TRANSDUCER) {// 12
			view.setText(R.string.smart12);
		} else if (type == EN_SMT_GAS_SENSOR) {// 13
			view.setText(R.string.smart13);
		} else if (type == EN_SMT_LIGHT_SWITCH) {// 14
			view.setText(R.string.smart14);
		} else if (type == EN_SMT_CURTAIN) {// 15
			view.setText(R.string.smart15);
		} else if (type == EN_SMT_JCAK) {// 16
			view.setText(R.string.smart16);
		} else if (type == EN_SMT_PIR) {// 17
			view.setText(R.string.smart17);
		} else if (type == EN_SMT_WAT) {// 18
			view.setText(R.string.smart18);
		} else if (type == EN_SMT_ERG) {// 19
			view.setText(R.string.smart19);
		} else if (type == EN_SMT_JCAK_HVAC) {// 21
			view.setText(R.string.smart21);
		} else if (type == EN_SMT_MULTI_SWITCH) {// 22
			view.setText(R.string.smart22);
		} else if (type == EN_SMT_SHUTTER_MOTOR) {// 23
			view.setText(R.string.smart23);
		} else if (type == EN_SMT_GLASSBROKEN_SENSOR){//30
			view.setText(R.string.smart30);
		} else if (type == EN_SMT_BATTERY_VALVE){//34
			view.setText(R.string.smart34);
		}else if (type == EN_SMT_AIRFLOW_SENSOR){//35
			view.setText(R.string.smart35);
		}else if (type == EN_SMT_MULTICTR) {// 42
			view.setText(R.string.smart42);
		}
	}

}
