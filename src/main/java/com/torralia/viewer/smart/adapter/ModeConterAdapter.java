/*
 * Binds each scene sensor entry to a row showing its config name, a type label and icon, and
 * whether its mode is on, and lets a tap change that state. getView reads the entry and the config
 * at the same position from two parallel lists. It also installs a click listener that chooses
 * between two dialogs and an immediate toggle. Changes go to the in-memory entries and to the
 * Scene fetched from Viewer in the constructor, keyed by mCid parsed as a long. Several fields are
 * overwritten on every bind, so they describe only the most recently bound row.
 */
package com.torralia.viewer.smart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.R;
import com.torralia.viewer.smart.SmartModeSetActivity;
import com.torralia.viewer.smart.constants.SmartUtils;

import java.util.List;

public class ModeConterAdapter extends BaseAdapter {
    private final Scene mScene;
    private Context context;
    private List<SensorInfoOfScene> list;
    private String mCid;
    /**
     * Shared by all rows; getView and the click handler each reset it from the entry's isOpen
     * before reading it.
     */
    private boolean isModeOpen = false;
    private RelativeLayout ll_switch_container;
    private ImageView iv_light_switch;
    private TextView tv_switch_state;
    private AlertDialog fullDialog;
    private ImageView iv_close;
    private RelativeLayout rl_container;
    private WindowManager windowManager;
    private int type;
    /**
     * Parallel to list: entry i is the config for list entry i. It may be null, but it must exist
     * for every position getView binds.
     */
    private List<SensorConfig> sensorConfigCachesList;
    /**
     * isJoin and sceneId are set on each bind, so they hold the values of the last row bound.
     */
    private boolean isJoin;
    private byte[] sceneId;


    /**
     * Fetches the Scene once from the Viewer singleton, and every later write goes through that
     * instance. The lists are kept by reference, so edits made to them appear after
     * notifyDataSetChanged.
     */
    public ModeConterAdapter(Context context, WindowManager windowManager, String mCid, List<SensorInfoOfScene> list, List<SensorConfig> sensorConfigCachesList) {
        this.context = context;
        this.list = list;
        this.mCid = mCid;
        this.windowManager = windowManager;
        this.sensorConfigCachesList = sensorConfigCachesList;
        mScene = Viewer.getViewer().getScene();
    }

    @Override
    public int getCount() {
        // The row count follows list alone, so sensorConfigCachesList needs at least this many
        // entries or get(position) throws IndexOutOfBoundsException.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MyHolder finalHolder;
        // Children are looked up once per inflated view and cached in its tag; recycled views
        // reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.smart_center_item, null);
            finalHolder = new MyHolder();
            finalHolder.rl_center_item = view.findViewById(R.id.rl_center_item);
            finalHolder.tv_open_or_close = view.findViewById(R.id.tv_open_or_close);
            finalHolder.tv_type_name = view.findViewById(R.id.tv_type_name);
            finalHolder.tv_type = view.findViewById(R.id.tv_type);
            finalHolder.rl_circle_container = view.findViewById(R.id.rl_circle_container);
            finalHolder.iv_type = view.findViewById(R.id.iv_type);
            finalHolder.iv_isjoin = view.findViewById(R.id.iv_isjoin);
            finalHolder.rl_container = view.findViewById(R.id.rl_container);
            view.setTag(finalHolder);
        } else {
            finalHolder = (MyHolder) view.getTag();
        }
        SensorInfoOfScene sensorInfoOfScene = list.get(position);
        type = sensorInfoOfScene.getType();
        sceneId = sensorInfoOfScene.getId();
        SensorConfig sensorConfig = sensorConfigCachesList.get(position);
        // A null config clears the name view for this bind.
        if (sensorConfig == null) {
            finalHolder.tv_type_name.setText("");
        } else {
            String sensorName = sensorConfig.getName();
            isJoin = sensorConfig.isJoin();
            finalHolder.tv_type_name.setText(sensorName);
            if (type == 5) {
                finalHolder.iv_isjoin.setVisibility(View.GONE);
            } else if (sensorConfig.isJoin()) {
                finalHolder.iv_isjoin.setVisibility(View.GONE);
            } else {
                finalHolder.iv_isjoin.setVisibility(View.GONE);
            }
        }
        // The on or off state comes from the scene entry, not the config, and SmartUtils uses it
        // with type to pick the label and icon.
        isModeOpen = sensorInfoOfScene.isOpen();
        SmartUtils.setSmartName(finalHolder.tv_type, finalHolder.iv_type, type, isModeOpen);

        // Open rows get the open background and smart_outhome text colour; closed rows get the
        // close background and white text.
        if (isModeOpen) {
            finalHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_open));
            finalHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_open);
            finalHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_outhome));
        } else {
            finalHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_close);
            finalHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_close));
            finalHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.white));
        }


        // The listener is replaced on every bind, so position refers to the row this view now
        // shows. The handler rereads the entry and config at tap time instead of reusing the
        // values bound above.
        finalHolder.rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorInfoOfScene sensorInfoOfScene = list.get(position);
                SensorConfig sensorConfig = sensorConfigCachesList.get(position);
                // A row without a config ignores taps.
                if (sensorConfig == null) {
                    return;
                }
                isModeOpen = sensorInfoOfScene.isOpen();
                int type = sensorInfoOfScene.getType();
                if (SmartUtils.getSmartType(type).equals("in") || SmartUtils.getSmartType(type).equals("out")) {    //入场模式或则者出场模式开关不能停用
                    // A joined entry only leads to showInTipDialog, and an unjoined one shows a
                    // toast; neither path changes the model.
                    if (sensorConfig.isJoin()) {
                        showInTipDialog();
                    } else {
                        Toast.makeText(context, "ERROR  报警器的join不应该为false", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For other types, a joined entry needs confirmation through showOutTipDialog,
                    // which also clears the join, while an unjoined entry flips at once.
                    if (sensorConfig.isJoin()) {
                        showOutTipDialog(sensorInfoOfScene, sensorConfig, finalHolder);
                    } else {
                        // Updates this row's views in place without rebinding, then flips the
                        // entry and sends it to the Scene. For example, an open entry turns closed
                        // and setSensorInfoOfScene receives false.
                        if (isModeOpen) {
                            finalHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_close);
                            finalHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_close));
                            finalHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_gray));
                        } else {
                            finalHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_open);
                            finalHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_open));
                            finalHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_outhome));
                        }
                        isModeOpen = !isModeOpen;
                        sensorInfoOfScene.setOpen(isModeOpen);
                        // mCid must parse as a long; otherwise parseLong throws
                        // NumberFormatException after the local entry has already been flipped.
                        mScene.setSensorInfoOfScene(Long.parseLong(mCid), 0, sensorInfoOfScene.getType(), sensorInfoOfScene.getId(), isModeOpen);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Confirms removing a joined entry from its mode. The view named tv_cancle carries the confirm
     * text and makes the change; tv_confirm carries the cancel text and only dismisses.
     */
    private void showOutTipDialog(final SensorInfoOfScene sensorInfoOfScene, final SensorConfig sensorConfig, final MyHolder myHolder) {
        //显示Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.smart_body_alarm_dialog, null);
        final TextView tv_cancle = dialogView.findViewById(R.id.tv_cancle);
        final TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView dialog_tv_title = dialogView.findViewById(R.id.dialog_tv_title);
        TextView dialog_tv_msg = dialogView.findViewById(R.id.dialog_tv_msg);
        LinearLayout ll_tv_container = dialogView.findViewById(R.id.ll_tv_container);

        // The layout is shared with showInTipDialog; showing the message and hiding
        // ll_tv_container selects the plain text form.
        dialog_tv_msg.setVisibility(View.VISIBLE);
        ll_tv_container.setVisibility(View.GONE);
        dialog_tv_title.setText(context.getResources().getString(R.string.before_search_instruction_title));
        dialog_tv_msg.setText(context.getResources().getString(R.string.mode_remove_tip));
        tv_cancle.setText(context.getResources().getString(R.string.confirm_btn));
        tv_confirm.setText(context.getResources().getString(R.string.cancel));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        //获取当前Activity所在的窗体
        Display d = windowManager.getDefaultDisplay();
        // The width is 80 percent of the default display width, truncated, so a 1080 px display
        // gives 864 px. The height wraps the content, and the sizing is applied after show().
        int dialogWidth = (int) (d.getWidth() * 0.8);
        Window dialogWindow1 = dialog.getWindow();
        dialogWindow1.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean open = sensorInfoOfScene.isOpen();

                // These direct view updates last only until notifyDataSetChanged below rebinds the
                // row from the flipped entry through getView.
                if (open) {

                    myHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_open);

                    myHolder.rl_circle_container.setBackgroundResource(R.drawable.shape_smart_circle_white);
                    myHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_close));
                    myHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_gray));

                } else {
                    myHolder.rl_container.setBackgroundResource(R.drawable.shape_body_alarm_close);
                    myHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_open));
                    myHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_outhome));
                    myHolder.rl_circle_container.setBackgroundResource(R.drawable.shape_smart_circle_white_50);
                }
                // The config is the same object held in sensorConfigCachesList, so after the join
                // is cleared, the next tap on this row skips the dialog and toggles at once.
                sensorInfoOfScene.setOpen(!open);
                sensorConfig.setJoin(false);
                //修改场景设备
                mScene.setSensorConfig(Long.parseLong(mCid), sensorConfig.getType(), sensorConfig.getId(), sensorConfig);
                //修改模式
                mScene.setSensorInfoOfScene(Long.parseLong(mCid), 0, sensorInfoOfScene.getType(), sensorInfoOfScene.getId(), !open);
                // Rebinding rereads both lists, so the row then shows the new state.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shown for joined in and out entries. Its tv_cancle button, labelled with the edit string,
     * closes the dialog and opens SmartModeSetActivity with mCid under the "cid" extra, and the
     * model stays unchanged.
     */
    private void showInTipDialog() {
        //显示Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.smart_body_alarm_dialog, null);
        final TextView tv_cancle = dialogView.findViewById(R.id.tv_cancle);
        final TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView dialog_tv_title = dialogView.findViewById(R.id.dialog_tv_title);
        TextView dialog_tv_msg = dialogView.findViewById(R.id.dialog_tv_msg);
        LinearLayout ll_tv_container = dialogView.findViewById(R.id.ll_tv_container);
        dialog_tv_msg.setVisibility(View.VISIBLE);
        ll_tv_container.setVisibility(View.GONE);
        dialog_tv_title.setText(context.getResources().getString(R.string.before_search_instruction_title));
        dialog_tv_msg.setText(context.getResources().getString(R.string.mode_edit_tip));
        tv_cancle.setText(context.getResources().getString(R.string.mode_edit));
        tv_confirm.setText(context.getResources().getString(R.string.cancel));

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        //获取当前Activity所在的窗体
        Display d = windowManager.getDefaultDisplay();
        // Sized the same way as in showOutTipDialog: 80 percent of the display width, with the
        // height wrapping the content.
        int dialogWidth = (int) (d.getWidth() * 0.8);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, SmartModeSetActivity.class);
                intent.putExtra("cid", mCid);
                context.startActivity(intent);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Holds a row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    public class MyHolder {
        private RelativeLayout rl_center_item;
        private RelativeLayout rl_circle_container;
        private TextView tv_open_or_close;
        private TextView tv_type_name;
        private TextView tv_type;
        private ImageView iv_isjoin;
        private ImageView iv_type;
        private RelativeLayout rl_container;
    }
}
