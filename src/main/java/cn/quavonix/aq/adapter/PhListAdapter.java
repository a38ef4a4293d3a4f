/*
 * Lists an aquarium's pH sensors, one row per device key, where refreshData takes the keys from
 * AquariumBean.getPhs. Each bind resolves the key through SystemConstant.deviceBeanHashMap and
 * formats the reading with DeviceConstant.caculateValue. It also shows the alarm range from
 * DeviceConstant.alarmConditionBeanHashMap and toggles an alarm marker. The icon and the edit area
 * carry the DeviceBean as their tag for the shared click listener.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class PhListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<String> items;
    private View.OnClickListener onClickListener;
    private AquariumBean aquariumBean;

    public PhListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        items = new ArrayList<String>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_ph,null);

            holder.tv_ph_value = (TextView) convertView.findViewById(R.id.tv_ph_value);
            holder.tv_alert_value = (TextView) convertView.findViewById(R.id.tv_alert_value);
            holder.ivEditPh = (ImageView) convertView.findViewById(R.id.iv_edit_ph);
            holder.llBackground = (LinearLayout) convertView.findViewById(R.id.ll_background);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.ivAlarm =(ImageView) convertView.findViewById(R.id.iv_alarm);
            holder.rlEdit = (RelativeLayout) convertView.findViewById(R.id.rl_edit_ph);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceBean deviceBean = null;
        if(items.size()==0){
            holder.tv_ph_value.setText(context.getString(R.string.listview_temperature_unknown_value));
            holder.tv_alert_value.setText(context.getString(R.string.listview_value_unset));
        }else {
            // The key must have a bean in the map, because its fields are read without a null
            // check.
            deviceBean = SystemConstant.deviceBeanHashMap.get(items.get(position));

            double value = deviceBean.getSensorvalue();
            int sensorunity = deviceBean.getSensorunit();
            // A reading of exactly 0 is treated as not yet received and shows a fixed loading
            // text; any other value is formatted with the device's sensor unit.
            if(value == 0){
                holder.tv_ph_value.setText("加载中");
            }else {
                holder.tv_ph_value.setText(DeviceConstant.caculateValue(sensorunity,value));
            }

            StringBuilder sb = new StringBuilder();
            // The alarm range is looked up by device address and shown as "above<值<below". With no
            // map or no entry the builder stays empty and the unset string is shown instead.
            if(DeviceConstant.alarmConditionBeanHashMap != null){
                AlarmConditionBean alarmConditionBean = DeviceConstant.alarmConditionBeanHashMap.get(deviceBean.getAddress());
                if(alarmConditionBean != null){
                    sb.append(alarmConditionBean.getAboveValue()+"<值<"+alarmConditionBean.getBelowValue());
                }
            }
            holder.tv_alert_value.setText(sb.length() ==0?context.getString(R.string.listview_value_unset):sb.toString());
        }

        // The alarm marker follows isAlarm on every bind, so a recycled row does not keep another
        // device's state.
        if(deviceBean.isAlarm()){
            holder.ivAlarm.setVisibility(View.VISIBLE);

        }else{
            holder.ivAlarm.setVisibility(View.GONE);
        }

        // The icon and the edit area both get the bean as their tag and the same listener, so one
        // listener can find the device from whichever of the two was pressed.
        if(deviceBean !=null){
            holder.ivIcon.setTag(deviceBean);
            holder.ivIcon.setOnClickListener(onClickListener);

            holder.rlEdit.setTag(deviceBean);
            holder.rlEdit.setOnClickListener(onClickListener);
        }

        return convertView;
    }

    static class ViewHolder{
        LinearLayout llBackground;
        ImageView ivIcon,ivEditPh,ivAlarm;
        RelativeLayout rlEdit;
        TextView tv_ph_value,tv_alert_value;
    }

    public void setClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Uses the aquarium's pH list directly rather than a copy, prints its size to standard output
     * and redraws.
     */
    public void refreshData(AquariumBean aquariumBean) {
        this.aquariumBean =  aquariumBean;
      items= aquariumBean.getPhs();

        System.out.println("PhListAdapter="+items.size());
        notifyDataSetChanged();
    }

}
