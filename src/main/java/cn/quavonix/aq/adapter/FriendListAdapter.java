/*
 * Backs a two-level expandable list of friends. Each top-level row is a GroupBean from an ordered
 * list, and its children are the FriendBean list stored in a map under that group's id. Every
 * count, child lookup and bind goes from a position to its group, then to the group id, then to
 * the map. Every group id must therefore have an entry in the map. The caller supplies click and
 * long-click listeners, which are attached to each child row along with its friend as the tag, and
 * refreshData swaps both collections for the static ones held by FriendActivity.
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
import cn.quavonix.aq.bean.FriendBean;
import cn.quavonix.aq.bean.GroupBean;
import cn.quavonix.aq.view.activity.FriendActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener onModifyClickListener,mItemOnClickListener;
    private View.OnLongClickListener mItemOnLongClickListener;
    private ArrayList<GroupBean> groups;
    /**
     * Keyed by GroupBean.getGroupId(); each list holds the friends shown under that group.
     */
    private HashMap<String, ArrayList<FriendBean>> childs;
    private AquariumBean aquariumBean;

    public FriendListAdapter(Context context, ArrayList<GroupBean> groups, HashMap<String, ArrayList<FriendBean>> childs) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.groups = groups;
        this.childs = childs;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Returns the size of the list mapped to this group's id, so the map must hold an entry for
     * every group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = childs.get(groups.get(groupPosition).getGroupId()).size();
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groups.get(groupPosition).getGroupId()).get(childPosition);
    }

    /**
     * Ids are only positions and hasStableIds returns false, so the list cannot rely on ids to
     * follow rows after the data changes.
     */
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
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder ;
        // A row is inflated only when no recycled view is passed; its child views are cached in a
        // holder set as the tag, and recycled rows read that holder back.
        if(convertView == null){
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.expandablelistview_friend_group,null);
            holder.listviewGroupCategory = (TextView) convertView.findViewById(R.id.textGroupName);
            holder.ivGroupArrow = (ImageView) convertView.findViewById(R.id.iv_group_arrow);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        }else{
            holder =  (GroupViewHolder) convertView.getTag() ;
        }

        String title;
        // A group whose name is "all" is shown with a fixed label instead of its stored name; any
        // other group shows its name.
        if(groups.get(groupPosition).getGroup().equals("all")){
            title = "所有";
        }else{
            title = groups.get(groupPosition).getGroup();
        }

        // The badge shows how many friends the group holds, e.g. a group id mapped to a list of 3
        // friends shows "3".
        int num  = childs.get(groups.get(groupPosition).getGroupId()).size();
        holder.tvNum.setText(String.valueOf(num));
        holder.listviewGroupCategory.setText(title);

        // The arrow follows isExpanded and is set on every bind, because a recycled row may still
        // show the other state.
        if(isExpanded){
            holder.ivGroupArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.eplv_arrow_down));
        }else{
            holder.ivGroupArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.boxlist_item_arrow_normal));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String key = groups.get(groupPosition).getGroupId();
        ArrayList<FriendBean> friendBeans = childs.get(key);
        ChildViewHolder holder;

        if(convertView == null){
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.expandablelistview_friend_child,null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvNoItem = (TextView) convertView.findViewById(R.id.tv_noitem);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivChat = (ImageView) convertView.findViewById(R.id.iv_chat);
            holder.rlChild = (RelativeLayout) convertView.findViewById(R.id.rl_child);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        FriendBean friendBean = friendBeans.get(childPosition);
        // The friend is stored as the row layout's tag so one shared listener can tell which
        // friend was pressed. The listeners are set again on every bind since rows are recycled
        // across positions.
        holder.rlChild.setTag(friendBean);
        holder.rlChild.setOnClickListener(mItemOnClickListener);
        holder.rlChild.setOnLongClickListener(mItemOnLongClickListener);
        holder.tvTitle.setText(friendBean.getNickName());

        return convertView;
    }

    static class GroupViewHolder{
        TextView listviewGroupCategory;
        TextView tvNum;
        ImageView ivGroupArrow;
    }

    static class ChildViewHolder{
        ImageView ivIcon,ivChat;
        RelativeLayout rlChild;
        TextView tvNoItem;
        TextView tvTitle;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener){
        mItemOnClickListener = itemClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener itemClickListener){
        mItemOnLongClickListener = itemClickListener;
    }

    /**
     * Children are not selectable through the list itself; taps reach the caller only through the
     * listeners on the child row layout.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Points the adapter at FriendActivity's static groups and childs rather than copying them, so
     * later changes to those collections appear on the next redraw.
     */
    public void refreshData(){
        childs= FriendActivity.childs;
        groups = FriendActivity.groups;
        notifyDataSetChanged();
    }
}
