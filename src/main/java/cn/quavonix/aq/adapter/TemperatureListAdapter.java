/*
 * Shows one row per temperature device of an aquarium with its current reading, its alarm range
 * and an alarm marker. items holds keys, filled by refreshData from the AquariumBean; each key is
 * looked up in SystemConstant.deviceBeanHashMap to get the DeviceBean to show. Alarm bounds come
 * from DeviceConstant.alarmConditionBeanHashMap, keyed by device address. The icon and edit area
 * of each row are tagged with their DeviceBean and share one click listener set through
 * setClickListener.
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
import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class TemperatureListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Keys into SystemConstant.deviceBeanHashMap; starts empty so the list shows no rows until
	 * refreshData runs.
	 */
	private ArrayList<String> items;
	private AquariumBean aquariumBean;
	private View.OnClickListener onClickListener;
	private Context context;

	public TemperatureListAdapter(Context context) {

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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_temperature, null);
			holder.tv_temperature_value = (TextView) convertView.findViewById(R.id.tv_temperature_value);
			holder.tv_alert_value = (TextView) convertView.findViewById(R.id.tv_alert_value);
			holder.iv_edit_temperature = (ImageView) convertView.findViewById(R.id.iv_edit_temperature);
			holder.ivAlarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.rlEdit = (RelativeLayout) convertView.findViewById(R.id.rl_edit_temperature);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DeviceBean deviceBean = null;
		// With no items the reading and the alarm range show placeholder strings instead.
		if (items.size() == 0) {
			holder.tv_temperature_value.setText(context.getString(R.string.listview_temperature_unknown_value));

			holder.tv_alert_value.setText(context.getString(R.string.listview_value_unset));

		} else {

			deviceBean = SystemConstant.deviceBeanHashMap.get(items.get(position));

			double value = deviceBean.getSensorvalue();
			int sensorunity = deviceBean.getSensorunit();

			// A reading of exactly 0 shows fixed text in place of a number; any other reading is
			// formatted by caculateValue with the device's sensor unit.
			if(value==0){
				holder.tv_temperature_value.setText("加载中");
			}else{
				holder.tv_temperature_value.setText(DeviceConstant.caculateValue(sensorunity, value));
			}

			StringBuilder sb = new StringBuilder();
			System.out.println("device=" + deviceBean.getDeviceid());
			if (DeviceConstant.alarmConditionBeanHashMap != null) {
				AlarmConditionBean alarmConditionBean = DeviceConstant.alarmConditionBeanHashMap
						.get(deviceBean.getAddress());
				if (alarmConditionBean != null) {
					// Alarm bounds are stored in tenths: above 245 and below 280 print as 24.5 and
					// 28.0, joined by the separator text.
					sb.append(alarmConditionBean.getAboveValue() / 10.0 + "<值<" + alarmConditionBean.getBelowValue() / 10.0);
				}
			}

			// An empty builder means no alarm condition was found for this address, so the unset
			// string is shown.
			holder.tv_alert_value.setText((sb.length() == 0) ? context.getString(R.string.listview_value_unset) : sb.toString());

		}
        if(deviceBean.isAlarm()){
        	holder.ivAlarm.setVisibility(View.VISIBLE);
        	
        }else{
        	holder.ivAlarm.setVisibility(View.GONE);
        }
		// Tagging both the icon and the edit area lets the one shared listener find the device
		// whichever was clicked.
		if (deviceBean != null) {
			holder.ivIcon.setTag(deviceBean);
			holder.ivIcon.setOnClickListener(onClickListener);
			holder.rlEdit.setTag(deviceBean);
			holder.rlEdit.setOnClickListener(onClickListener);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tv_temperature_value;
		TextView tv_alert_value;
		ImageView iv_edit_temperature;
		ImageView ivAlarm;
		ImageView ivIcon;
		RelativeLayout rlEdit;
	}

	public void setClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The aquariumBean and its temperature list must not be null, since the list's size is read at
	 * once. The list is kept by reference and the rows redraw.
	 */
	public void refreshData(AquariumBean aquariumBean) {
		this.aquariumBean = aquariumBean;
		this.items = aquariumBean.getTemperatures();
		System.out.println("TemperatureListAdapter=" + this.items.size());
		notifyDataSetChanged();
	}

}
