/*
 * Turns an ordered list of ActionBean steps into numbered rows for a list that can be reordered by
 * dragging. remove and insert change the backing list in place and redraw, and update swaps in a
 * whole new list. getView numbers each row from its position and writes that number back into the
 * bean. A step with an address is shown as a device command, named and iconed from
 * SystemConstant.deviceBeanHashMap; a step without one is shown as a wait step with its value and
 * a time unit.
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
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class SceneActionDragSortListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so edits made through remove and insert also change the
	 * caller's list. The constructor replaces null with an empty list so getCount works at once;
	 * update stores its argument as given.
	 */
	private ArrayList<ActionBean> items;
	private Context context;
	
	public SceneActionDragSortListViewAdapter(Context context,ArrayList<ActionBean>commands) {
		this.context= context;
		this.items =commands;
		if (items == null) {
			items = new ArrayList<ActionBean>();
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
	 * The position must be in 0..size-1 or ArrayList throws. Later rows shift up one, and their
	 * order values are corrected on the next getView pass because order comes from the position.
	 */
	public void remove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * The position may be 0..size. Paired with remove this moves a row: remove(2) then
	 * insert(item, 0) puts the third step first, and the next redraw sets its order to 1.
	 */
	public void insert(ActionBean item, int position) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.draglistview_item_action, null);
			holder.tvOrder=(TextView) convertView.findViewById(R.id.tv_order);
			holder.tvActionName=(TextView) convertView.findViewById(R.id.tv_action_name);
			holder.tvCondition=(TextView) convertView.findViewById(R.id.tv_condition);
			holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		ActionBean item = (ActionBean) getItem(position);
		// The one-based order is stored in the bean while drawing, so a bean's order matches its
		// place in the list only after its row has been drawn since the last move.
		item.setOrder(position+1);
		holder.tvOrder.setText(String.valueOf(position+1));
		DeviceBean deviceBean;

		if (item.getAddress() != null) {

			// Only 255 (open) and 0 (close) have condition text; other values leave it empty.
			holder.tvCondition.setText("");
			if (item.getValue() == 255) {
				holder.tvCondition.setText(context.getString(R.string.condition_open));
			} else if (item.getValue() == 0) {
				holder.tvCondition.setText(context.getString(R.string.condition_close));
			}
			// Cleared first so a recycled row does not keep the previous device's name when the
			// address is not in the device map.
			holder.tvActionName.setText("");
			deviceBean = SystemConstant.deviceBeanHashMap.get(item.getAddress());
			if (deviceBean !=null) {
				// A user tag wins over the device name; a tag that is a key in
				// DeviceConstant.nameMap is shown as its mapped text, otherwise the tag itself is
				// shown.
				String tag = deviceBean.getUserTag();
				if(tag != null){
					if(DeviceConstant.nameMap.get(tag) == null){
						holder.tvActionName.setText(tag);
					}else{
						holder.tvActionName.setText(DeviceConstant.nameMap.get(tag));
					}
				}else{
					holder.tvActionName.setText(deviceBean.getName());
				}
				
			}
			
			// Icon chosen by device function type
			if (deviceBean == null) {
				holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			} else if (deviceBean.getFunctype() == 100) {
				holder.ivDeviceIcon.setImageResource(R.drawable.ph_icon);
			} else if (deviceBean.getFunctype() == 11) {
				holder.ivDeviceIcon.setImageResource(R.drawable.temperature_icon);
			} else if (deviceBean.getFunctype() == 23) {
				// For functype 23 only the tags "Feed Switch" and "Water Switch" get their own
				// drawables; "Light Switch", "O2 Switch", any other tag and a null tag all fall
				// back to switch_icon.
				if(deviceBean.getUserTag() != null){
					if(deviceBean.getUserTag().equals("Light Switch")) {
	                    holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);

                } else if(deviceBean.getUserTag().equals("Feed Switch")){
	                	holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
	                }else if (deviceBean.getUserTag().equals("Water Switch")) {
	                	holder.ivDeviceIcon.setImageResource(R.drawable.water_switch_icon);
                } else if (deviceBean.getUserTag().equals("O2 Switch")) {
					holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
				}else {
	                	 holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
	                }
				}else{
					holder.ivDeviceIcon.setImageResource(R.drawable.switch_icon);
				}
			} else if (deviceBean.getFunctype() == 101) {
				holder.ivDeviceIcon.setImageResource(R.drawable.water_lever_icon);
			}else if (deviceBean.getFunctype() == 47) {
				holder.ivDeviceIcon.setImageResource(R.drawable.feed_icon);
			}else{
				// Any functype not listed above gets the same ictest icon as a step whose device
				// is missing.
				holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			}
			
		}else {
			holder.ivDeviceIcon.setImageResource(R.drawable.ictest);
			holder.tvActionName.setText(context.getString(R.string.device_action_wait));
			// The value is read as a double, so a wait value of 5 is shown as "5.0" followed by
			// the sleep_unit string.
			double time = item.getValue();
			
			holder.tvCondition.setText(String.valueOf(time) + context.getString(R.string.sleep_unit));
			
		}

		return convertView;
	}
	
	/**
	 * Unlike the constructor this does not guard against null; remove and insert afterwards act on
	 * the new list.
	 */
	public void update(ArrayList<ActionBean> commands) {
		this.items = commands;
        notifyDataSetChanged();
    }
	
	 /**
	  * Caches the four child views on the row via setTag so a recycled row skips the findViewById
	  * lookups.
	  */
	 class ViewHolder{
      TextView tvOrder;
      TextView tvActionName;
      TextView tvCondition;
      ImageView ivDeviceIcon;
	}

}
