/*
 * Shows devices (BoxBean) as rows with a checkbox each, used to pick which devices go with a
 * chosen task. A row is checked only when its hubId is in the list of checked hubIds handed in
 * through refresh; the checkbox itself keeps no state across redraws. Rows are reused through
 * ViewHolder, and each checkbox carries its BoxBean as tag so the shared OnCheckedChangeListener
 * can tell which device changed.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.BoxBean;

import java.util.ArrayList;

/**
 * 在设备分配，任务分配中，选中任务之后，用于分配相关设备
 * 
 */
public class AssignBoxAdapter extends BaseAdapter {
	
	/**
	 * 设备列表
	 */
	private ArrayList<BoxBean> boxBeans;
	
	private Context context;
	
	private LayoutInflater mInflater;
	
	/**
	 * Holds the hubIds of checked devices; it starts empty, so every row is unchecked until
	 * refresh is called.
	 */
	private ArrayList<String> checkBoxes;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	
	/**
	 * Public flag set by startModify; getView does not read it.
	 */
	public boolean isModify;
	
	/**
	 * 选中监听事件
	 * @param onCheckedChangeListener
	 */
	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public AssignBoxAdapter(Context context,ArrayList<BoxBean> boxBeans){
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.boxBeans=boxBeans;
		checkBoxes=new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return boxBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return boxBeans.get(position);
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
			convertView = mInflater.inflate(R.layout.listview_assign_box,
					null);
			holder.cbAssign=(CheckBox)convertView.findViewById(R.id.cb_assign);
			holder.tvBoxTitle=(TextView)convertView.findViewById(R.id.tv_box_title);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		BoxBean boxBean=boxBeans.get(position);
		holder.tvBoxTitle.setText(boxBean.getTitle());
		// The tag is updated before the check state is set, so a listener attached to a recycled
		// checkbox reads this row's BoxBean.
		holder.cbAssign.setTag(boxBean);
		// contains compares with equals, so the row is checked when any stored string equals the
		// device's hubId.
		if(checkBoxes.contains(boxBean.getHubId())){//勾选列表中包含该设备的hubId
			holder.cbAssign.setChecked(true);
		}else{
			holder.cbAssign.setChecked(false);
		}
		// Without a listener, a recycled checkbox keeps whatever listener it had before.
		if(onCheckedChangeListener!=null){
			holder.cbAssign.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		return convertView;
	}
	
	public void startModify(boolean startModify){
		isModify=startModify;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 刷新checkbox
	 * @param checkBoxes 列表，勾选的所有hubId
	 */
	public void refresh(ArrayList<String> checkBoxes) {
		// Stores the caller's list itself, so later changes the caller makes to it show up on the
		// next redraw.
		this.checkBoxes=checkBoxes;
		this.notifyDataSetChanged();
	}
	
	static class ViewHolder{
		CheckBox cbAssign;
		TextView tvBoxTitle;
	}
}
