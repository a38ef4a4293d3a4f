/*
 * Backs a drag-sortable list of CommandBean rule actions and renders three action types. A
 * "commands" item is a device action: it shows an open or close value, and a device icon and name
 * found through SystemConstant.deviceBeanHashMap by address. A "sleep" item is a wait with a
 * duration. A "scene" item is a scene looked up with SceneBean.queryScene. remove followed by
 * insert moves an item, and each call redraws. Every bind writes the display position into the
 * bean's order, so orders follow the on-screen sequence.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

/**
 * 
 * 重写DragSortListView的Adapter类
 * 
 */
public class RuleActionDragSortListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommandBean> items;

	public RuleActionDragSortListViewAdapter(Context context, ArrayList<CommandBean> list) {
		this.context = context;
		this.items = list;
		// A null list is replaced with an empty one so getCount and getItem work before update
		// supplies data.
		if (items == null) {
			items = new ArrayList<CommandBean>();
		}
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

	/**
	 * 移除被拖拽的数据项
	 * 
	 * @param which
	 */
	public void remove(int which) {
		// Moving item A in [A,B,C] to the end takes remove(0), giving [B,C], then insert(A,2),
		// giving [B,C,A]. The following binds set the orders to B=1, C=2, A=3.
		items.remove(which);
		notifyDataSetChanged();
	}

	/**
	 * 插入被拖拽的数据项
	 * 
	 * @param cube
	 * @param which
	 */
	public void insert(CommandBean cube, int which) {
		items.add(which, cube);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.draglistview_item_action, null);
			holder.tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
			holder.tvActionName = (TextView) convertView.findViewById(R.id.tv_action_name);
			holder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
			holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommandBean bean = (CommandBean) getItem(position);

		String type = bean.getType();
		// The order is written as a side effect of binding, one-based. A bean whose row has not
		// been drawn since a move keeps its old order value.
		bean.setOrder(position + 1);
		holder.tvOrder.setText(String.valueOf(position + 1));
		// type must be non-null here. A type other than the three handled ones leaves the row's
		// views as last bound.
		if (type.equals("commands")) {
			// Only the first entry of the command list is shown. That list must be non-empty, and
			// its first element must be an ActionBean.
			ActionBean actionBean = (ActionBean) bean.getCommand().get(0);
			// A value of 255 shows the open text and 0 shows the close text. Any other value, such
			// as 128, clears the text.
			if (actionBean.getValue() == 255) {
				holder.tvCondition.setText(context.getString(R.string.condition_open));
			} else if (actionBean.getValue() == 0) {
				holder.tvCondition.setText(context.getString(R.string.condition_close));
			} else {
				holder.tvCondition.setText("");
			}
			// The device is looked up by the action's address. An unknown address gets the ictest
			// icon, and the name text is cleared.
			DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(actionBean.getAddress());
			if (deviceBean == null) {
				holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			} else if (deviceBean.getFunctype() == 100) {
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
			} else if (deviceBean.getFunctype() == 47) {
				holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
			} else {
				holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			}
			// The display name is the userTag mapped through DeviceConstant.nameMap. A tag with no
			// mapping is shown as is, and a device with no tag shows getName().
			if (deviceBean != null) {
				String userTag = deviceBean.getUserTag();
				if (userTag != null) {
					if (DeviceConstant.nameMap.get(userTag) == null) {
						holder.tvActionName.setText(userTag);
					} else {
						holder.tvActionName.setText(DeviceConstant.nameMap.get(userTag));
					}
				} else {
					holder.tvActionName.setText(deviceBean.getName());
				}
			} else {
				holder.tvActionName.setText("");
			}

		} else if (type.equals("sleep")) {
			holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			holder.tvActionName.setText(context.getString(R.string.device_action_wait));

			// The duration is printed as a double, so 5 shows as "5.0" followed by the sleep unit
			// string.
			double value = bean.getValue();
			holder.tvCondition.setText(String.valueOf(value) + context.getString(R.string.sleep_unit));
		} else if (type.equals("scene")) {

			// The result is used without a null check, so a scene must exist for this id.
			SceneBean sceneBean = SceneBean.queryScene(bean.getScene_id());
			holder.ivDeviceIcon.setImageResource(R.drawable.scene);
			holder.tvActionName.setText(sceneBean.getTitle());
			holder.tvCondition.setText(context.getString(R.string.action_scene));
		}

		return convertView;
	}

	/**
	 * Unlike the constructor, this has no null check. A null list makes getCount throw.
	 */
	public void update(ArrayList<CommandBean> list) {
		this.items = list;
		notifyDataSetChanged();

	}

	class ViewHolder {
		ImageView ivDeviceIcon;
		TextView tvActionName;
		TextView tvOrder;
		TextView tvCondition;

	}
}
