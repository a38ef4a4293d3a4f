/*
 * Shows the switch devices of one aquarium as list rows, where each row is an address string
 * resolved through the shared SystemConstant.deviceBeanHashMap. The list starts empty, and
 * refreshData swaps in the aquarium's switch-device list and asks the list view to redraw. getView
 * reuses rows through ViewHolder, hides the rl_modify panel, then fills the icon and name from the
 * resolved DeviceBean. That bean is stored as the tag of rlBg, so the listener given to
 * setItemOnClickListener can read the clicked device back from the view it receives.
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
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class BindSwitchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Device addresses, one per row, used as keys into SystemConstant.deviceBeanHashMap; after
     * refreshData this is whatever list getSwitchDevices returned.
     */
    private ArrayList<String> items;

    private AquariumBean aquariumBean;


    public BindSwitchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    private View.OnClickListener mItemOnClickListener;

    /**
     * Attached in getView only to rows whose address resolves, so rows already drawn get it only
     * after the next redraw.
     */
    public void setItemOnClickListener(final View.OnClickListener onClickListener) {
        mItemOnClickListener = onClickListener;
    }


    private void analysize() {

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across refreshData calls.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // Child views are looked up once per inflated row and cached in the holder kept as the
        // view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_device_list, null);
            holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.ivDeivceInfo = (ImageView) convertView.findViewById(R.id.iv_deivce_info);

            holder.rl_modify = (RelativeLayout) convertView.findViewById(R.id.rl_modify);
            holder.iv_delete_device = (ImageView) convertView.findViewById(R.id.iv_delete_device);
            holder.iv_modify_device = (ImageView) convertView.findViewById(R.id.iv_modify_device);
            holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The modify panel from the shared row layout is always hidden in this list.
        holder.rl_modify.setVisibility(View.GONE);


        // When the address has no entry in the map, the row's name, icon, tag and listener are
        // cleared so a recycled view does not keep what it showed before.
        DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(items.get(i));

        if (deviceBean != null) {
            holder.tvDeviceName.setText(deviceBean.getName());
        }

        // Address not found among the known devices
        if (deviceBean == null) {
            holder.tvDeviceName.setText("");
            holder.ivDeviceIcon.setImageDrawable(null);
            holder.rlBg.setTag(null);
            holder.rlBg.setOnClickListener(null);
            return convertView;
        }

        // The icon follows functype, and functype 23 is further split by userTag: "Feed Switch"
        // gives feed_icon, "Water Switch" gives water_switch_icon, and any other tag or a null tag
        // gives switch_icon. A functype other than 100, 11, 23 or 101 falls back to ictest.
        if (deviceBean.getFunctype() == 100) {
            holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
        } else if (deviceBean.getFunctype() == 11) {
            holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
        } else if (deviceBean.getFunctype() == 23) {
            if (deviceBean.getUserTag() != null) {
                if (deviceBean.getUserTag().equals("Light Switch")) {
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                } else if (deviceBean.getUserTag().equals("Feed Switch")) {
                    holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
                } else if (deviceBean.getUserTag().equals("Water Switch")) {
                    holder.ivDeviceIcon.setImageResource(R.drawable.water_switch_icon);
                } else if (deviceBean.getUserTag().equals("O2 Switch")) {
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                } else {
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                }
            } else {
                holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);

            }

        } else if (deviceBean.getFunctype() == 101) {
            holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
        } else {
            holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
        }

        // The click handler gets the DeviceBean from the clicked view's tag instead of from the
        // position.
        holder.rlBg.setTag(deviceBean);
        if (mItemOnClickListener != null) {
            holder.rlBg.setOnClickListener(mItemOnClickListener);
        }

        holder.tvDeviceName.setText(deviceBean.getName());

        return convertView;
    }

    /**
     * _aquariumBean must be non-null, since it is dereferenced at once; notifyDataSetChanged then
     * makes the list view call getCount and getView against the new items.
     */
    public void refreshData(final AquariumBean _aquariumBean) {
        aquariumBean = _aquariumBean;
        items = _aquariumBean.getSwitchDevices();
        notifyDataSetChanged();
    }


    /**
     * Holds the child views found once per inflated listview_device_list row.
     */
    static class ViewHolder {
        RelativeLayout rl_modify;
        ImageView ivDeviceIcon;
        TextView tvDeviceName;
        ImageView ivDeivceInfo;
        ImageView iv_delete_device;
        ImageView iv_modify_device;

        RelativeLayout rlBg;

    }
}
