/*
 * Shows LvMenuItem rows, each an icon and a name, and routes every row's click to one shared
 * listener that tells rows apart by the Integer position in the view's tag. The item list is held
 * by reference, so its owner can refill it in place and call notifyDataSetChanged to redraw.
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
import cn.quavonix.aq.bean.LvMenuItem;

import java.util.List;

/**
 * Rows of the box-list drawer: icon and name. Each row view carries its index into the item list
 * as an Integer tag and hands clicks to the listener set with setOnClickListener.
 */
public class BoxListMenuItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The same list object the caller passed in; BoxDetailMenuItemAdapter clears and refills it
     * through its own reference.
     */
    private List<LvMenuItem> mItems;
    private View.OnClickListener mOnClickListener;

    public BoxListMenuItemAdapter(Context context, List<LvMenuItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_boxlist_menu_item, parent, false);
        }
        LvMenuItem item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_menu_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_menu_name)).setText(item.getName());
        // Reset on every call because a recycled view may have shown another row; a stale tag
        // would report the wrong position to the listener.
        convertView.setTag(position);
        // Read at draw time, so a listener set after rows are on screen reaches them only once
        // they are drawn again.
        convertView.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
