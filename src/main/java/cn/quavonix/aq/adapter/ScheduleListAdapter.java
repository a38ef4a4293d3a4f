/*
 * Lists an aquarium's schedules, one row per ScheduleBean, with an icon and a FontCheckBox that
 * both reflect whether the schedule is enabled. The schedule list comes from the AquariumBean at
 * construction and on refresh, and the adapter keeps that list by reference. The modify, delete,
 * checkbox and info views of each row are tagged with their ScheduleBean and share one click
 * listener, which reads the tag to know which schedule was clicked. startModify switches between
 * normal and modify mode and redraws every row.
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
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.fontcheckbox.FontCheckBox;

import java.util.ArrayList;

public class ScheduleListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 when the aquarium has no schedule list. Each element is
	 * cast to ScheduleBean in getView.
	 */
	private ArrayList<?> scheduleList = new ArrayList<Object>();
	private LayoutInflater mInflater;
	private AquariumBean aquariumBean;

	
	private View.OnClickListener onModifyClickListener;
	/**
	 * True if start to modify schedule.
	 */
	private boolean startModify;

	/**
	 * The aquariumBean must not be null; a null schedule list keeps the empty default.
	 */
	public ScheduleListAdapter(Context context, AquariumBean aquariumBean) {
		this.context = context;
		this.aquariumBean = aquariumBean;
		this.mInflater = LayoutInflater.from(context);
		if (aquariumBean.getScheduleList() != null) {
			this.scheduleList = aquariumBean.getScheduleList();
		}
		
	}

	public AquariumBean getAquariumBean() {
		return aquariumBean;
	}

	/**
	 * Only replaces the reference; the displayed list changes only after refresh.
	 */
	public void setAquariumBean(AquariumBean aquariumBean) {
		this.aquariumBean = aquariumBean;
	}

	@Override
	public int getCount() {
		return scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleList.get(position);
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

			convertView = mInflater.inflate(R.layout.expandablelistview_auto_child, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvNoItem = (TextView) convertView.findViewById(R.id.tv_noitem);
			holder.fcbControl = (FontCheckBox) convertView.findViewById(R.id.fcb_control);

			holder.rlChild = (RelativeLayout) convertView
					.findViewById(R.id.rl_child);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);

			holder.rlBackground = (RelativeLayout) convertView
					.findViewById(R.id.rl_background);
			holder.tvModify = (TextView) convertView
					.findViewById(R.id.tv_modify);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		 ScheduleBean scheduleBean = (ScheduleBean) scheduleList.get(position);
		 
		// Reset on each bind because rows are recycled.
		holder.rlChild.setVisibility(View.VISIBLE);
		holder.tvNoItem.setVisibility(View.INVISIBLE);
		
		
		// Only an enabled value of exactly 1 counts as on, showing rule_on and the left side of
		// the checkbox open; any other value shows rule_off and the right side open.
		if (scheduleBean.getEnabled() == 1) {
			holder.ivIcon.setImageResource(R.drawable.rule_on);
			holder.fcbControl.setLeftOpen();
		} else {
			holder.ivIcon.setImageResource(R.drawable.rule_off);
			holder.fcbControl.setRightOpen();
		}
		holder.tvTitle.setText(scheduleBean.getTitle());

		// The tags let one shared listener tell which schedule a clicked view belongs to,
		// including a tap on the checkbox.
		holder.tvModify.setTag(scheduleBean);
		holder.tvDelete.setTag(scheduleBean);
		holder.fcbControl.setTag(scheduleBean);
		holder.tvInfo.setTag(scheduleBean);
		
		// Listeners are attached only when a row is bound, so the listener should be set before
		// the list is drawn.
		if (onModifyClickListener != null) {
			holder.tvDelete.setOnClickListener(onModifyClickListener);
			holder.tvModify.setOnClickListener(onModifyClickListener);
			holder.fcbControl.setOnClickListener(onModifyClickListener);
			holder.tvInfo.setOnClickListener(onModifyClickListener);
		}

		
		// In modify mode the checkbox and info are GONE and modify and delete are shown; normal
		// mode does the opposite.
		if (startModify) {
			holder.tvDelete.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.VISIBLE);
			holder.fcbControl.setVisibility(View.GONE);
			holder.tvInfo.setVisibility(View.GONE);
		} else {
			holder.tvDelete.setVisibility(View.GONE);
			holder.tvModify.setVisibility(View.GONE);
			holder.fcbControl.setVisibility(View.VISIBLE);
			holder.tvInfo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Call this method when start modify or reverse.
	 * 
	 * @param startModify
	 */
	public void startModify(boolean startModify) {
		this.startModify = startModify;
		notifyDataSetChanged();
	}
	
	public void setOnModifyClickListener(View.OnClickListener onModifyClickListener) {
		this.onModifyClickListener = onModifyClickListener;
	}
	
	/**
	 * Keeps the previous list when the bean's schedule list is null, then redraws.
	 */
	public void refresh() {
		if (aquariumBean.getScheduleList() != null) {
			scheduleList = aquariumBean.getScheduleList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Static holder cached on each row via setTag to avoid repeated findViewById calls.
	 */
	static class ViewHolder {
		RelativeLayout rlChild;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvInfo;
		RelativeLayout rlBackground;
		TextView tvModify;
		FontCheckBox fcbControl;
		TextView tvDelete;
		TextView tvNoItem;
	}
}
