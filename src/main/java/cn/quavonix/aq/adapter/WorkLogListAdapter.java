/*
 * Lists work log entries, each as a formatted time and a location, from a list that starts empty
 * and is replaced whole by refresh. Row views are reused through a ViewHolder kept in each row's
 * tag.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.WorkLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Work log entries in the order given to refresh: the time of each (sent in seconds) and where it
 * was written.
 */
public class WorkLogListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 before the first refresh.
     */
    private ArrayList<WorkLog> worklogs = new ArrayList<>();
    /**
     * Formats in the device's default time zone to minute precision, so seconds are dropped from
     * the shown time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public WorkLogListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return worklogs.size();
    }

    @Override
    public Object getItem(int position) {
        return worklogs.get(position);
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
            convertView = mInflater.inflate(R.layout.listview_work_log, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_work_log_time);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_work_log_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkLog workLog = worklogs.get(position);
        // The time arrives in seconds and Date takes milliseconds, hence the factor of 1000: 90
        // seconds becomes 90000 ms.
        holder.tvTime.setText(sdf.format(new Date(workLog.getTime() * 1000)));
        holder.tvLocation.setText(workLog.getLocation());
        return convertView;
    }

    static class ViewHolder {
        TextView tvTime;
        TextView tvLocation;
    }

    public void refresh(ArrayList<WorkLog> list) {
        // Keeps the passed list itself, not a copy.
        worklogs = list;
        notifyDataSetChanged();
    }
}
