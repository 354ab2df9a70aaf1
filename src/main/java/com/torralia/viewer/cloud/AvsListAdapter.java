/*
 * Adapts a list of CloudAvsBean records to list rows that show a type icon, a name and the cid.
 * Callers fill it with addData and empty it with clear. The list is created lazily, so before the
 * first addData the adapter reports zero rows. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.torralia.viewer.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.CloudAvsBean;
import com.torralia.viewer.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AvsListAdapter extends BaseAdapter {

	private Context context;
	private List<CloudAvsBean> avsList;
	private LayoutInflater mInflater;

	public AvsListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends rather than replaces, so callers clear first to reload. Nothing here notifies the
	 * list view of the change.
	 */
	public void addData(List<CloudAvsBean> list) {
		if (avsList == null)
			avsList = new ArrayList<CloudAvsBean>();
		avsList.addAll(list);
	}

	public void clear() {
		if (avsList != null)
			avsList.clear();
	}

	/**
	 * Linear search that returns the first bean whose cid equals the argument. It returns null
	 * when none matches or no data was ever added; cid must not be null.
	 */
	public Object getBean(String cid) {
		if (avsList != null) {
			for (int i = 0; i < avsList.size(); i++) {
				if (cid.equals(avsList.get(i).getCid())) {
					return avsList.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return avsList != null ? avsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return avsList != null ? avsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its ViewHolder in the tag, so the findViewById lookups
		// run once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cloud_avs_item_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cloud_avs_icon);
			holder.name = (TextView) convertView.findViewById(R.id.cloud_avs_name);
			holder.cid = (TextView) convertView.findViewById(R.id.cloud_avs_cid);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CloudAvsBean bean = (CloudAvsBean) getItem(position);
		setItemView(bean, holder);
		if (position % 2 == 0) {
		}

		return convertView;
	}

	final class ViewHolder {
		public ImageView icon;
		public TextView name, cid;

	}

	private void setItemView(CloudAvsBean bean, ViewHolder holder) {
		if (bean != null) {
			String avsname = bean.getName();
			// A null or empty name falls back to the default device name string.
			if (TextUtils.isEmpty(avsname))
				avsname = context.getString(R.string.default_new_device_name);
			holder.name.setText(avsname);
			holder.cid.setText("CID: " + bean.getCid());
			int avs_type = bean.getType();
			holder.icon.setImageResource(getTypeIconDrawable(avs_type));
		}
	}

	/**
	 * Android and Android TV share one icon, and IPC Linux and any unrecognised type both get the
	 * IPC icon.
	 */
	public static int getTypeIconDrawable(int type) {
		int id;
		if (type == Constants.SER_TYPE_WINDOWS)
			id = R.drawable.avs_type_windows_right;
		else if (type == Constants.SER_TYPE_IOS)
			id = R.drawable.avs_type_ios_right;
		else if (type == Constants.SER_TYPE_MAC)
			id = R.drawable.avs_type_mac_right;
		else if (type == Constants.SER_TYPE_ANDROID)
			id = R.drawable.avs_type_android_right;
		else if (type == Constants.SER_TYPE_ANDROID_TV)
			id = R.drawable.avs_type_android_right;
		else if (type == Constants.SER_TYPE_IPC_LINUX)
			id = R.drawable.avs_type_ipc_right;
		else
			id = R.drawable.avs_type_ipc_right;
		return id;
	}
}
