/*
 * A list adapter for the sensors that are already in the scene modes. Each row shows the sensor's
 * type and name plus three mode cells. Tapping a cell flips the open flag of that sensor's entry
 * in the matching mode, in place. Tapping the row asks for confirmation and then moves the bean
 * into the unadded list. Removal uses the unadded list, its adapter and the label passed in
 * through upDate, so upDate has to be called before any row can be removed; rows are addressed
 * only by their position in the shared list.
 */
package com.torralia.viewer.smart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.R;
import com.torralia.viewer.smart.constants.SensorInfoBeanAll;
import com.torralia.viewer.smart.constants.SensorInfoBeanNew;
import com.torralia.viewer.smart.constants.SmartUtils;

import java.util.List;

public class ModeAddAdapter extends BaseAdapter {
	/**
	 * View holder kept in each row's tag, so a recycled row skips the findViewById calls.
	 */
	public class MyHolder {
		private ImageView iv_type;
		private TextView tv_type;
		private TextView tv_device_name;
		private LinearLayout ll_add_item;
		private LinearLayout ll_mode_athome;
		private LinearLayout ll_mode_outhome;
		private LinearLayout ll_mode_night;
		private ImageView iv_mode_add_status;
		private ImageView iv_mode_athome;
		private ImageView iv_mode_outhome;
		private ImageView iv_mode_night;
	}

	private Context context;
	private List<SensorInfoBeanAll> datas;
	private Scene mScene;
	private String mCid;
	private WindowManager windowManager;
	/**
	 * These three are set by upDate and stay null until it runs.
	 */
	private List<SensorInfoBeanAll> unaddDates;
	private ModeUnAddAdapter unAddAdapter;
	private TextView tv_no_add_mode;

	/**
	 * Scratch values for the row being bound. The click handlers do not use them; they read the
	 * bean again from datas at click time, because every later getView call overwrites these
	 * fields.
	 */
	private SensorInfoOfScene sensorAtHome;
	private SensorInfoOfScene sensorOutHome;
	private SensorInfoOfScene sensorNight;

	private boolean atHomeisOpen;
	private boolean outHomeisOpen;
	
	private boolean nightisOpen;
	private int type;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so removals here change the same
	 * list the activity built.
	 */
	public ModeAddAdapter(Context context, String cid, Scene scene, WindowManager windowManager,
			List<SensorInfoBeanAll> addAll) {
		this.context = context;
		this.mCid = cid;
		this.datas = addAll;
		this.mScene = scene;
		this.windowManager = windowManager;
	}

	/**
	 * Links this adapter to the unadded side; removal appends to unAddAll and refreshes
	 * unAddAdapter and tv_no_add_mode.
	 */
	public void upDate(ModeUnAddAdapter unAddAdapter, List<SensorInfoBeanAll> unAddAll, TextView tv_no_add_mode) {
		this.unAddAdapter = unAddAdapter;
		this.unaddDates = unAddAll;
		this.tv_no_add_mode = tv_no_add_mode;

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * No item object or stable id is exposed; every handler works by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A new row is inflated, and its views cached, only when no recycled row is offered;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.smart_mode_set_item, null);
			holder = new MyHolder();
			holder.ll_add_item = (LinearLayout) convertView.findViewById(R.id.ll_add_item);
			holder.iv_mode_athome = (ImageView) convertView.findViewById(R.id.iv_mode_athome);
			holder.iv_mode_outhome = (ImageView) convertView.findViewById(R.id.iv_mode_outhome);
			holder.iv_mode_night = (ImageView) convertView.findViewById(R.id.iv_mode_night);
			holder.iv_mode_add_status = (ImageView) convertView.findViewById(R.id.iv_mode_add_status);
			holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.ll_mode_athome = (LinearLayout) convertView.findViewById(R.id.ll_mode_athome);
			holder.ll_mode_outhome = (LinearLayout) convertView.findViewById(R.id.ll_mode_outhome);
			holder.ll_mode_night = (LinearLayout) convertView.findViewById(R.id.ll_mode_night);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		SensorInfoBeanAll beanAll = datas.get(position);
		final SensorConfig config = beanAll.getSensorConfigCache();
		SensorInfoBeanNew beanNew = beanAll.getSensorInfoBeanNew();
		// A sensor with no matching scene entry has no SensorInfoBeanNew, and all three cells then
		// show the unselected image.
		if(beanNew!=null){
			sensorAtHome = beanNew.getSensorAtHome();
			sensorOutHome = beanNew.getSensorOutHome();
			sensorNight = beanNew.getSensorNight();
		} else {
			sensorAtHome = null;
			sensorOutHome = null;
			sensorNight = null;
		}
		// Without a config, the name and type text are cleared so a recycled row does not keep the
		// previous sensor's text.
		if(config!=null){
			type = config.getType();
			SmartUtils.setSmartName(holder.tv_type, holder.iv_type, type, false);
			holder.tv_device_name.setText(config.getName());
		} else {
			holder.tv_device_name.setText("");
			holder.tv_type.setText("");
		}
		
		// Each cell shows the select image only when the sensor's entry exists and is open.
		if (sensorAtHome != null) {
			atHomeisOpen = sensorAtHome.isOpen();
			if (atHomeisOpen) {
				holder.iv_mode_athome.setImageResource(R.drawable.smart_mode_select);
			} else {
				holder.iv_mode_athome.setImageResource(R.drawable.smart_mode_unselect);
			}
		} else {
			holder.iv_mode_athome.setImageResource(R.drawable.smart_mode_unselect);
		}

		if (sensorOutHome != null) {
			outHomeisOpen = sensorOutHome.isOpen();
			if (outHomeisOpen) {
				holder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_select);
			} else {
				holder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_unselect);
			}
		} else {
			holder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_unselect);
		}

		if (sensorNight != null) {
			nightisOpen = sensorNight.isOpen();
			if (nightisOpen) {
				holder.iv_mode_night.setImageResource(R.drawable.smart_mode_select);
			} else {
				holder.iv_mode_night.setImageResource(R.drawable.smart_mode_unselect);
			}
		} else {
			holder.iv_mode_night.setImageResource(R.drawable.smart_mode_unselect);
		}
		
		// Every row in this list carries the delete badge, because tapping the row removes the
		// sensor from the modes.
		holder.iv_mode_add_status.setImageResource(R.drawable.smart_mode_delete);
		// Listeners are set again on every bind, so the position they capture always matches the
		// row's current data after recycling.
		final MyHolder finalHolder = holder;
		holder.ll_add_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTipDialog(position);
			}


		});
		// Reads the bean again at click time, shows the image for the new state, then writes the
		// flipped flag to the SensorInfoOfScene the bean holds. For example, an open entry shows
		// the unselect image and becomes closed. A sensor without a scene entry ignores the tap.
		holder.ll_mode_athome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SensorInfoBeanAll clickBean = datas.get(position);
				
				if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
					SensorInfoOfScene sensorAtHome = clickBean.getSensorInfoBeanNew().getSensorAtHome();
					if (sensorAtHome != null) {
						boolean atHomeOpen=sensorAtHome.isOpen();
						if (atHomeOpen) {
							finalHolder.iv_mode_athome.setImageResource(R.drawable.smart_mode_unselect);
						} else{
							finalHolder.iv_mode_athome.setImageResource(R.drawable.smart_mode_select);
						}
						// The flipped flag lands in the mode copies the activity holds and reaches
						// the Scene only when the activity saves.
						atHomeOpen = atHomeOpen == false ? true : false;
						sensorAtHome.setOpen(atHomeOpen);
					}
				}
			}
		});


		// Same flip as the at-home cell, applied to the out-of-home entry.
		holder.ll_mode_outhome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SensorInfoBeanAll clickBean = datas.get(position);
				if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
					SensorInfoOfScene sensorOutHome = clickBean.getSensorInfoBeanNew().getSensorOutHome();
					if (sensorOutHome != null) {
						boolean outHomeOpen=sensorOutHome.isOpen();
						if (outHomeOpen) {
							finalHolder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_unselect);
						} else{
							finalHolder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_select);
						}
						outHomeOpen = outHomeOpen == false ? true : false;
						sensorOutHome.setOpen(outHomeOpen);
					}
				}
			}
		});


		// Same flip as the at-home cell, applied to the night entry.
		holder.ll_mode_night.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SensorInfoBeanAll clickBean = datas.get(position);
				if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
					SensorInfoOfScene sensorNight = clickBean.getSensorInfoBeanNew().getSensorNight();
					if (sensorNight != null) {
						boolean nightOpen=sensorNight.isOpen();
						if (nightOpen) {
							finalHolder.iv_mode_night.setImageResource(R.drawable.smart_mode_unselect);
						} else{
							finalHolder.iv_mode_night.setImageResource(R.drawable.smart_mode_select);
						}
						nightOpen = nightOpen == false ? true : false;
						sensorNight.setOpen(nightOpen);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds the removal confirmation from a custom layout, hides the extra text container, and
	 * sets the dialog width to 80 percent of the display width after showing it; a 1080 px wide
	 * display gives 864 px.
	 */
	protected void showTipDialog(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.smart_body_alarm_dialog, null);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView dialog_tv_msg = (TextView) view.findViewById(R.id.dialog_tv_msg);
		LinearLayout ll_tv_container = (LinearLayout) view.findViewById(R.id.ll_tv_container);
		TextView dialog_tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
		dialog_tv_title.setText(context.getResources().getString(R.string.before_search_instruction_title));
		// The labels are crossed: tv_cancle shows the confirm text and performs the removal, while
		// tv_confirm shows the cancel text and only dismisses.
		tv_cancle.setText(context.getResources().getString(R.string.confirm_btn));
		tv_confirm.setText(context.getResources().getString(R.string.cancel));
		dialog_tv_msg.setText(context.getResources().getString(R.string.remove_mode));
		dialog_tv_msg.setVisibility(View.VISIBLE);
		ll_tv_container.setVisibility(View.GONE);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Display d = windowManager.getDefaultDisplay();
		dialog.getWindow().setLayout((int) (d.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the config's join flag, appends the bean to the unadded list, then
				// removes it here by the captured position. Both adapters are then refreshed, so
				// the rows rebind with their current positions.
				SensorInfoBeanAll clickBean = datas.get(position);
				SensorConfig ClickConfig = clickBean.getSensorConfigCache();
				ClickConfig.setJoin(false);
				unaddDates.add(clickBean);
				unAddAdapter.notifyDataSetChanged();
				datas.remove(position);
				ModeAddAdapter.this.notifyDataSetChanged();
				// After the append, the unadded list holds at least this bean, so the label is
				// shown.
				if (unaddDates.size() > 0) {
					tv_no_add_mode.setVisibility(View.VISIBLE);
				} else {
					tv_no_add_mode.setVisibility(View.GONE);
				}
				
			}
		});
	}

}
