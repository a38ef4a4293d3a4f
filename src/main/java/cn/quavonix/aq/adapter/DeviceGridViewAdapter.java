/*
 * Fills a grid with one cell per aquarium device or camera, using address strings as the items.
 * The adapter's address list holds device addresses first and camera addresses after them, so
 * devices always take the first grid positions. getView looks each address up in the shared device
 * map first and then in the shared camera map, and fills a reused cell from whichever bean it
 * finds. Camera beans get a status callback that writes the new status into the shared bean and
 * redraws the grid. Click listeners are kept by setters and attached while cells are drawn, and
 * each clickable view is tagged with its bean so one shared listener can tell which item was
 * tapped.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.camera.protocol.Camera;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class DeviceGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Context mContext;

    private final int mIconSize;

    /**
     * Grid positions map one-to-one onto this list: devices first, then cameras.
     */
    private ArrayList<String> devices = new ArrayList<String>();
    private View.OnClickListener onControlClickListener;

    private View.OnClickListener onIconClickListener;

    private View.OnClickListener onNameClickListener;

    /**
     * Only onCameraStatus reacts. It writes the status into the shared bean, where getView later
     * reads it through getStatus, then redraws every cell. The frame-rate, resolution and
     * connected callbacks do nothing.
     */
    private Camera.OnStreamInfoUpdate onStreamInfoUpdate = new Camera.OnStreamInfoUpdate() {
        @Override
        public void onFrameRateUpdate(String frameRate) {

        }

        @Override
        public void onFrameResolutionUpdate(String resolution) {

        }

        @Override
        public void onCameraConnected() {

        }

        @Override
        public void onCameraStatus(String did, int status) {
            CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(did);
            cameraBean.setStatus(status);
            notifyDataSetChanged();
        }
    };

    /**
     * Every camera id in the aquarium must already be a key in SystemConstant.cameraBeanHashMap,
     * because each bean is fetched and started with this adapter's status callback. That callback
     * is how camera status changes reach this grid.
     */
    public DeviceGridViewAdapter(Context context, AquariumBean aquariumBean) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        Resources resources = mContext.getResources();
        mIconSize = resources.getDimensionPixelSize(R.dimen.drawer_icon_size);
        devices.addAll(aquariumBean.getDeivices());
        devices.addAll(aquariumBean.getCameras());
        ArrayList<String> address = aquariumBean.getCameras();
        for (String cameraid : address) {
            CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(cameraid);
            cameraBean.initCameraDevice(mContext, onStreamInfoUpdate);
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * The id is the position itself, so ids shift whenever refreshData changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only once and its ViewHolder is stored as the view's tag, so later
        // reuses skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_device, null);
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
            holder.switchBottom = (LinearLayout) convertView.findViewById(R.id.switch_bottom);
            holder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            holder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.leftButton = (TextView) convertView.findViewById(R.id.left_button);
            holder.rightButton = (TextView) convertView.findViewById(R.id.right_button);
            holder.detechBottom = (LinearLayout) convertView.findViewById(R.id.detech_bottom);
            holder.middleButton = (TextView) convertView.findViewById(R.id.middle_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The device map is checked first, so an address found in both maps shows as a device. An
        // address found in neither keeps the text and icon left by the view's last use and only
        // gets the name and icon listeners.
        String address = devices.get(position);
        if (SystemConstant.deviceBeanHashMap.containsKey(address)) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
            int functype = deviceBean.getFunctype();

            // Deep alarm wins over alarm, and alarm wins over the normal channel icon chosen from
            // functype.
            if (deviceBean.isDeepAlarm()) {
                holder.deviceIcon.setImageResource(R.drawable.deep_alarm_icon);
            } else if (deviceBean.isAlarm()) {
                holder.deviceIcon.setImageResource(R.drawable.alarm_icon);
            } else {
                int resId = AQApplication.getChannelDrawableRes(mContext, functype);
                holder.deviceIcon.setImageResource(resId);
            }

            holder.deviceIcon.setTag(deviceBean);

            // Functype 23 uses the two-button row (left and right). Every other device type uses
            // the single middle button row.
            if (functype == 23) {
                holder.switchBottom.setVisibility(View.VISIBLE);
                holder.detechBottom.setVisibility(View.GONE);
            } else {
                holder.switchBottom.setVisibility(View.GONE);
                holder.detechBottom.setVisibility(View.VISIBLE);
            }
            if (functype == 101) {
                // The cast drops any fraction, so 1.7 shows as low. Values other than 0, 1 and 2
                // set no text, so the status keeps the text from the view's last use.
                switch ((int) deviceBean.getSensorvalue()) {
                    case 0:
                        holder.deviceStatus.setText(R.string.water_lever_value_normal);
                        break;
                    case 1:
                        holder.deviceStatus.setText(R.string.water_lever_value_low);
                        break;
                    case 2:
                        holder.deviceStatus.setText(R.string.water_lever_value_high);
                        break;
                }
                holder.middleButton.setText(R.string.water_lever_alarm);
            } else if (functype == 23) {
                holder.leftButton.setText(R.string.switch_open);
                holder.rightButton.setText(R.string.switch_off);
                // Only exactly 255 shows open and only exactly 0 shows off. Any other value, such
                // as 128, shows unknown.
                if (deviceBean.getSensorvalue() == 255) {
                    holder.deviceStatus.setText(R.string.status_open);
                } else if (deviceBean.getSensorvalue() == 0) {
                    holder.deviceStatus.setText(R.string.status_off);
                } else {
                    holder.deviceStatus.setText(R.string.status_unknown);
                }
            } else if (functype == 11) {
                double value = deviceBean.getSensorvalue();
                int sensorunity = deviceBean.getSensorunit();
                // A reading of exactly 0 counts as no reading and shows unknown. Any other value
                // is formatted by caculateValue using the bean's unit.
                if (deviceBean.getSensorvalue() != 0) {
                    holder.deviceStatus.setText(DeviceConstant.caculateValue(sensorunity, value));
                } else {
                    holder.deviceStatus.setText(R.string.value_unknown);
                }
                StringBuilder sb = new StringBuilder();
                if (DeviceConstant.alarmConditionBeanHashMap != null) {
                    AlarmConditionBean alarmConditionBean =
                            DeviceConstant.alarmConditionBeanHashMap.get(deviceBean.getAddress());
                    // For example, a stored upper limit of 255 is shown as 25.5.
                    if (alarmConditionBean != null) {
                        // alarm limits are stored in tenths of a degree
                        sb.append(String.format(
                                mContext.getString(R.string.temperature_value_condition),
                                alarmConditionBean.getAboveValue() / 10.0,
                                alarmConditionBean.getBelowValue() / 10.0));
                    }
                }
                // When no alarm condition is stored for this address, the button shows the generic
                // alarm-condition label.
                holder.middleButton.setText(sb.length() == 0 ? mContext
                        .getString(R.string.alarm_condition) : sb.toString());

            } else if (functype == 100) {
                double value = deviceBean.getSensorvalue();
                int sensorunity = deviceBean.getSensorunit();
                if (deviceBean.getSensorvalue() != 0) {
                    holder.deviceStatus.setText(DeviceConstant.caculateValue(sensorunity, value));
                } else {
                    holder.deviceStatus.setText(R.string.value_unknown);
                }
                StringBuilder sb = new StringBuilder();
                if (DeviceConstant.alarmConditionBeanHashMap != null) {
                    AlarmConditionBean alarmConditionBean =
                            DeviceConstant.alarmConditionBeanHashMap.get(deviceBean.getAddress());
                    if (alarmConditionBean != null) {
                        // Unlike the temperature branch, these limits are shown as stored, with no
                        // scaling. For example, 30 and 80 show as "30~80".
                        sb.append(alarmConditionBean.getAboveValue() + "~"
                                + alarmConditionBean.getBelowValue());
                    }
                }
                holder.middleButton.setText(sb.length() == 0 ? mContext
                        .getString(R.string.alarm_condition) : sb.toString());
            } else if (functype == 47) {
                double value = deviceBean.getSensorvalue();
                int sensorunity = deviceBean.getSensorunit();
                // The feeder shows off only for exactly 0. Any other value shows the feeding
                // status.
                if (deviceBean.getSensorvalue() == 0) {
                    holder.deviceStatus.setText(R.string.status_off);
                } else {
                    holder.deviceStatus.setText(R.string.status_feed);
                }
                holder.middleButton.setText(R.string.feed);
            }

            // Tagging each clickable view with its bean lets the shared listeners read the tapped
            // device back through View.getTag.
            holder.deviceName.setTag(deviceBean);
            holder.rlLeft.setTag(deviceBean);
            holder.rlRight.setTag(deviceBean);
            holder.detechBottom.setTag(deviceBean);
            holder.deviceName.setText(deviceBean.getName());
            holder.rlLeft.setOnClickListener(onControlClickListener);
            holder.rlRight.setOnClickListener(onControlClickListener);
            holder.detechBottom.setOnClickListener(onControlClickListener);
            // This undoes the disabled state that a camera cell without an open view may have left
            // on this reused view.
            holder.rightButton.setEnabled(true);
            holder.rlRight.setEnabled(true);
        } else if (SystemConstant.cameraBeanHashMap.containsKey(address)) {
            CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(address);
            holder.deviceIcon.setImageResource(R.drawable.camera_icon);
            holder.switchBottom.setVisibility(View.VISIBLE);
            holder.detechBottom.setVisibility(View.GONE);
            holder.deviceName.setText(cameraBean.getTitle());
            holder.leftButton.setText(R.string.camera_check);
            holder.rightButton.setText(R.string.set);
            // The camera bean is handed its status TextView through its own setTag.
            cameraBean.setTag(holder.deviceStatus);
            // camera connection status codes
            switch (cameraBean.getStatus()) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                    holder.deviceStatus.setText(R.string.camera_status_offline);
                    break;
                case 2:
                    holder.deviceStatus.setText(R.string.camera_status);
                    break;
                case 5:
                    holder.deviceStatus.setText(R.string.camera_status_wrong_password);
                    break;
                case 9:
                    holder.deviceStatus.setText(R.string.reboot);
                    break;
                default:
                    break;
            }

            // The icon and name are tagged with the CameraBean here, so listeners must check the
            // tag's type before using it.
            holder.rlLeft.setTag(cameraBean);
            holder.rlRight.setTag(cameraBean);
            holder.deviceName.setTag(cameraBean);
            holder.deviceIcon.setTag(cameraBean);

            holder.rlLeft.setOnClickListener(onControlClickListener);
            holder.rlRight.setOnClickListener(onControlClickListener);
            // While the camera view is shown, the left button reads close and settings is enabled.
            // Otherwise the left button reads check and settings is disabled.
            if (cameraBean.isShown()) {
                holder.leftButton.setText(R.string.close);
                holder.rightButton.setEnabled(true);
                holder.rlRight.setEnabled(true);
            } else {
                holder.leftButton.setText(R.string.camera_check);
                holder.rlRight.setEnabled(false);
                holder.rightButton.setEnabled(false);
            }

        }
        // Both of these listeners are attached on every path, including addresses found in neither
        // map. The setters must therefore run before the grid draws, because each cell gets
        // whatever listener the field holds at that moment.
        holder.deviceName.setOnClickListener(onNameClickListener);
        holder.deviceIcon.setOnClickListener(onIconClickListener);
        return convertView;
    }

    static class ViewHolder {
        ImageView deviceIcon;

        TextView deviceName;

        TextView deviceStatus;

        LinearLayout switchBottom;

        RelativeLayout rlLeft;

        RelativeLayout rlRight;

        TextView leftButton;

        TextView rightButton;

        LinearLayout detechBottom;

        TextView middleButton;
    }

    /**
     * This override only delegates to BaseAdapter. The camera status callback calls it to redraw
     * every visible cell.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setOnIconClickListener(View.OnClickListener onIconClickListener) {
        this.onIconClickListener = onIconClickListener;
    }

    public void setOnNameClickListener(View.OnClickListener onNameClickListener) {
        this.onNameClickListener = onNameClickListener;
    }

    /**
     * This rebuilds the list in the same devices-then-cameras order and redraws. It does not call
     * initCameraDevice, so only cameras started in the constructor get this adapter's status
     * callback.
     */
    public void refreshData(AquariumBean aquariumBean) {
        devices.clear();
        devices.addAll(aquariumBean.getDeivices());
        devices.addAll(aquariumBean.getCameras());
        notifyDataSetChanged();
    }

    /**
     * The control listener is shared by the left, right and middle button areas. It tells them
     * apart by the clicked view and reads the bean from the view's tag.
     */
    public void setOnControlClickListener(View.OnClickListener onControlClickListener) {
        this.onControlClickListener = onControlClickListener;
    }

}
