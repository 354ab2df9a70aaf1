/*
 * Shows the same row layout as ModeConterAdapter but read-only: each row gets its config name, a
 * type label and icon from SmartUtils, and an open or closed text, with no click handling and no
 * background changes. Entries come from list, and names come from sensorConfigCachesList at the
 * same index. The Scene is fetched in the constructor, but nothing in this class writes to it.
 */
package com.torralia.viewer.smart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.torralia.viewer.R;
import com.torralia.viewer.smart.constants.SmartUtils;

import java.util.List;

public class ModeConterNoAdapter extends BaseAdapter {
    private final Scene mScene;
    private Context context;
    private List<SensorInfoOfScene> list;
    private String mCid;
    /**
     * Shared by all rows and reset from each entry before getView reads it.
     */
    private boolean isOpen = false;
    private RelativeLayout ll_switch_container;
    private ImageView iv_light_switch;
    private TextView tv_switch_state;
    private AlertDialog fullDialog;
    private ImageView iv_close;
    private List<SensorConfig> sensorConfigCachesList;

    public ModeConterNoAdapter(Context context, String mCid, List<SensorInfoOfScene> list, List<SensorConfig> sensorConfigCachesList) {
        this.context = context;
        this.list = list;
        this.mCid = mCid;
        this.sensorConfigCachesList = sensorConfigCachesList;
        mScene = Viewer.getViewer().getScene();
    }

    @Override
    public int getCount() {
        // sensorConfigCachesList must have an entry for every index below this count.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder myHolder;
        // Children are found once per inflated view and kept in its tag, so recycled views skip
        // the lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.smart_center_item, null);
            myHolder = new MyHolder();
            myHolder.rl_center_item = view.findViewById(R.id.rl_center_item);
            myHolder.tv_open_or_close = view.findViewById(R.id.tv_open_or_close);
            myHolder.rl_circle_container = view.findViewById(R.id.rl_circle_container);
            myHolder.tv_type_name = view.findViewById(R.id.tv_type_name);
            myHolder.iv_type = view.findViewById(R.id.iv_type);
            myHolder.tv_type = view.findViewById(R.id.tv_type);
            myHolder.rl_container = view.findViewById(R.id.rl_container);
            view.setTag(myHolder);
        } else {
            myHolder = (MyHolder) view.getTag();
        }


        SensorInfoOfScene sensorInfoOfScene = list.get(i);
        // For a null entry the config lookup is skipped, and the name view keeps whatever a
        // recycled view showed before.
        if (sensorInfoOfScene != null) {
            SensorConfig sensorConfig = sensorConfigCachesList.get(i);
            // A null config clears the name, so the recycled view does not keep its old text.
            if (sensorConfig != null) {
                String sensorName = sensorConfig.getName();
                myHolder.tv_type_name.setText(sensorName);
            } else {
                myHolder.tv_type_name.setText("");
            }
        }

        // Returns early for a null entry, so a recycled view also keeps the previous row's type
        // label and state text.
        if (sensorInfoOfScene == null) {
            return view;
        }
        int type = sensorInfoOfScene.getType();
        isOpen = sensorInfoOfScene.isOpen();
        SmartUtils.setSmartName(myHolder.tv_type,myHolder.iv_type,type,isOpen);

        // Unlike the interactive adapter, open rows use smart_open_color and closed rows use
        // video_play_time, and the background is left as the layout sets it.
        if (isOpen) {
            myHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_open));
            myHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.smart_open_color));
        } else {
            myHolder.tv_open_or_close.setText(context.getResources().getString(R.string.smart_close));
            myHolder.tv_open_or_close.setTextColor(context.getResources().getColor(R.color.video_play_time));
        }
        return view;
    }

    /**
     * Caches a row's child views; unlike the holder in ModeConterAdapter it has no join indicator.
     */
    public class MyHolder {
        private RelativeLayout rl_center_item;
        private RelativeLayout rl_circle_container;
        private TextView tv_open_or_close;
        private TextView tv_type_name;
        private ImageView iv_type;
        private TextView tv_type;
        private RelativeLayout rl_container;
    }
}
