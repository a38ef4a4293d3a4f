/*
 * Shows the rules of an AquariumBean as rows with an on/off icon, a toggle, a title and an info
 * label. In modify mode, modify and delete labels replace the toggle and info label. The rule list
 * is read from the aquarium bean at construction and on refresh; if the bean's list is null, the
 * previously held list stays (initially empty). A single click listener is attached to the delete,
 * modify, toggle and info views of each row. Each of these views carries the row's RuleBean as its
 * tag.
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
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.customize.fontcheckbox.FontCheckBox;

import java.util.ArrayList;

public class RuleListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Elements are cast to RuleBean in getView, so the aquarium's rule list must hold RuleBean
	 * objects.
	 */
	private ArrayList<?> ruleList = new ArrayList<RuleBean>();
	private LayoutInflater mInflater;
	private AquariumBean aquariumBean;
	private View.OnClickListener onModifyClickListener;
	private boolean startModify;

	public RuleListAdapter(Context context, AquariumBean bean) {
		this.context = context;
		aquariumBean = bean;
		this.mInflater = LayoutInflater.from(context);
		if (bean.getRuleList() != null) {
			ruleList = bean.getRuleList();
		}
	}

	public AquariumBean getAquariumBean() {
		return aquariumBean;
	}

	/**
	 * Swapping the bean does not redraw or reload rules. refresh reads the new bean's list.
	 */
	public void setAquariumBean(AquariumBean aquariumBean) {
		this.aquariumBean = aquariumBean;
	}

	@Override
	public int getCount() {
		return ruleList.size();
	}

	@Override
	public Object getItem(int position) {
		return ruleList.get(position);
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
			convertView = mInflater.inflate(R.layout.expandablelistview_auto_child, null);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvNoItem = (TextView) convertView.findViewById(R.id.tv_noitem);
			holder.fcbControl = (FontCheckBox) convertView.findViewById(R.id.fcb_control);
			holder.rlChild = (RelativeLayout) convertView.findViewById(R.id.rl_child);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
			holder.rlBackground = (RelativeLayout) convertView.findViewById(R.id.rl_background);
			holder.tvModify = (TextView) convertView.findViewById(R.id.tv_modify);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RuleBean ruleBean = (RuleBean) ruleList.get(position);
		// Rules with titles longer than 20 characters are hidden
		if (ruleBean.getTitle().length() > 20) {
			holder.rlBackground.setVisibility(View.GONE);
		} else {
			holder.rlBackground.setVisibility(View.VISIBLE);
			// These are reset on every bind, because a recycled row may come from a hidden rule.
			holder.rlChild.setVisibility(View.VISIBLE);
			holder.tvNoItem.setVisibility(View.INVISIBLE);

			// Only the value 1 counts as enabled. Any other value, such as 0 or 2, shows the off
			// icon and the right-open toggle.
			if (ruleBean.getEnabled() == 1) {
				holder.ivIcon.setImageResource(R.drawable.rule_on);
				holder.fcbControl.setLeftOpen();
			} else {
				holder.ivIcon.setImageResource(R.drawable.rule_off);
				holder.fcbControl.setRightOpen();
			}
			holder.tvTitle.setText(ruleBean.getTitle());

			holder.tvModify.setTag(ruleBean);
			holder.tvDelete.setTag(ruleBean);
			holder.fcbControl.setTag(ruleBean);
			holder.tvInfo.setTag(ruleBean);

			// Without a listener, a recycled row keeps whatever listeners it already had.
			if (onModifyClickListener != null) {
				holder.tvDelete.setOnClickListener(onModifyClickListener);
				holder.tvModify.setOnClickListener(onModifyClickListener);
				holder.fcbControl.setOnClickListener(onModifyClickListener);
				holder.tvInfo.setOnClickListener(onModifyClickListener);
			}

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
		}

		return convertView;
	}

	/**
	 * Redraws every row so the modify and delete labels or the toggle and info label swap
	 * visibility.
	 */
	public void startModify(boolean startModify) {
		this.startModify = startModify;
		notifyDataSetChanged();
	}

	/**
	 * A null rule list keeps the current list rather than clearing the rows.
	 */
	public void refresh() {
		if (aquariumBean.getRuleList() != null) {
			ruleList = aquariumBean.getRuleList();
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvNoItem;
		TextView tvTitle;
		TextView tvInfo;
		FontCheckBox fcbControl;
		RelativeLayout rlChild;
		RelativeLayout rlBackground;
		TextView tvModify;
		TextView tvDelete;

	}

	public void setOnModifyClickListener(View.OnClickListener onModifyClickListener) {
		this.onModifyClickListener = onModifyClickListener;
	}

}
