/*
 * Binds a list of Reminder objects to ListView rows that show a title, an enable checkbox and a
 * delete label. Each reused row caches its child views in a ViewHolder. startModify switches
 * between two modes. In normal mode the checkbox shows; in modify mode the delete label replaces
 * it. All rows share the click and checked-change listeners passed to the setters. These listeners
 * are attached inside getView, so they should be set before rows are drawn. refresh swaps in a new
 * list and redraws.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.Reminder;

import java.util.ArrayList;

public class ReminderListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Reminder> reminders;
	private LayoutInflater mInflater;
	/**
	 * Read by getView to choose the row mode. Assigning it directly does not redraw anything;
	 * startModify also calls notifyDataSetChanged.
	 */
	public boolean isModify;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private android.view.View.OnClickListener onClickListener;

	public ReminderListAdapter(Context context, ArrayList<Reminder> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		reminders = list;
	}

	@Override
	public int getCount() {
		return reminders.size();
	}

	@Override
	public Object getItem(int position) {
		return reminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a Reminder when the list is replaced
		// or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its children are looked up once. The holder is stored as the view's tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_reminder, null);
			holder.cbAssign = (CheckBox) convertView.findViewById(R.id.cb_assign);
			holder.tvBoxTitle = (TextView) convertView.findViewById(R.id.tv_box_title);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Reminder reminderBean = reminders.get(position);
		holder.tvBoxTitle.setText(reminderBean.title);
		// Each clickable view carries its Reminder as tag, so the shared listeners can tell which
		// row fired. The tag is set before setChecked, whose listener reads it on a reused row.
		holder.tvDelete.setTag(reminderBean);
		holder.cbAssign.setTag(reminderBean);
		holder.rlBg.setTag(reminderBean);
		// The check state is rewritten on every bind, because a recycled row still shows the state
		// of the Reminder it last displayed.
		if (reminderBean.isEnable) {
			holder.cbAssign.setChecked(true);
		} else {
			holder.cbAssign.setChecked(false);
		}
		// This is set even when onClickListener is null, which clears any click handling on the
		// row background.
		holder.rlBg.setOnClickListener(onClickListener);

		// A listener is attached only when non-null, so a recycled row keeps whatever listener it
		// already had if none is set now.
		if (isModify) {
			if (onClickListener != null) {
				holder.tvDelete.setOnClickListener(onClickListener);
			}
			holder.tvDelete.setVisibility(View.VISIBLE);
			holder.cbAssign.setVisibility(View.GONE);
		} else {
			holder.tvDelete.setVisibility(View.GONE);
			holder.cbAssign.setVisibility(View.VISIBLE);
			if (onCheckedChangeListener != null) {
				holder.cbAssign.setOnCheckedChangeListener(onCheckedChangeListener);
			}
		}

		return convertView;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	static class ViewHolder {
		CheckBox cbAssign;
		TextView tvBoxTitle;
		TextView tvDelete;
		RelativeLayout rlBg;
	}

	/**
	 * The notify call makes every visible row rebind and pick up the new mode.
	 */
	public void startModify(boolean isModify) {
		this.isModify = isModify;
		notifyDataSetChanged();
	}

	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The adapter keeps the caller's list reference, so later changes to that list appear after
	 * the next notify.
	 */
	public void refresh(ArrayList<Reminder> list) {
		this.reminders = list;
		notifyDataSetChanged();
	}

}
