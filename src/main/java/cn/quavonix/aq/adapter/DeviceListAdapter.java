/*
 * Lists an aquarium's devices and cameras in one ListView. refreshData joins the device keys and
 * camera keys into one list, and getView decides from each key's text whether to look it up in
 * SystemConstant.deviceBeanHashMap or in cameraBeanHashMap. startModify switches every row between
 * an info icon and edit/delete icons. The clickable views carry the device or camera bean as their
 * tag, for the listeners set through setOnclickListener and setOnLongClickListener.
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
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

/**
 * 设备首页中的设备列表展示
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private AquariumBean aquariumBean;
    /**
     * Device keys come first, followed by camera keys, and the text of each key decides which map
     * it is looked up in.
     */
    private ArrayList<String> addresses;
    private LayoutInflater mInflater;

    private View.OnClickListener listener;
    private View.OnLongClickListener longClickListener;

    //是否处于编辑状态
    private boolean isModify;

    /**
     * The list is empty until refreshData is called, so getCount returns 0 before then.
     */
    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        addresses = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return addresses.size();

    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the name, icon, edit controls and tags for the key at this position, using either the
     * device branch or the camera branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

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

        String str = addresses.get(position);
        // A key containing "zwave" or "web" is treated as a device. Every other key is treated as
        // a camera.
        if (str.contains("zwave") || str.contains("web")) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(str);
            if (deviceBean != null) {
                holder.tvDeviceName.setText(deviceBean.getName());
            }
            // A missing bean or an unlisted functype gets the generic ictest icon. Functypes 100,
            // 11, 23, 101 and 47 each have their own icon.
            if (deviceBean == null) {
                holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
            } else if (deviceBean.getFunctype() == 100) {
                holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
            } else if (deviceBean.getFunctype() == 11) {
                holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
            } else if (deviceBean.getFunctype() == 23) {
                holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
            } else if (deviceBean.getFunctype() == 101) {
                holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
            } else if (deviceBean.getFunctype() == 47) {
                holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
            } else {
                holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
            }
            // The tags are set before the listeners so that a click can read the bean, which may
            // be null when the key has no entry in the map.
            holder.iv_modify_device.setTag(deviceBean);
            holder.iv_delete_device.setTag(deviceBean);
            // In edit mode, the delete and modify icons replace the info icon. Otherwise the info
            // icon is shown and gets the click listener.
            if (isModify) {
                holder.rl_modify.setVisibility(View.VISIBLE);
                holder.ivDeivceInfo.setVisibility(View.GONE);
                holder.iv_delete_device.setOnClickListener(listener);
                holder.iv_modify_device.setOnClickListener(listener);
            } else {
                holder.rl_modify.setVisibility(View.GONE);
                holder.ivDeivceInfo.setVisibility(View.VISIBLE);
                holder.ivDeivceInfo.setOnClickListener(listener);
            }
            holder.rlBg.setTag(deviceBean);

            // The long-click listener is attached only once one has been supplied.
            if (longClickListener != null) {
                holder.rlBg.setOnLongClickListener(longClickListener);
            }
        } else {
            // Camera rows always use the camera icon, and the edit controls carry the CameraBean
            // as their tag.
            CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(str);
            if (cameraBean != null) {
                holder.tvDeviceName.setText(cameraBean.getTitle());
            }
            holder.ivDeviceIcon.setImageResource(R.drawable.camera_icon);
            holder.iv_modify_device.setTag(cameraBean);
            holder.iv_delete_device.setTag(cameraBean);
            if (isModify) {
                holder.rl_modify.setVisibility(View.VISIBLE);
                holder.ivDeivceInfo.setVisibility(View.GONE);
                holder.iv_delete_device.setOnClickListener(listener);
                holder.iv_modify_device.setOnClickListener(listener);
            } else {
                holder.rl_modify.setVisibility(View.GONE);
                holder.ivDeivceInfo.setVisibility(View.VISIBLE);
                holder.ivDeivceInfo.setOnClickListener(listener);
            }
            holder.rlBg.setTag(cameraBean);

            if (longClickListener != null) {
                holder.rlBg.setOnLongClickListener(longClickListener);
            }
        }
        return convertView;
    }

    public void setOnclickListener(View.OnClickListener listviewOnClickListener) {
        this.listener = listviewOnClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Builds a new list from the two key lists, devices first and then cameras. Later changes to
     * the bean's lists therefore do not show until this method is called again.
     */
    public void refreshData(AquariumBean aquariumBean) {
        this.aquariumBean = aquariumBean;
        addresses = new ArrayList<String>();
        addresses.addAll(aquariumBean.getDeivices());
        addresses.addAll(aquariumBean.getCameras());

        notifyDataSetChanged();
    }

    /**
     * The Boolean is unboxed, so a null argument throws. notifyDataSetChanged makes the visible
     * rows rebind and switch their controls.
     */
    public void startModify(Boolean IsModify) {
        this.isModify = IsModify;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so each one is looked up once per inflated row.
     */
    static class ViewHolder {
        TextView tvDeviceName;
        ImageView ivDeviceIcon;
        ImageView ivDeivceInfo;
        RelativeLayout rl_modify;
        RelativeLayout rlBg;
        ImageView iv_delete_device;
        ImageView iv_modify_device;
    }
}
