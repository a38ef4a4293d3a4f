/*
 * Lists devices, by address, that can be picked for a rule and shows each device's trigger
 * setting. Each address in items is resolved to a DeviceBean through
 * SystemConstant.deviceBeanHashMap and looked up in triggerBeans, which is keyed by device
 * address. A device with an entry shows as checked, with its trigger text and an edit area. A
 * device without one shows as unchecked with the "unset" text. One click listener serves the edit
 * area and the checkbox container, and the view tags tell the handler what was clicked. update
 * replaces the trigger map and redraws.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleDeviceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> items;
	/**
	 * Keyed by device address. Presence of a key is what marks a device as selected. A null map is
	 * accepted and replaced with an empty one on first bind.
	 */
	private HashMap<String, TriggerBean> triggerBeans;

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	private View.OnClickListener onClickListener;

	public RuleDeviceAdapter(Context context, ArrayList<String> list, HashMap<String, TriggerBean> map) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.items = list;
		this.triggerBeans = map;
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

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_auto_device, null);
			holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
			holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.tvModify = (TextView) convertView.findViewById(R.id.tv_modify);
			holder.tvConditionTitle = (TextView) convertView.findViewById(R.id.tv_condition_title);
			holder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
			holder.rlEditValue = (RelativeLayout) convertView.findViewById(R.id.rl_edit_value);
			holder.rlCheckBox = (RelativeLayout) convertView.findViewById(R.id.rl_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (triggerBeans == null) {
			triggerBeans = new HashMap<String, TriggerBean>();
		}

		// items holds keys into deviceBeanHashMap. The lookup must succeed, because bean is
		// dereferenced without a check.
		DeviceBean bean = SystemConstant.deviceBeanHashMap.get(items.get(position));

		holder.tvDeviceName.setText(bean.getName());
		holder.cbChecked.setTag(bean);
		// Only functypes 100, 11 and 101 get dedicated icons. Everything else, including 23, shows
		// ictest.
		if (bean.getFunctype() == 100) {
			holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
		} else if (bean.getFunctype() == 11) {
			holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
		} else if (bean.getFunctype() == 101) {
			holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
		} else {
			holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
		}

		// Functype 23 devices are titled with the trigger-condition string, and all others with
		// the action string.
		if (bean.getFunctype() == 23) {
			holder.tvConditionTitle.setText(mContext.getString(R.string.fragment_rule_device_triiger_condition));
		} else {
			holder.tvConditionTitle.setText(mContext.getString(R.string.fragment_rule_device_action));
		}

		// The check state comes only from the map. If the device's address is a key, the box is
		// checked and the trigger's toString() is shown.
		TriggerBean triggerBean = triggerBeans.get(bean.getAddress());
		if (triggerBean == null) {
			holder.cbChecked.setChecked(false);
			holder.tvCondition.setText(mContext.getString(R.string.listview_value_unset));
		} else {
			holder.cbChecked.setChecked(true);
			holder.tvCondition.setText(triggerBean.toString());
		}
		// The check state was just set from the map, so this branch matches triggerBean being
		// non-null. The unchecked branch repeats the unset text for that case.
		if (holder.cbChecked.isChecked()) {
			holder.rlEditValue.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.VISIBLE);
		} else {
			holder.rlEditValue.setVisibility(View.GONE);
			holder.tvModify.setVisibility(View.GONE);
			holder.tvCondition.setText(mContext.getString(R.string.listview_value_unset));
		}
		// The tag is null for an unselected device, so the click handler must handle a null tag
		// from this view.
		holder.rlEditValue.setTag(triggerBean);
		if (onClickListener != null) {
			holder.rlEditValue.setOnClickListener(onClickListener);
		}
		// The container carries the CheckBox itself so the shared click handler can reach the box
		// of the clicked row. cbChecked carries the DeviceBean.
		holder.rlCheckBox.setTag(holder.cbChecked);
		if (onClickListener != null) {
			holder.rlCheckBox.setOnClickListener(onClickListener);
		}
		if (onCheckedChangeListener != null) {
			holder.cbChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		return convertView;
	}

	private void assignViews() {

	}

	/**
	 * The listener is attached only at bind time, so rows drawn before this call lack it until
	 * they rebind.
	 */
	public void setCheckedChangerListener(CompoundButton.OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	/**
	 * Checked states and trigger texts are derived from the new map on the following rebind.
	 */
	public void update(HashMap<String, TriggerBean> triggermap) {
		this.triggerBeans = triggermap;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivDeviceIcon;
		TextView tvDeviceName;
		TextView tvCondition;
		TextView tvConditionTitle;
		CheckBox cbChecked;
		TextView tvModify;
		RelativeLayout rlEditValue;
		RelativeLayout rlCheckBox;
	}

	public void setOnModifyClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
	}
}
