/*
 * Lists the devices of one aquarium as rows with an icon, a display name and action buttons. Its
 * items are device keys copied from an AquariumBean by refreshData. Each bind looks the key up in
 * SystemConstant.deviceBeanHashMap to get the DeviceBean. A modify mode, switched by startModify,
 * toggles each row between an info button and delete/modify controls, and all of these are wired
 * to the one listener given to setOnclickListener.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class HistoryDeviceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> historyItems;
    private View.OnClickListener listener;
    private AquariumBean aquariumBean;
    private boolean isModify;

    /**
     * Starts with an empty list, so no rows appear until refreshData is called.
     */
    public HistoryDeviceListAdapter(Context context) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        historyItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int i) {
        return historyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found and cached only for a newly inflated row; recycled rows reuse the
        // holder kept in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_device_list,null);
            holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.ivDeivceInfo = (ImageView) convertView.findViewById(R.id.iv_deivce_info);
            holder.rl_modify = (RelativeLayout) convertView.findViewById(R.id.rl_modify);
            holder.iv_delete_device = (ImageView) convertView.findViewById(R.id.iv_delete_device);
            holder.iv_modify_device = (ImageView) convertView.findViewById(R.id.iv_modify_device);
            convertView.setTag(holder);
        }else{
          holder = (ViewHolder) convertView.getTag();
        }

        // A key in historyItems may have no bean in the map; such a row gets the fallback icon.
        DeviceBean deviceBean  = SystemConstant.deviceBeanHashMap.get(historyItems.get(position));
        // The icon is chosen from the bean's functype. Five specific codes each have a drawable,
        // and a missing bean or any other code gets the default icon.
        if(deviceBean == null){
            holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
        }else if(deviceBean.getFunctype() == 100){
            holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
        }else if(deviceBean.getFunctype() == 11){
            holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
        }else if(deviceBean.getFunctype() == 23){
            // For functype 23 the user tag refines the icon: only "Feed Switch" and "Water Switch"
            // get their own drawables, and every other tag, as well as a null tag, uses the switch
            // icon.
            if(deviceBean.getUserTag() != null){
                if(deviceBean.getUserTag().equals("Light Switch")){
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                }else if(deviceBean.getUserTag().equals("Feed Switch")){
                    holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
                }else if(deviceBean.getUserTag().equals("Water Switch")){
                    holder.ivDeviceIcon.setImageResource(R.drawable.water_switch_icon);
                }else if(deviceBean.getUserTag().equals("O2 Switch")){
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                }else {
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                }
            }else {
                holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
            }

        }
        else if(deviceBean.getFunctype() == 101){
            holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
        }else if(deviceBean.getFunctype() == 47){
            holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
        }
        else {
            holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
        }

        // The name prefers the user tag, translated through DeviceConstant.nameMap when that map
        // has an entry and shown raw otherwise; without a tag the device name is used. With no
        // bean the name is not set, so the row keeps whatever text its view already held.
        if(deviceBean != null){
            String tag = deviceBean.getUserTag();
            if(tag != null){
                if(DeviceConstant.nameMap.get(tag)==null){
                    holder.tvDeviceName.setText(tag);
                }else {
                    holder.tvDeviceName.setText(DeviceConstant.nameMap.get(tag));
                }
            }else{
                holder.tvDeviceName.setText(deviceBean.getName());
            }
        }

        // In modify mode the edit panel is shown while the modify and info buttons are hidden. The
        // delete and modify buttons both get the listener. Otherwise the panel is hidden and the
        // info button is shown and carries the listener.
        if(isModify){
            holder.rl_modify.setVisibility(View.VISIBLE);
            holder.iv_modify_device.setVisibility(View.GONE);
            holder.ivDeivceInfo.setVisibility(View.GONE);
            holder.iv_delete_device.setOnClickListener(listener);
            holder.iv_modify_device.setOnClickListener(listener);
        }else {
            holder.rl_modify.setVisibility(View.GONE);
            holder.ivDeivceInfo.setVisibility(View.VISIBLE);
            holder.ivDeivceInfo.setOnClickListener(listener);
        }

        return convertView;
    }

    static class ViewHolder{
        ImageView ivDeviceIcon,ivDeivceInfo;
        RelativeLayout rl_modify;
        TextView tvDeviceName;
        ImageView iv_modify_device,iv_delete_device;
    }

    public void setOnclickListener(View.OnClickListener listviewOnClickListener){
        listener = listviewOnClickListener;
    }

    /**
     * Stores the mode and redraws, so every visible row switches its controls at once.
     */
    public void startModify(Boolean IsModify){
        isModify = IsModify;
        notifyDataSetChanged();
    }

    /**
     * Keeps a copy of the aquarium's device key list, so later edits to the bean's own list do not
     * change the rows until refreshData runs again.
     */
    public void refreshData(AquariumBean aquariumBean) {
        this.aquariumBean = aquariumBean;
        historyItems = (ArrayList<String>) aquariumBean.getDeivices().clone();
        notifyDataSetChanged();
    }
}
