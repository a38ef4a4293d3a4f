/*
 * Lists nearby people with a distance label, a nickname and a button whose icon shows whether the
 * person is already a friend. Distance is measured from the coordinates currently held by
 * LocationUtil's singleton. Friendship is checked against FriendActivity's static friend map on
 * every bind. The button is tagged with its NearByPeople so the listener given to
 * setAddOnClickListener can act on that person.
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
import cn.quavonix.aq.bean.FriendBean;
import cn.quavonix.aq.bean.NearByPeople;
import cn.quavonix.aq.util.LocationUtil;
import cn.quavonix.aq.view.activity.FriendActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class NearByPeopleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private View.OnClickListener mAddOnClickListener;
    private ArrayList<NearByPeople> nearByPeoples;

    /**
     * Holds the caller's list; refreshData only redraws, so changes must be made to this same
     * list.
     */
    public NearByPeopleAdapter(Context context ,ArrayList<NearByPeople> nearByPeoples) {

        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.nearByPeoples = nearByPeoples;

    }

    @Override
    public int getCount() {
        return nearByPeoples.size();
    }

    @Override
    public Object getItem(int position) {
        return nearByPeoples.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_nearby_people,null);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tvHeadIcon = (ImageView) convertView.findViewById(R.id.tv_headIcon);
            holder.ivAddFriend = (ImageView) convertView.findViewById(R.id.iv_add_friend);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        NearByPeople nearByPeople = nearByPeoples.get(position);
        float dis = nearByPeople.getDistance(LocationUtil.getInstance().latitude,LocationUtil.getInstance().lontitude);
        String strs = "";
        Float distance = new Float(dis);
        // The distance is cut to a whole number before dividing. Below 1000 the label always shows
        // 1; otherwise it shows whole thousands, e.g. 2500.7 becomes 2500 and then 2.
        int extractDistance = distance.intValue();

        if(distance < 1000f){
            strs = String.format(context.getString(R.string.nearby_people_distance),"1");
        }else{
            String str = String.valueOf(extractDistance/1000);
            strs = String.format(context.getString(R.string.nearby_people_distance),str);
        }


        holder.tvLocation.setText(strs);
        holder.tvNickname.setText(nearByPeople.getNickName());

        // The icon is chosen on every bind because rows are recycled and friendship may have
        // changed since the last draw.
        if(checkIfExistFriend(nearByPeople)){
            holder.ivAddFriend.setImageResource(R.drawable.chat);
        }else{
            holder.ivAddFriend.setImageResource(R.drawable.boxlist_addbox);
        }
        holder.ivAddFriend.setTag(nearByPeople);
        holder.ivAddFriend.setOnClickListener(mAddOnClickListener);
        return convertView;
    }

    /**
     * 检查是否是好友
     */
    private boolean checkIfExistFriend(NearByPeople nearByPeople) {
        // Walks every group's friend list and stops at the first friend whose id equals the
        // person's id. It also records the result on the person through setIsFriend, so the bean
        // reflects the latest bind.
        Iterator<Map.Entry<String, ArrayList<FriendBean>>> iter = FriendActivity.childs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<FriendBean>> entry = iter.next();
            ArrayList<FriendBean> friendBeans = entry.getValue();
            for(int i = 0;i <friendBeans.size();i++){
              if(friendBeans.get(i).getId().equals(nearByPeople.getId())){
                  nearByPeople.setIsFriend(true);
                  return true;
              }
            }
        }
        nearByPeople.setIsFriend(false);
        return false;
    }

    /**
     * Only delegates to the base class; refreshData relies on it to redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder{
        TextView tvNickname,tvLocation;
        ImageView tvHeadIcon,ivAddFriend;
    }

    public void refreshData(){
        notifyDataSetChanged();
    }

    public void setAddOnClickListener(View.OnClickListener itemClickListener){
        mAddOnClickListener = itemClickListener;
    }

}
