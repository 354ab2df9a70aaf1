/*
 * Shows a list of countries with their dialing zone codes and returns the tapped entry to the
 * calling activity. Two string array resources are read as parallel arrays: position i in the
 * country names pairs with position i in the zone codes. Tapping a row puts the code and name into
 * the result as zone_code and zone_name, sets RESULT_OK and finishes. The arrays must be loaded
 * before the adapter is attached, since the list reads them through it.
 */
package com.torralia.viewer.register;

import android.content.Intent;
import android.content.res.Resources;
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
import com.torralia.viewer.video.BaseActivity;

public class ZoneCodeActivity extends BaseActivity {
	/**
	 * Parallel to countryArr by index. The list length comes from countryArr, so this needs at
	 * least as many entries or getView and clicks go out of range.
	 */
	private String[] zoneArr;
	private String[] countryArr;
	private ListView lv;
	private ZoneCodeAdapter adapter;
	private Intent data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_code_layout);
		//标题栏
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.client_register_country_zone_title,
				R.string.back_nav_item, 0, 2);
		// getData must run before initView, because attaching the adapter lets the list query
		// counts from countryArr.
		getData();
		initView();
		setData();
		setListener();
	}

	private void getData() {
		// One result Intent is created up front and filled on click.
		data = new Intent();
		Resources res = getResources();
		zoneArr = res.getStringArray(R.array.zone_code);
		countryArr = res.getStringArray(R.array.country_name);
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ZoneCodeAdapter();
		lv.setAdapter(adapter);
	}

	private void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String code = zoneArr[position];
				String country = countryArr[position];
				data.putExtra("zone_code", code);
				data.putExtra("zone_name", country);
				// The zone_code extra under RESULT_OK is what ResetPwdMainActivity reads for
				// request 1000.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	private void setData() {
	}
	
	@Override
	protected void setCid(String aid) {
		
	}

	public class ZoneCodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return countryArr.length;
		}

		@Override
		public Object getItem(int position) {
			return countryArr[position];
		}

		@Override
		public long getItemId(int position) {
			// Rows are identified by their position, since the arrays have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ZoneHolder holder;
			// Recycled rows reuse their ZoneHolder tag, so only new rows are inflated and looked
			// up.
			if(convertView == null){
				v = LayoutInflater.from(ZoneCodeActivity.this).inflate(R.layout.item_zone_code, parent, false);
				holder = new ZoneHolder();
				holder.tv_country = (TextView) v.findViewById(R.id.tv_country);
				holder.tv_zone_code = (TextView) v.findViewById(R.id.tv_zone_code);
				v.setTag(holder);
		   }else{
				v = convertView;
				holder = (ZoneHolder) v.getTag();
			}
			holder.tv_country.setText(countryArr[position]);
			holder.tv_zone_code.setText(zoneArr[position]);
			return v;
		}
		
		private class ZoneHolder{
			private TextView tv_country;
			private TextView tv_zone_code;
		}
		
	}

}
