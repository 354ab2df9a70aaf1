/*
 * Lists the time zones from CommUtil.getTimeZoneList and returns the tapped one to the caller.
 * Each row shows the zone name and its GMT text. Tapping a row puts the name, time text, id and
 * raw offset into the result intent under timezone_* keys, sets RESULT_OK and closes;
 * IpCameraTimeSetting reads these extras in onActivityResult.
 */
package com.torralia.viewer.setting.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.viewer.R;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.video.BaseActivity;

import java.util.List;

/**
 * The choice of time zone
 */
public class TimeZoneList extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Loaded in initView before the adapter is set. The adapter and the click handler both index
	 * into it by row position.
	 */
	private List<TimeZoneBean> timeZonelist;
	ListView zoneListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timezonelist);// 布局
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.time_zone_select_label, R.string.back_nav_item,
				R.string.save_btn, 2);

		initView();
	}

	private void initView() {
		timeZonelist = CommUtil.getTimeZoneList(this);
		zoneListview = (ListView) findViewById(R.id.zoneListview);
		zoneListview.setOnItemClickListener(this);
		ListViewAdapter serverListAdapter = new ListViewAdapter(this);
		zoneListview.setAdapter(serverListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The row position indexes timeZonelist directly, since the adapter shows rows in list
		// order.
		intent.putExtra("timezone_name", timeZonelist.get(position).getName());
		intent.putExtra("timezone_time", timeZonelist.get(position).getTime());
		intent.putExtra("timezone_id", timeZonelist.get(position).getId());
		// The raw offset is in milliseconds; the caller divides it by 1000 to get seconds.
		intent.putExtra("timezone_offset", timeZonelist.get(position).getRawoffset());
		setResult(RESULT_OK, intent);
		finish();

	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return timeZonelist.size();
		}

		/**
		 * Returns the row index rather than the bean; onItemClick reads the list itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListContent holder;
			// Inflates only when no recycled view is given, and caches the two TextViews in a
			// ListContent tag so that reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.timezone_item, null);

				holder = new ListContent();
				holder.timezone_name = (TextView) convertView
						.findViewById(R.id.timezone_name);
				holder.timezone_gmt = (TextView) convertView
						.findViewById(R.id.timezone_gmt);
				convertView.setTag(holder);
			} else {
				holder = (ListContent) convertView.getTag();
			}

			if (timeZonelist.size() > 0) {
				holder.timezone_name.setText(timeZonelist.get(position)
						.getName());
				holder.timezone_gmt.setText(timeZonelist.get(position).getTime());
			}

			return convertView;
		}
	}

	public class ListContent {
		TextView timezone_name;
		TextView timezone_gmt;

	}

	/**
	 * Left empty: this screen sets no camera id.
	 */
	@Override
	protected void setCid(String cid) {

	}

}
