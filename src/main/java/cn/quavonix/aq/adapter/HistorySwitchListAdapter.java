/*
 * Shows the switch history of one device as rows of device name, time and state. The device is
 * fixed at construction, and its functype decides how each SwitchHistoryData value becomes a
 * label. refreshData replaces the whole list of records and redraws.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SwitchHistoryData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistorySwitchListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<SwitchHistoryData> items;
    private DeviceBean deviceBean;

    public HistorySwitchListAdapter(DeviceBean deviceBean, Context context) {

        this.context = context;
        this.deviceBean = deviceBean;
        mInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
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
            convertView = mInflater.inflate(R.layout.switch_history_item,null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row repeats the same device name, followed by a colon.
        holder.tvName.setText(deviceBean.getName()+":");
        SwitchHistoryData switchHistoryData  = items.get(position);
        String time = switchHistoryData.getTimeStamp();
        // The record's timestamp is a string of seconds. It is parsed and multiplied by 1000
        // because Date takes milliseconds, e.g. "90" becomes 90000 ms. A string that is not a
        // number makes Long.valueOf throw.
        long timestamp = Long.valueOf(time);
        DateFormat df= new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        String timer= df.format(new Date(timestamp*1000));
        holder.tvTime.setText(timer);
        double value = switchHistoryData.getValue();
        // Values are compared exactly. For functype 23, 255 reads as open and 0 as off. For 101,
        // the values 0, 1 and 2 map to normal, low and high. For 47, only 255 has a label. Any
        // other value gets the unknown text, and for any other functype the value text is not set
        // at all.
        if(23 ==deviceBean.getFunctype()){
            if(value ==  255){
                holder.tvValue.setText(context.getString(R.string.switch_open));
            }else if(value == 0){
                holder.tvValue.setText(context.getString(R.string.switch_off));
            }else{
                holder.tvValue.setText(context.getString(R.string.listview_temperature_unknown_value));
            }
        }
        else if(101 ==deviceBean.getFunctype()){
            if(value ==  0){
                holder.tvValue.setText(context.getString(R.string.water_lever_value_normal));
            }else if(value == 1){
                holder.tvValue.setText(context.getString(R.string.water_lever_value_low));
            }else if(value == 2){
                holder.tvValue.setText(context.getString(R.string.water_lever_value_high));
            }else{
                holder.tvValue.setText(context.getString(R.string.listview_temperature_unknown_value));
            }
        }else if(47 ==deviceBean.getFunctype()){  // 喂食机
            if(value ==  255){
                holder.tvValue.setText(context.getString(R.string.feed));
            }else{
                holder.tvValue.setText(context.getString(R.string.listview_temperature_unknown_value));
            }
        }
        return convertView;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void refreshData(ArrayList<SwitchHistoryData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvName,tvNoitem,tvTime,tvValue;
    }
}
