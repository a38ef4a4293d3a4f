/*
 * Feeds a list view with one row per aquarium from the shared SystemConstant.aquariumList,
 * followed by one trailing row for adding a new aquarium. getView reuses inflated rows through
 * ViewHolder and switches each row between the aquarium layout and the add layout. Aquarium rows
 * show title, pH, temperature and water level, with colours chosen by alarm state, and show
 * setting and delete icons in edit mode. Every clickable part uses the single listener given to
 * the constructor, and aquarium rows and edit icons carry their list position as tag so that
 * listener can tell which aquarium was hit. startModify switches edit mode, and
 * notifyDataSetChanged rereads the shared list before redrawing.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

/**
 * 热带鱼缸列表
 * 
 */
public class AquariumListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AquariumBean> aquariumBeans;
	/**
	 * Holds the bean of the row currently being bound; getView overwrites it on every call, so it
	 * only has meaning inside that call.
	 */
	private AquariumBean aquariumBean;
	private View.OnClickListener onClickListener;
	private Context mContext;
	/**
	 * Edit mode flag read by getView; changed only through startModify.
	 */
	private boolean isModify = false;

	public AquariumListAdapter(Context context,View.OnClickListener onClickListener) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// Keeps a reference to the shared static list rather than its own list;
		// notifyDataSetChanged fetches it again in case the static field has been pointed at a new
		// list.
		aquariumBeans = SystemConstant.aquariumList;
		this.onClickListener=onClickListener;
	}

	@Override
	public int getCount() {
		// One extra row for the add entry: with 3 aquariums there are 4 rows, positions 0 to 2 are
		// aquariums and position 3 is the add row; with an empty list only the add row is shown.
		return aquariumBeans.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return aquariumBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_aquariumlist_item,
					null);
			holder.llAquarium = (LinearLayout) convertView
					.findViewById(R.id.ll_aquarium);
			holder.rlAdd = (RelativeLayout) convertView
					.findViewById(R.id.rl_addlayout);
			holder.tv_aquarium_index = (TextView) convertView
					.findViewById(R.id.tv_aquarium_index);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvWaterLeverFlag = (TextView) convertView
					.findViewById(R.id.tv_water_lever_flag);
			holder.tv_water_lever = (TextView) convertView
					.findViewById(R.id.tv_water_lever);
			holder.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
			holder.tv_temp = (TextView) convertView.findViewById(R.id.tv_temp);
			holder.tv_ph = (TextView) convertView.findViewById(R.id.tv_ph);
			holder.modify_setting = (ImageView) convertView
					.findViewById(R.id.modify_setting);// 设置按钮
			holder.modify_delete = (ImageView) convertView
					.findViewById(R.id.modify_delete);// 删除按钮
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position equal to the list size is the trailing add row, so positions 0 to size-1
		// map directly to list indexes.
		if (position == aquariumBeans.size()) {// 最后一个item，添加水族箱
			holder.llAquarium.setVisibility(View.GONE);
			holder.rlAdd.setVisibility(View.VISIBLE);
			holder.rlAdd.setOnClickListener(onClickListener);
		} else {// 水族箱列表
			holder.rlAdd.setVisibility(View.GONE);
			holder.llAquarium.setVisibility(View.VISIBLE);
			// Reads from the static list, which is the same object as aquariumBeans after the last
			// notifyDataSetChanged.
			aquariumBean = SystemConstant.aquariumList.get(position);
			// The position tag lets the shared click listener map a row click back to the list
			// index.
			holder.llAquarium.setTag(position);
			holder.llAquarium.setOnClickListener(onClickListener);
			// The shown index is one-based: position 0 displays "1".
			holder.tv_aquarium_index.setText(String.valueOf(position + 1));

			holder.tv_title.setText(aquariumBean.getTitle());
			// A null pH shows the unknown placeholder; otherwise the value is put into the
			// formatted string resource.
			String phValue = aquariumBean.getPhValue();
			if (phValue != null) {

				holder.tv_ph.setText(String.format(
						mContext.getString(R.string.aquariumlistadapter_ph),
						phValue));
			} else {
				holder.tv_ph.setText(mContext
						.getString(R.string.listview_aquariumvalue_unknown));
			}
			String temValue = aquariumBean.getTemperatureValue();
			if (temValue != null) {

				holder.tv_temp.setText(temValue);
			} else {
				holder.tv_temp.setText(mContext
						.getString(R.string.listview_aquariumvalue_unknown));
			}
			
			
			// TextUtils.isEmpty treats both null and an empty string as unknown, unlike the pH and
			// temperature checks, which only test for null.
			String waterLeverValue = aquariumBean.getWaterLeverValue(mContext);
			if (!TextUtils.isEmpty(waterLeverValue)) {
				holder.tv_water_lever.setText(waterLeverValue);
			} else {
				holder.tv_water_lever.setText(mContext
						.getString(R.string.listview_aquariumvalue_unknown));
			}

			// 鱼缸有警报时设置背景色以及报警提醒
			if (aquariumBean.isAlarm()) {
				// Both alarm branches set every text colour and the background, because a recycled
				// row keeps the colours of whatever aquarium it showed before.
				holder.llAquarium.setBackgroundResource(R.drawable.alarm_bg);
				holder.tv_water_lever.setTextColor(mContext.getResources()
						.getColor(R.color.font_white));
				holder.tv_ph.setTextColor(mContext.getResources().getColor(
						R.color.font_white));
				 holder.tv_title.setTextColor(mContext.getResources()
						.getColor(R.color.font_white));
				holder.tvWaterLeverFlag.setTextColor(mContext.getResources().getColor(R.color.font_white));
				holder.tv_temp.setTextColor(mContext.getResources().getColor(R.color.font_white));
				holder.iv_alarm.setVisibility(View.VISIBLE);
			} else {
				holder.llAquarium
						.setBackgroundResource(R.drawable.list_background);
				holder.iv_alarm.setVisibility(View.GONE);
				holder.tv_temp.setTextColor(mContext.getResources()
						.getColor(R.color.font_orange));
				holder.tv_ph.setTextColor(mContext.getResources().getColor(
						R.color.font_blue));
				holder.tvWaterLeverFlag.setTextColor(mContext.getResources()
						.getColor(R.color.font_lightwhite));
				holder.tv_water_lever.setTextColor(mContext.getResources().getColor(
						R.color.font_lightwhite));
				holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_lightwhite));
			}
			// 是否编辑状态
			if (isModify) {
				holder.modify_setting.setVisibility(View.VISIBLE);
				holder.modify_delete.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the space of temperature and pH so the row
				// layout does not shift while the edit icons are shown.
				holder.tv_temp.setVisibility(View.INVISIBLE);
				holder.tv_ph.setVisibility(View.INVISIBLE);
				// The edit icons carry the position so the shared listener knows which aquarium to
				// set up or delete.
				holder.modify_setting.setTag(position);
				holder.modify_delete.setTag(position);

				holder.modify_delete.setOnClickListener(onClickListener);
				holder.modify_setting.setOnClickListener(onClickListener);

			} else {
				holder.tv_temp.setVisibility(View.VISIBLE);
				holder.tv_ph.setVisibility(View.VISIBLE);
				holder.modify_setting.setVisibility(View.INVISIBLE);
				holder.modify_delete.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Switches edit mode for all rows and redraws so every visible row picks up the new icon
	 * visibility.
	 */
	public void startModify(boolean change) {
		isModify=change;
		this.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		// Refreshes the reference before the base call, so getCount and getView use the current
		// shared list when the list view redraws.
		aquariumBeans = SystemConstant.aquariumList;
		super.notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs only once per row.
	 */
	static class ViewHolder {
		LinearLayout llAquarium;
		RelativeLayout rlAdd;
		TextView tv_aquarium_index;
		TextView tv_title;
		TextView tvWaterLeverFlag;
		TextView tv_water_lever;
		ImageView iv_alarm;
		TextView tv_temp;
		TextView tv_ph;
		ImageView modify_setting;
		ImageView modify_delete;
	}
}
