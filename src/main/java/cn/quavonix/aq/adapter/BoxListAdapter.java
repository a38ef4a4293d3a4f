/*
 * Lists the gateway boxes held in the shared SystemConstant.boxBeanList, followed by one trailing
 * row for adding a box. The constructor loads that shared list from stored gateway info when it is
 * still null, and the overridden notifyDataSetChanged re-reads the shared field before each
 * redraw, so changes made elsewhere show up on refresh. A single click listener serves the box
 * row, its edit and connect texts, and the add row. Box views carry their BoxBean as a tag, which
 * lets the handler find the box that was clicked.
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
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.util.GatewayListUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class BoxListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<BoxBean> boxBeanList = new ArrayList<BoxBean>();
    private BoxBean boxBean;
    private boolean isModify = false;
    private View.OnClickListener mOnClickListener;
    private Context context;

    public BoxListAdapter(Context context) {
        this.context = context;
        // Lazy load: stored gateway text from SharedUtil is parsed by GatewayListUtil and saved
        // back into SystemConstant, so later adapters and other code share the same list.
        if (SystemConstant.boxBeanList == null) {
            String info = SharedUtil.getInstance().readGatewayInfo();
            SystemConstant.boxBeanList = GatewayListUtil.getInstance()
                    .analyseGatewayInfo(info.toString());
            boxBeanList = SystemConstant.boxBeanList;
        } else {
            boxBeanList = SystemConstant.boxBeanList;
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the add entry; with 2 boxes there are 3 rows, and position 2 is the
        // add row.
        return boxBeanList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for box positions below boxBeanList.size(); the add row has no backing item.
        return boxBeanList.get(position);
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
            convertView = mInflater.inflate(R.layout.listview_boxlist_item, null);
            holder.listview_boxlist_linecolor = (View) convertView
                    .findViewById(R.id.listview_boxlist_linecolor);
            holder.listview_boxlist_boxtitle = (TextView) convertView
                    .findViewById(R.id.listview_boxlist_boxtitle);
            holder.listview_boxlist_arrow = (ImageView) convertView
                    .findViewById(R.id.listview_boxlist_arrow);
            holder.listview_edit = (TextView) convertView
                    .findViewById(R.id.edit_text);
            holder.listview_connect = (TextView) convertView
                    .findViewById(R.id.connect_text);
            holder.rl_boxlayout=(RelativeLayout)convertView.findViewById(R.id.rl_boxlayout);
            holder.rl_addlayout = (RelativeLayout) convertView.findViewById(R.id.rl_addlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // The add row sits at position == size. Both layouts are toggled in each branch
            // because a recycled view may have shown the other kind of row.
            if (position == boxBeanList.size()) {
                holder.rl_boxlayout.setVisibility(View.GONE);
                holder.rl_addlayout.setVisibility(View.VISIBLE);
                holder.rl_addlayout.setOnClickListener(mOnClickListener);
            } else {
                holder.rl_addlayout.setVisibility(View.GONE);
                holder.rl_boxlayout.setVisibility(View.VISIBLE);
                    // The field is overwritten on every call, so it only holds the most recently
                    // drawn box.
                    boxBean = (BoxBean) boxBeanList.get(position);
                    holder.listview_boxlist_boxtitle.setText(boxBean.getTitle());
                    // All three clickable views carry the same BoxBean so the shared listener can
                    // act on the box whichever one was tapped.
                    holder.listview_edit.setTag(boxBean);
                    holder.listview_connect.setTag(boxBean);
                    holder.rl_boxlayout.setTag(boxBean);
                    holder.rl_boxlayout.setOnClickListener(mOnClickListener);
                    holder.listview_edit.setOnClickListener(mOnClickListener);
                    holder.listview_connect.setOnClickListener(mOnClickListener);
            }
        // The stripe colour cycles by position, add row included; position 4 gives 4 % 3 = 1 and
        // so yellow.
        if (position % 3 == 0) {
            holder.listview_boxlist_linecolor.setBackgroundColor(context
                    .getResources().getColor(R.color.boxlist_linecolor_blue));
        } else if (position % 3 == 1) {
            holder.listview_boxlist_linecolor.setBackgroundColor(context
                    .getResources().getColor(R.color.boxlist_linecolor_yellow));
        } else {
            holder.listview_boxlist_linecolor.setBackgroundColor(context
                    .getResources().getColor(R.color.boxlist_linecolor_red));
        }

        return convertView;
    }

    /**
     * Rows already drawn pick up a new listener only after the next redraw.
     */
    public void setOnItemClickListener(
            final View.OnClickListener mOnTextOnClickListener) {
        // 将回调的控件点击事件，保存到本例
        mOnClickListener = mOnTextOnClickListener;
    }

    /**
     * Stores the flag and redraws, which through the override below also re-reads the shared box
     * list.
     */
    public void startModify(boolean modify) {
        isModify = modify;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        View listview_boxlist_linecolor;
        TextView listview_boxlist_boxtitle;
        ImageView listview_boxlist_arrow;
        TextView listview_edit;
        TextView listview_connect;
        RelativeLayout rl_addlayout;
        RelativeLayout rl_boxlayout;
    }

    @Override
    public void notifyDataSetChanged() {
        this.boxBeanList = SystemConstant.boxBeanList;
        super.notifyDataSetChanged();
    }
}
