/*
 * Lets the user search the local network for streamers and add one of them to the camera list. A
 * button starts a LAN search through the Viewer singleton. While toRev is true,
 * onLanSearchStreamer collects results into mSearchlist, one per CID. Five seconds later doResult
 * drops CIDs that are already stored and shows the rest. Each row's button opens a password dialog
 * that adds the CID, either through CidOperationHandler when logged in or locally through
 * MyViewerHelper. mHandler serves as the timer, the main-thread poster and the receiver of result
 * codes 2000–2005.
 */
package com.torralia.viewer.cameralist.avsfind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.RvsOSType;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.video.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AvsWifiFind extends BaseActivity implements LanSearchCallback{
	private WlanListAdapter mAdapter;
	private LinearLayout mFindView;
	private ListView mList;
	/**
	 * Written by the search callback, read by doResult's background thread and bound to the
	 * adapter by reference; it is nulled in onDestroy.
	 */
	private ArrayList<CameraInfo> mSearchlist = new ArrayList<CameraInfo>();
	
	private ProgressDialog mWaitingDialog;
	private UserInfo mUserInfo;
	CidOperationHandler cidOperationHandler;
	private Button search_cid;
	private Dialog mAddCameraDlg;
	
	/**
	 * Gate for onLanSearchStreamer: it is true only from the search click until doResult runs, so
	 * results that arrive outside that window are ignored.
	 */
	boolean toRev=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call has to come
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 请求自定义title
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.avs_find_wifi);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.root_sidebar_add_cid_by_lansearch_label, R.string.cancel_btn, 0,
				2);

		mFindView = (LinearLayout) findViewById(R.id.find_zone);
		mList = (ListView)findViewById(R.id.athome_find_wlan_list); 
		// The list stays hidden, and the find zone stays visible, until a search produces at least
		// one new device.
		mList.setVisibility(View.GONE);
		ImageView wlan_title_pig = (ImageView)findViewById(R.id.wlan_title_pic);
		wlan_title_pig.setImageResource(R.drawable.wlan_new_addcid);
		search_cid = (Button)findViewById(R.id.search_cid);
		search_cid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog(R.string.searching_label);
				// The progress dialog cannot be dismissed during the five-second collection
				// window, so the user cannot trigger overlapping searches.
				dialog.setCancelable(false);
				toRev = true;
				// Each streamer found is reported back through this activity's
				// onLanSearchStreamer, which is why the activity implements LanSearchCallback.
				Viewer.getViewer().lanSearchStreamer(AvsWifiFind.this);
				// collect LAN search results for five seconds, then show them
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doResult();
					}
				}, 5000);
			}
		});
		mUserInfo = UserInfo.getUserInfo(this);
		// The handler is given mHandler, the same handler whose message codes react to the outcome
		// of an add.
		cidOperationHandler = new CidOperationHandler(mHandler, this,
				"AvsWifiFind");
	}
	
	private void doResult(){
		// toRev is cleared first so that callbacks arriving during the filtering below no longer
		// grow the list.
		toRev = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// drop devices that are already in the camera list
				List<CameraInfo> list = MyViewerHelper.getInstance(AvsWifiFind.this).getAllCameraInfos();
				ArrayList<CameraInfo> tempList = new ArrayList<CameraInfo>();
				for(int i=0;i<list.size();i++){
					for(int j=0;j<mSearchlist.size();j++){
						// Example: stored CIDs {100, 200} and found CIDs {200, 300} put 200 into
						// tempList, so only 300 is shown.
						if(list.get(i).getCid() == mSearchlist.get(j).getCid()){
							tempList.add(mSearchlist.get(j));
						}
					}
				}
				// Matches are removed after both loops finish, so the list is never changed while
				// it is being iterated.
				mSearchlist.removeAll(tempList);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if(mSearchlist.size()>0){
							mFindView.setVisibility(View.GONE);
							mList.setVisibility(View.VISIBLE);
							mAdapter = new WlanListAdapter(AvsWifiFind.this);
							mAdapter.setData(mSearchlist);
							mList.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} else {
							// With nothing new found, an alert is shown and the list stays hidden.
							// Clicking search again starts a fresh collection.
							openDialogMessage(R.string.alert_title,
									R.string.warnning_lansearching_failed);
							mSearchlist.clear();
						}
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onLanSearchStreamer(long streamerCID, String streamerName,
			RvsOSType osType) {
		if(toRev){
			boolean isHas = false;
			if (mSearchlist.size() > 0) {
				for (int i = 0; i < mSearchlist.size(); i++) {
					// Skips a CID that is already collected, so a streamer that answers twice
					// still yields a single row.
					if (mSearchlist.get(i).getCid() == streamerCID) {
						isHas = true;
						break;
					}
				}
			}
			if (isHas == false) {
				CameraInfo tmpSearchBean = new CameraInfo();
				tmpSearchBean.setCid(streamerCID);
				tmpSearchBean.setCameraName(streamerName);
				// The OS type is stored as an int server type, which getView later maps to an
				// icon.
				tmpSearchBean.setServerType(osType.intValue());
				mSearchlist.add(tmpSearchBean);
			}
		}
	}

	/**
	 * Shows the filtered search results. setData keeps a reference to mSearchlist, so the
	 * handler's removals appear after notifyDataSetChanged.
	 */
	public class WlanListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CameraInfo> list;
		String sessionid;
		private LayoutInflater mInflater;

		public WlanListAdapter(Activity activity) {
			context = activity;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<CameraInfo> mSearchlist) {
			list = mSearchlist;
		}

		public void setSessionid(String sessionid) {
			this.sessionid = sessionid;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the CameraInfo. Callers that need the device read
			// list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			MyOnClickListener myListener;

			// On first inflation, the holder is stored as the plain tag and the click listener
			// under the button's id as key. A recycled row reuses both instead of looking up views
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.find_wlan_list_item, null);
				holder = new ViewHolder();
				holder.wlan_search_cell_camera = (ImageView) convertView
						.findViewById(R.id.find_wlan_camera);
				holder.name = (TextView) convertView
						.findViewById(R.id.cloud_avs_name);
				holder.cid = (TextView) convertView
						.findViewById(R.id.cloud_avs_cid);
				holder.btn = (Button) convertView.findViewById(R.id.config_btn);

				convertView.setTag(holder);

				myListener = new MyOnClickListener();
				holder.btn.setOnClickListener(myListener);
				convertView.setTag(holder.btn.getId(), myListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
				myListener = (MyOnClickListener) convertView.getTag(holder.btn
						.getId());
			}

			CameraInfo searchBean = list.get(position);

			String name = searchBean.getCameraName();
			if (CommonUtil.isEmpty(name) == true) {
				name = context.getResources().getString(
						R.string.default_new_device_name);
			}
			holder.name.setText(name);
			holder.cid.setText(context.getResources().getString(
					R.string.connecting_controller_server_cid_label)
					+ searchBean.getCid());
			
			// A value of -1 or a type not listed keeps whatever image the inflated or recycled row
			// already shows.
			int Serv_type = searchBean.getServerType();
			if (-1 != Serv_type) {
				if (Serv_type == Constants.SER_TYPE_WINDOWS) {
					holder.wlan_search_cell_camera.setImageResource(R.drawable.avs_type_windows);
				} else if (Serv_type == Constants.SER_TYPE_IOS) {
					holder.wlan_search_cell_camera.setImageResource(R.drawable.avs_type_ios);
				} else if (Serv_type ==  Constants.SER_TYPE_MAC) {
					holder.wlan_search_cell_camera.setImageResource(R.drawable.avs_type_mac);
				} else if (Serv_type ==  Constants.SER_TYPE_ANDROID) {
					holder.wlan_search_cell_camera.setImageResource(R.drawable.avs_type_android);
				} else if (Serv_type ==  Constants.SER_TYPE_IPC_LINUX) {
					holder.wlan_search_cell_camera.setImageResource(R.drawable.avs_type_ipc);
				}
			}

			// Rebinding the position is required because a recycled row's listener still points at
			// the row it showed before.
			myListener.setPosition(position);
			return convertView;
		}

		class MyOnClickListener implements View.OnClickListener {

			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.config_btn) {
					// The CID is passed as text, and the device is passed along so it can be
					// removed from the list once the add result comes back.
					showAddCameraDlg(
							String.valueOf(list.get(position).getCid()),
							list.get(position));
				}
			}
		}

		final class ViewHolder {
			public ImageView wlan_search_cell_camera;
			public TextView name;
			public TextView cid;
			public Button btn;
		}
	}

	private CameraInfo mInfo = null;
	/**
	 * Created during construction on the main thread, so its messages and posted runnables run on
	 * the UI thread. Code 2000 removes the pending device and leaves the screen. Codes 2001–2005
	 * dismiss the wait dialog and show a matching toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2000: {
				if (null != mInfo) {
					mSearchlist.remove(mInfo);
				}
				mAdapter.notifyDataSetChanged();
				// If the removal empties the list, the find zone is restored before the activity
				// finishes.
				if (mSearchlist.size() == 0) {
					mFindView.setVisibility(View.VISIBLE);
					mList.setVisibility(View.GONE);
				}

				if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				backToMainActivity();
				finish();
			}
				break;
			case 2001:
			case 2002: {
				if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Toast.makeText(AvsWifiFind.this,
						R.string.warnning_request_failed, Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case 2003: {
				if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				showToast(R.string.warnning_cid_already_exist);
			}
				break;
			case 2004: {// 被其他账号添加过;
				if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Toast.makeText(
						AvsWifiFind.this,
						R.string.warnning_add_failed_by_otheraccount_binded,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 2005: {
				if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Toast.makeText(AvsWifiFind.this,
						R.string.client_add_invalid_cid_tips,
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
			// mInfo is reset after every message, including codes with no case, so only the next
			// add can set it again.
			mInfo = null;
		}
	};

	/**
	 * Any open add dialog is dismissed first, so at most one exists at a time.
	 */
	public void showAddCameraDlg(String cid, final CameraInfo info) {
		if (null != mAddCameraDlg && mAddCameraDlg.isShowing()) {
			mAddCameraDlg.dismiss();
			mAddCameraDlg = null;
		}

		View view = LayoutInflater.from(AvsWifiFind.this).inflate(
				R.layout.add_camera_wifi_dialog, null);
		final EditText text = (EditText) view.findViewById(R.id.username);
		final EditText password = (EditText) view.findViewById(R.id.password);

		mAddCameraDlg = new AlertDialog.Builder(AvsWifiFind.this)
				.setView(view)
				.setTitle(R.string.add_camera_dlg_title)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The user name is fixed, so the password is the only input read
								// from the dialog.
								String name = "admin";
								String pwd = password.getText().toString();
								if (null == cid || null == pwd || null == name) {
									Toast.makeText(AvsWifiFind.this,
											R.string.empty_info,
											Toast.LENGTH_LONG).show();
									return;
								}
								// Rejects an empty password. The CID comes from a number and is
								// normally non-empty.
								if ("".equals(cid) || "".equals(pwd)) {
									Toast.makeText(AvsWifiFind.this,
											R.string.empty_info,
											Toast.LENGTH_LONG).show();
									return;
								}

								long cidLong;
								try {
									// Parsing only guards the local path, which needs a long.
									// Since cid is built with String.valueOf on a long, it
									// normally parses.
									cidLong = Long.parseLong(cid);
								} catch (NumberFormatException e) {
									Toast.makeText(AvsWifiFind.this,
											R.string.invalid_cid,
											Toast.LENGTH_LONG).show();
									return;
								}
								// When logged in, the add goes through the handler behind a wait
								// dialog. Otherwise the streamer is stored locally and the CID
								// list is refreshed.
								if (mUserInfo.isLogin == true) {
									showWaitDialog();
									cidOperationHandler.addCid(cid, name,
											pwd);
								} else {
									MyViewerHelper
											.getInstance(AvsWifiFind.this)
											.addOrUpdateStreamer(cidLong,
													name, pwd);
									MyViewerHelper.getInstance(
											AvsWifiFind.this)
											.updateCidList();
								}
								// Recorded so that case 2000 can remove this entry from the search
								// list. It is set on both paths.
								mInfo = info;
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
		mAddCameraDlg.show();
	}

	@Override
	protected void setCid(String cid) {
	}

	private void showWaitDialog() {
		// The wait dialog is created once and reused on later adds. It can be cancelled by the
		// user while a request is pending.
		if (null == mWaitingDialog) {
			mWaitingDialog = new ProgressDialog(this);
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
		}
		mWaitingDialog.show();
	}

	@Override
	protected void onDestroy() {

		if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		if (null != mAddCameraDlg && mAddCameraDlg.isShowing()) {
			mAddCameraDlg.dismiss();
		}
		// Stops late search callbacks from writing into the list that is cleared and nulled below.
		toRev = false;
		// Removes the pending five-second doResult runnable and any queued result messages, so
		// none of them runs after the list is nulled.
		mHandler.removeCallbacksAndMessages(null);
		mSearchlist.clear();
		mSearchlist = null;
		if (null != cidOperationHandler) {
			cidOperationHandler.removeCallBack();
		}
		super.onDestroy();
	}
}
