/*
 * Backs an expandable list whose groups are titles (rule, scene and schedule string resources) and
 * whose children come from a map keyed by those same titles. Group headers show counts worked out
 * from the current AquariumBean. Child rows show a rule, schedule or scene, or a single "no item"
 * placeholder when a group is empty. In edit mode the delete and modify icons replace the control
 * and info icons. All four icons share one listener and carry the row's bean as tag. refreshData
 * swaps in a new bean and points the map at its lists before redrawing.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自动控制界面的ExpandListview 适配器
 *
 */
public class AutoControlAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Group order here is display order; each title must also be a key in childs and match one of
	 * the string resources compared in getChildView.
	 */
	private ArrayList<String> groups; //组名
	private HashMap<String,ArrayList<?>> childs;//子项

	/**
	 * Source for the header counts; the child lists in childs are taken from it only in
	 * refreshData.
	 */
	private AquariumBean aquariumBean;

	/**
	 * listview的点击事件
	 */
	private View.OnClickListener onModifyClickListener;

	/**
	 * 是否开启修改模式
	 */
	private boolean startModify;
	
	public AutoControlAdapter(Context context,ArrayList<String> groups,HashMap<String,ArrayList<?>> childs,AquariumBean aquariumBean){
		this.mContext=context;
		this.mInflater=LayoutInflater.from(mContext);
		this.groups=groups;
		this.childs=childs;
		this.aquariumBean=aquariumBean;
		// A null group list becomes empty, so nothing is shown.
		if(this.groups==null){
			this.groups=new ArrayList<String>();
		}
		if(this.childs==null){
			// The default map gives each of the three titles an empty list so child counts work
			// before refreshData has run.
			this.childs=new HashMap<String,ArrayList<?>>();
			this.childs.put(context.getString(R.string.auto_rule), new ArrayList<>());
			this.childs.put(context.getString(R.string.auto_scene), new ArrayList<>());
			this.childs.put(context.getString(R.string.auto_schedule), new ArrayList<>());
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 如果没数据，返回1，用于显示无数据提示
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty group reports one child so the placeholder row can be drawn: 0 items gives 1
		// row, 3 items gives 3 rows.
		int count=childs.get(groups.get(groupPosition)).size();
		if(count==0){
			count++;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever items are added or removed.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder=new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.expandablelistview_auto_group,
					null);
			holder.listviewGroupCategory = (TextView) convertView
					.findViewById(R.id.textGroupName);
			holder.ivGroupArrow=(ImageView) convertView.findViewById(R.id.iv_group_arrow);
			holder.tvNum=(TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		}else{
			holder=(GroupViewHolder) convertView.getTag();
		}
		String title=groups.get(groupPosition);
		String num=analysizeGroupEnableNum(title);
		holder.tvNum.setText(num);
		holder.listviewGroupCategory.setText(title);
		// The arrow drawable follows the expanded state, so it is set again on every bind of a
		// recycled header.
		if (isExpanded) {
			holder.ivGroupArrow
			.setImageDrawable(mContext.getResources().getDrawable(R.drawable.eplv_arrow_down));
		} else {
			holder.ivGroupArrow
			.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.boxlist_item_arrow_normal));
		}
		return convertView;
	}

	/**
	 * 获取组开启数量
	 * @param title
	 * @return
	 */
	private String analysizeGroupEnableNum(String title) {
		// Rules and schedules give "enabled/total", e.g. 2 of 5 enabled gives "2/5"; scenes give
		// only the total, e.g. "4"; a missing list gives "0/0" or "0", and a title matching none
		// of the three gives "".
		StringBuilder strNum=new StringBuilder();
		int count=0;
		if(title.equals(mContext.getString(R.string.auto_rule))){
			if(aquariumBean.getRuleList()==null){
				strNum.append("0/0");
			}else{
				for(int i=0;i<aquariumBean.getRuleList().size();i++){
					RuleBean ruleBean=(RuleBean)aquariumBean.getRuleList().get(i);
					// Only an enabled value of exactly 1 counts; any other value counts as
					// disabled.
					if(ruleBean.getEnabled()==1){
						count++;
					}
				}
				strNum.append(String.valueOf(count));
				strNum.append("/");
				strNum.append(String.valueOf(aquariumBean.getRuleList().size()));
			}
		}else if(title.equals(mContext.getString(R.string.auto_scene))){
			if(aquariumBean.getSceneList()==null){
				strNum.append("0");
			}else{
				strNum.append(String.valueOf(aquariumBean.getSceneList().size()));
			}
		}else if(title.equals(mContext.getString(R.string.auto_schedule))){
			if(aquariumBean.getScheduleList()==null){
				strNum.append("0/0");
			}else{
				for(int i=0;i<aquariumBean.getScheduleList().size();i++){
					ScheduleBean scheduleBean=(ScheduleBean)aquariumBean.getScheduleList().get(i);
					if(scheduleBean.getEnabled()==1){
						count++;
					}
				}
				strNum.append(String.valueOf(count));
				strNum.append("/");
				strNum.append(String.valueOf(aquariumBean.getScheduleList().size()));
			}
		}
		return strNum.toString();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The group title picks the child list and, below, which kind of bean the row holds.
		String key = groups.get(groupPosition);
		ArrayList<?> objects = childs.get(key);
		ChildViewHolder holder;
		if (convertView == null) {
			holder=new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.expandablelistview_auto_child,
					null);
			holder.ivIcon=(ImageView)convertView.findViewById(R.id.iv_icon);
			holder.tvNoItem=(TextView)convertView.findViewById(R.id.tv_noitem);
			holder.ivControl=(ImageView) convertView.findViewById(R.id.iv_control);
			holder.rlChild=(RelativeLayout)convertView.findViewById(R.id.rl_child);
			holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
			holder.ivModify=(ImageView)convertView.findViewById(R.id.iv_modify);
			holder.ivInfo=(ImageView)convertView.findViewById(R.id.iv_info);
			holder.rlBackground=(RelativeLayout)convertView.findViewById(R.id.rl_background);
			holder.ivDelete=(ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		}else{
			holder=(ChildViewHolder) convertView.getTag();
		}
		// The branch is chosen by comparing the key with the localized resource string, so keys
		// must be built from the same resources.
		if(key.equals(mContext.getString(R.string.auto_rule))){
			// The placeholder appears only for the single fake row that getChildrenCount adds to
			// an empty group.
			if(objects.size()==0&&childPosition==0){//没有数据
				// Background visibility is set in each rule path because a rule row with a long
				// title hides it and the view may be reused.
				holder.rlBackground.setVisibility(View.VISIBLE);
				holder.tvNoItem.setVisibility(View.VISIBLE);
				holder.tvNoItem.setText(R.string.auto_control_no_item);
				holder.rlChild.setVisibility(View.INVISIBLE);
			}else{
				RuleBean ruleBean=(RuleBean)objects.get(childPosition);
				// 标题超过20个字符的规则不显示
                if(ruleBean.getTitle().length()>20){
                	holder.rlBackground.setVisibility(View.GONE);
                	// Returning here skips the listener and edit-mode setup below; the hidden row
                	// still counts in getChildrenCount.
                	return convertView;
                }
                holder.rlBackground.setVisibility(View.VISIBLE);
				holder.rlChild.setVisibility(View.VISIBLE);
				holder.tvNoItem.setVisibility(View.INVISIBLE);
				if(ruleBean.getEnabled()==1){
					holder.ivIcon.setImageResource(R.drawable.rule_on);
					holder.ivControl.setImageResource(R.drawable.auto_on);
				}else{
					holder.ivIcon.setImageResource(R.drawable.rule_off);
					holder.ivControl.setImageResource(R.drawable.auto_off);
				}
				holder.tvTitle.setText(ruleBean.getTitle());
				holder.ivModify.setTag(ruleBean);
				holder.ivDelete.setTag(ruleBean);
				holder.ivControl.setTag(ruleBean);
				holder.ivInfo.setTag(ruleBean);
			}
		}else if(key.equals(mContext.getString(R.string.auto_schedule))){
			// Schedule and scene rows turn the background back on first, since a recycled view may
			// come from a hidden rule row.
			holder.rlBackground.setVisibility(View.VISIBLE);
			if(objects.size()==0&&childPosition==0){//没有数据
				holder.tvNoItem.setVisibility(View.VISIBLE);
				holder.tvNoItem.setText(R.string.auto_control_no_schedule);
				holder.rlChild.setVisibility(View.INVISIBLE);
			}else{
				ScheduleBean scheduleBean=(ScheduleBean)objects.get(childPosition);
				holder.rlChild.setVisibility(View.VISIBLE);
				holder.tvNoItem.setVisibility(View.INVISIBLE);
				// Same enabled rule as the header count: 1 shows the on icons, anything else shows
				// the off icons.
				if(scheduleBean.getEnabled()==1){
					holder.ivIcon.setImageResource(R.drawable.rule_on);
					holder.ivControl.setImageResource(R.drawable.auto_on);
				}else{
					holder.ivIcon.setImageResource(R.drawable.rule_off);
					holder.ivControl.setImageResource(R.drawable.auto_off);
				}
				holder.tvTitle.setText(scheduleBean.getTitle());
				holder.ivModify.setTag(scheduleBean);
				holder.ivDelete.setTag(scheduleBean);
				holder.ivControl.setTag(scheduleBean);
				holder.ivInfo.setTag(scheduleBean);
			}
		}else if(key.equals(mContext.getString(R.string.auto_scene))){
			holder.rlBackground.setVisibility(View.VISIBLE);
			if(objects.size()==0&&childPosition==0){//无数据
				holder.tvNoItem.setVisibility(View.VISIBLE);
				holder.tvNoItem.setText(R.string.auto_control_no_scene);
				holder.rlChild.setVisibility(View.INVISIBLE);
			}else{//有数据
				holder.rlChild.setVisibility(View.VISIBLE);
				holder.tvNoItem.setVisibility(View.INVISIBLE);
				// Scenes have no enabled state, so they always get the play control and the on
				// icon.
				holder.ivControl.setImageResource(R.drawable.auto_play);
				SceneBean sceneBean=(SceneBean)objects.get(childPosition);
				holder.ivIcon.setImageResource(R.drawable.rule_on);
				holder.tvTitle.setText(sceneBean.getTitle());
				holder.ivModify.setTag(sceneBean);
				holder.ivDelete.setTag(sceneBean);
				holder.ivControl.setTag(sceneBean);
				holder.ivInfo.setTag(sceneBean);
			}
		}
		//监听删除，修改事件
		holder.ivDelete.setOnClickListener(onModifyClickListener);
		// The listener tells the actions apart by view and the item by the bean type in its tag.
		holder.ivModify.setOnClickListener(onModifyClickListener);
		holder.ivControl.setOnClickListener(onModifyClickListener);
		holder.ivInfo.setOnClickListener(onModifyClickListener);

		// Edit mode shows delete and modify and removes control and info from layout; normal mode
		// does the reverse.
		if(startModify){
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivModify.setVisibility(View.VISIBLE);
			holder.ivControl.setVisibility(View.GONE);
			holder.ivInfo.setVisibility(View.GONE);
		}else{
			holder.ivDelete.setVisibility(View.GONE);
			holder.ivModify.setVisibility(View.GONE);
			holder.ivControl.setVisibility(View.VISIBLE);
			holder.ivInfo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; interaction goes only through the icon listeners.
		return false;
	}

	public void setOnModifyClickListener(View.OnClickListener onModifyClickListener) {
		this.onModifyClickListener = onModifyClickListener;
	}

	/**
	 * Stores the mode and redraws so every visible child picks up the icon swap.
	 */
	public void startModify(boolean startModify) {
		this.startModify=startModify;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Points each map entry at the new bean's lists, so header counts and child rows come from the
	 * same bean.
	 */
	public void refreshData(AquariumBean aquariumBean) {
		this.aquariumBean=aquariumBean;
		childs.put(mContext.getString(R.string.auto_rule), aquariumBean.getRuleList());
		childs.put(mContext.getString(R.string.auto_schedule), aquariumBean.getScheduleList());
		childs.put(mContext.getString(R.string.auto_scene), aquariumBean.getSceneList());
		AutoControlAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one inflated child row for reuse.
	 */
	static class ChildViewHolder{
		ImageView ivIcon;
		TextView tvNoItem;
		ImageView ivControl;
		RelativeLayout rlChild;
		TextView tvTitle;
		ImageView ivModify;
		ImageView ivInfo;
		ImageView ivDelete;
		RelativeLayout rlBackground;
	}

	/**
	 * Caches the title, arrow and count views of one group header.
	 */
	static class GroupViewHolder{
		TextView listviewGroupCategory;
		ImageView ivGroupArrow;
		TextView tvNum;
	}

}
