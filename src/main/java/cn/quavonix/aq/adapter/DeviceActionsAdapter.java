/*
 * Shows a list of action entries, each a string that is either a device address or a scene id, as
 * rows with an icon and a label. The type given to the constructor picks the mode. In SCHEDULE
 * mode every entry is resolved. In any other mode the last entry is drawn as a fixed waiting row
 * with the device_action_wait text. Resolution tries SystemConstant.deviceBeanHashMap first, then
 * SceneBean.queryScene, and clears the row when neither finds a match. Device labels come from
 * DeviceConstant.nameMap keyed by the device's userTag when one is set.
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
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class DeviceActionsAdapter extends BaseAdapter {

    /**
     * Mode codes compared with the constructor's type; getView tests only SCHEDULE, so RULE,
     * SCENE, UNKNOWN and any other value take the same non-schedule branch.
     */
    private final int RULE = 2;
    private final int SCENE = 3;
    private final int UNKNOWN = -1;
    private final int SCHEDULE = 1;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Held by reference as passed in, so a caller that changes its list and then calls
     * notifyDataSetChanged sees the change in the rows.
     */
    private ArrayList<String> actions;

    private int type = UNKNOWN;

    /**
     * A null actions list is replaced by an empty one, giving zero rows; type may be any int.
     */
    public DeviceActionsAdapter(Context context, ArrayList<String> actions,
                                int type) {
        super();
        this.type = type;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.actions = actions;
        if (actions == null)
            this.actions = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return this.actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.listview_device_list, null);
            holder.tvDeviceName = (TextView) convertView
                    .findViewById(R.id.tv_device_name);
            holder.ivDeviceIcon = (ImageView) convertView
                    .findViewById(R.id.iv_device_icon);
            holder.rl_modify=(RelativeLayout) convertView.findViewById(R.id.rl_modify);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The modify panel from the shared row layout is always hidden here.
        holder.rl_modify.setVisibility(View.GONE);
        // An entry is looked up first as a device address. If no device matches, it is looked up
        // as a scene id. If neither matches, the row is cleared.
        String address = actions.get(position);

        // Schedule mode: each entry, including the last, is resolved as a device or a scene.
        if (type == SCHEDULE) {

            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap
                    .get(address);
            if (deviceBean != null) {
                // The icon follows functype; 47 gives feed_icon, and every functype 23 gets
                // switch_icon whatever its userTag. Values that are not listed fall back to
                // ictest.
                if(deviceBean.getFunctype()==100){
                    holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
                }else   if(deviceBean.getFunctype()==11){
                    holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
                }else  if(deviceBean.getFunctype()==23){
                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
                }else   if(deviceBean.getFunctype()==101){
                    holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
                }else   if(deviceBean.getFunctype()==47){
                    holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
                }else {
                    holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
                }

                // A first label that the userTag rule below replaces when a tag is present.
                holder.tvDeviceName.setText(deviceBean.getName());

                String userTag = deviceBean.getUserTag();
                // Label rule: a userTag with a nameMap entry shows the mapped text, a userTag with
                // no entry shows the tag itself, and a null tag shows the device name.
                if (userTag != null) {
                    if (DeviceConstant.nameMap.get(userTag) == null) {
                        holder.tvDeviceName.setText(userTag);
                    } else {
                        holder.tvDeviceName.setText(DeviceConstant.nameMap
                                .get(userTag));
                    }
                } else {
                    holder.tvDeviceName.setText(deviceBean.getName());
                }
            } else {

                // The same string is retried as a scene id when no device has that address.
                String sceneId = actions.get(position);
                SceneBean sceneBean = SceneBean.queryScene(sceneId);
                if (sceneBean != null) {
                    holder.ivDeviceIcon.setImageResource(R.drawable.scene);
                    holder.tvDeviceName.setText(sceneBean.getTitle());
                } else {
                    // Cleared so a recycled row does not keep the icon and text of the entry it
                    // showed before.
                    holder.ivDeviceIcon.setImageDrawable(null);
                    holder.tvDeviceName.setText("");
                }
            }
        } else {
            // In non-schedule modes the last entry is always the waiting row, whatever it holds;
            // with 3 entries, positions 0 and 1 are resolved and position 2 shows
            // device_action_wait.
            if(position==actions.size()-1){
                holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
                holder.tvDeviceName
                        .setText(R.string.device_action_wait);
            }else{
                DeviceBean deviceBean = SystemConstant.deviceBeanHashMap
                        .get(address);
                if (deviceBean != null) {
                    if(deviceBean.getFunctype()==100){
                        holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
                    }else   if(deviceBean.getFunctype()==11){
                        holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
                    }else  if(deviceBean.getFunctype()==23){
                        // Unlike schedule mode, functype 23 is split by userTag here; "Water
                        // Switch" gives water_switch_icon, "Feed Switch" gives feed_icon, and any
                        // other tag or no tag gives switch_icon.
                        if(deviceBean.getUserTag()!=null){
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

                    }else   if(deviceBean.getFunctype()==101){
                        holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
                    }else   if(deviceBean.getFunctype()==47){
                        holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
                    }else {
                        holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
                    }
                    // Here a present userTag is always shown through its nameMap value, and the
                    // device name is used only when the tag is null.
                    String userTag = deviceBean.getUserTag();
                    if (userTag != null) {
                        holder.tvDeviceName.setText(DeviceConstant.nameMap
                                .get(userTag));
                    } else {
                        holder.tvDeviceName.setText(deviceBean.getName());
                    }
                } else {
                    // Scene fallback, the same as in schedule mode; an id matching neither a
                    // device nor a scene clears the row.
                    String sceneId = actions.get(position);
                    SceneBean sceneBean = SceneBean.queryScene(sceneId);
                    if (sceneBean != null) {
                        holder.ivDeviceIcon.setImageResource(R.drawable.scene);
                        holder.tvDeviceName.setText(sceneBean.getTitle());
                    } else {
                        holder.ivDeviceIcon.setImageDrawable(null);
                        holder.tvDeviceName.setText("");
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the icon, name and modify-panel views of an inflated listview_device_list row.
     */
    class ViewHolder {
        ImageView ivDeviceIcon;
        TextView tvDeviceName;
        RelativeLayout rl_modify;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
