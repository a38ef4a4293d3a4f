/*
 * Feeds the More grid four fixed cells from two parallel resource arrays, so the icon and the name
 * at the same index form one cell. The cell count comes from the icon array alone, and recycled
 * cell views are refilled on each getView call.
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

/**
 * Cells of the More grid. The order is fixed and BoxDetailMoreFragment acts on the position: 0
 * device management, 1 reboot the box, 2 work log, 3 reminders.
 */
public class BoxDetailMoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Kept index-aligned with names. Adding, removing or reordering an entry here without the same
     * change there pairs an icon with the wrong text, or throws ArrayIndexOutOfBoundsException in
     * getView, since getCount counts only this array.
     */
    private final int[] icons = {R.drawable.more_device_manage, R.drawable.more_reboot,
            R.drawable.more_worklog, R.drawable.more_reminder};
    private final int[] names = {R.string.boxdetail_more_device_manage, R.string.boxdetail_more_reboot,
            R.string.boxdetail_more_worklog, R.string.boxdetail_more_reminder};

    public BoxDetailMoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id boxed as an Integer, not the text; a caller wanting the
        // label must resolve it with getString.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_more_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_more_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.tv_more_name)).setText(names[position]);
        return convertView;
    }
}
