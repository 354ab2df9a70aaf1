/*
 * Lists the sensors not yet added to the alarm mode, one row each, and moves a sensor to the added
 * list once the user confirms. getView binds each SensorInfoBeanAll from datas. The name and type
 * come from its SensorConfig, and three selected or unselected icons come from the at-home,
 * out-home and night SensorInfoOfScene flags, which the row's clicks toggle in place. Tapping the
 * add area opens showTipDialog. On confirm, the bean is marked joined, appended to the list and
 * adapter given through upDate, and removed from datas, so upDate must run before any confirm.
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

/**
 * 手机安防模式界面之未加入布防（报警）
 */
public class ModeUnAddAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so rows removed here are removed from the caller's list too.
     */
    private List<SensorInfoBeanAll> datas;
    private String mCid;
    private SensorConfig config;
    private Scene mScene;
    private WindowManager windowManager;
    /**
     * Scratch fields rewritten from the row being bound on each getView call; between binds they
     * hold whichever row was bound last.
     */
    private SensorInfoOfScene sensorAtHome;
    private SensorInfoOfScene sensorOutHome;
    private SensorInfoOfScene sensorNight;
    private boolean atHomeisOpen;
    private boolean outHomeisOpen;
    private boolean nightisOpen;
    /**
     * Set by upDate and used only on the confirm path of showTipDialog.
     */
    private ModeAddAdapter addAdapter;
    private List<SensorInfoBeanAll> addDatas;
    private TextView tv_no_add_mode;

    /**
     * The WindowManager is used only to size the dialog in showTipDialog.
     */
    public ModeUnAddAdapter(Context context, String mCid, Scene mScene, WindowManager windowManager, List<SensorInfoBeanAll> datas) {
        this.context = context;
        this.mCid = mCid;
        this.datas = datas;
        this.mScene = mScene;
        this.windowManager = windowManager;
    }

    /**
     * Links this adapter to the added-list side; the confirm handler in showTipDialog dereferences
     * all three values, so this must be called first.
     */
    public void upDate(ModeAddAdapter addAdapter, List<SensorInfoBeanAll> addDatas, TextView tv_no_add_mode) {
        this.addAdapter = addAdapter;
        this.addDatas = addDatas;
        this.tv_no_add_mode = tv_no_add_mode;
    }

    @Override
    public int getCount() {
        // The count follows datas directly, so removing an element and calling
        // notifyDataSetChanged shrinks the list by one.
        return datas.size();
    }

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
        // View-holder reuse: a new row is inflated and its views looked up once, and later binds
        // take them from the tag. Because rows are recycled, the branches below set the text and
        // every mode icon, so a reused row does not keep a previous sensor's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.smart_mode_set_item, null);
            holder = new MyHolder();
            holder.ll_add_item = convertView.findViewById(R.id.ll_add_item);
            holder.iv_mode_athome = convertView.findViewById(R.id.iv_mode_athome);
            holder.iv_mode_outhome = convertView.findViewById(R.id.iv_mode_outhome);
            holder.iv_mode_night = convertView.findViewById(R.id.iv_mode_night);
            holder.iv_mode_add_status = convertView.findViewById(R.id.iv_mode_add_status);
            holder.tv_device_name = convertView.findViewById(R.id.tv_device_name);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.iv_type = convertView.findViewById(R.id.iv_type);
            holder.ll_mode_athome = convertView.findViewById(R.id.ll_mode_athome);
            holder.ll_mode_outhome = convertView.findViewById(R.id.ll_mode_outhome);
            holder.ll_mode_night = convertView.findViewById(R.id.ll_mode_night);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        //传感器所有信息封装类
        SensorInfoBeanAll beanAll = datas.get(position);
        config = beanAll.getSensorConfigCache();
        //新的传感器信息封装类
        SensorInfoBeanNew beanNew = beanAll.getSensorInfoBeanNew();
        // A bean without scene data shows all three modes as unselected.
        if (beanNew != null) {
            sensorAtHome = beanNew.getSensorAtHome();
            sensorOutHome = beanNew.getSensorOutHome();
            sensorNight = beanNew.getSensorNight();
        } else {
            sensorAtHome = null;
            sensorOutHome = null;
            sensorNight = null;
        }
        if (config != null) {
            int type = config.getType();
            SmartUtils.setSmartName(holder.tv_type, holder.iv_type, type, false);
            String name = config.getName();
            holder.tv_device_name.setText(name);

        } else {
            // Clearing the text stops a recycled row from showing the previous sensor's name and
            // type.
            holder.tv_device_name.setText("");
            holder.tv_type.setText("");
        }
        // An open flag gives smart_mode_select, and a closed or missing one gives
        // smart_mode_unselect. For example, at-home open and night null give a selected first icon
        // and an unselected night icon.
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
        // Every row in this list shows the add icon.
        holder.iv_mode_add_status.setImageResource(R.drawable.smart_mode_add);
        //把对象放入堆栈，内部类不用声明
        final MyHolder finalHolder = holder;
        // The captured position stays valid because a removal calls notifyDataSetChanged, which
        // rebinds the rows with their new positions.
        holder.ll_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(position);
            }
        });
        // This toggles the at-home flag. The icon is set from the value read before setOpen, so
        // the icon and the flag end up in agreement. Two clicks restore the first state. Like
        // getView, this path skips a row whose getSensorInfoBeanNew() is null.
        holder.ll_mode_athome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is reread from datas at click time; the shared sensor fields may by now
                // belong to another row.
                SensorInfoBeanAll clickBean = datas.get(position);
                if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
                    SensorInfoOfScene sensorAtHome = clickBean.getSensorInfoBeanNew().getSensorAtHome();
                    if (sensorAtHome != null) {
                        boolean atHomeOpen = sensorAtHome.isOpen();
                        if (atHomeOpen) {
                            finalHolder.iv_mode_athome.setImageResource(R.drawable.smart_mode_unselect);
                        } else {
                            finalHolder.iv_mode_athome.setImageResource(R.drawable.smart_mode_select);
                        }
                        clickBean.getSensorInfoBeanNew().getSensorAtHome().setOpen(!atHomeOpen);
                    }
                }
            }
        });
        // Same toggle as the at-home handler, applied to the row's out-home flag.
        holder.ll_mode_outhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorInfoBeanAll clickBean = datas.get(position);
                if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
                    SensorInfoOfScene sensorOutHome = clickBean.getSensorInfoBeanNew().getSensorOutHome();
                    if (sensorOutHome != null) {
                        boolean outHomeOpen = sensorOutHome.isOpen();
                        if (outHomeOpen) {
                            finalHolder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_unselect);
                        } else {
                            finalHolder.iv_mode_outhome.setImageResource(R.drawable.smart_mode_select);
                        }
                        clickBean.getSensorInfoBeanNew().getSensorOutHome().setOpen(!outHomeOpen);
                    }
                }
            }
        });
        // Same toggle, applied to the row's night flag.
        holder.ll_mode_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorInfoBeanAll clickBean = datas.get(position);
                if (clickBean != null && clickBean.getSensorInfoBeanNew() != null) {
                    SensorInfoOfScene sensorNight = clickBean.getSensorInfoBeanNew().getSensorNight();
                    if (sensorNight != null) {
                        boolean nightOpen = sensorNight.isOpen();
                        if (nightOpen) {
                            finalHolder.iv_mode_night.setImageResource(R.drawable.smart_mode_unselect);
                        } else {
                            finalHolder.iv_mode_night.setImageResource(R.drawable.smart_mode_select);
                        }
                        clickBean.getSensorInfoBeanNew().getSensorNight().setOpen(!nightOpen);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views so getView looks them up only when it inflates a new row.
     */
    public class MyHolder {
        private LinearLayout ll_add_item, ll_mode_athome, ll_mode_outhome, ll_mode_night;
        private ImageView iv_type, iv_mode_add_status, iv_mode_athome, iv_mode_outhome, iv_mode_night;
        private TextView tv_device_name, tv_type;

    }

    /**
     * Asks whether to add the sensor at position to the mode; confirming moves it from this list
     * to the added list.
     */
    protected void showTipDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.smart_body_alarm_dialog, null);
        final TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        final TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        final TextView dialog_tv_msg = view.findViewById(R.id.dialog_tv_msg);
        LinearLayout ll_tv_container = view.findViewById(R.id.ll_tv_container);
        TextView dialog_tv_title = view.findViewById(R.id.dialog_tv_title);
        //对话框标题
        dialog_tv_title.setText(context.getResources().getString(R.string.before_search_instruction_title));
        //tv_cancle用作确定按钮
        tv_cancle.setText(context.getResources().getString(R.string.confirm_btn));
        //tv_confirm用作取消按钮
        tv_confirm.setText(context.getResources().getString(R.string.cancel));
        dialog_tv_msg.setText(context.getResources().getString(R.string.add_mode_ornot));
        dialog_tv_msg.setVisibility(View.VISIBLE);
        // Only the message is shown; the field container of the dialog layout is hidden.
        ll_tv_container.setVisibility(View.GONE);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The width is 80% of the display width and the height wraps the content: a
        // 1080-pixel-wide display gives 864.
        Display display = windowManager.getDefaultDisplay();
        //调整dialog背景大小
        dialog.getWindow().setLayout((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        // tv_confirm carries the Cancel label, so it only closes the dialog.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // tv_cancle carries the Confirm label and performs the move.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The bean is read before the removal. It is added to the other list first and
                // then removed here.
                SensorInfoBeanAll clickBean = datas.get(position);
                //把元素加入到setting界面
                clickBean.getSensorConfigCache().setJoin(true);
                addDatas.add(clickBean);
                addAdapter.notifyDataSetChanged();
                // remove(int) drops by index and shifts later rows up; notifyDataSetChanged
                // rebinds them so their listeners capture the new positions.
                datas.remove(position);
                notifyDataSetChanged();
                // tv_no_add_mode is hidden once this list is empty and shown while rows remain.
                if (datas.size() == 0) {
                    tv_no_add_mode.setVisibility(View.GONE);
                } else {
                    tv_no_add_mode.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
