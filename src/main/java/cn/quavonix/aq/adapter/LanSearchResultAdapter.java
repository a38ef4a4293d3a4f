/*
 * Shows the uids from a LAN search as rows with a radio button, keeping the chosen index in the
 * adapter rather than in the buttons. A tap on a row stores that row's position and redraws, so
 * only the matching button is checked. The caller reads the choice back with getChoosenPosition.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.quavonix.aq.R;

import java.util.ArrayList;

/**
 * Single-choice list of the uids found by a LAN search. The first row is chosen at the start;
 * tapping a row chooses it.
 */
public class LanSearchResultAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> resultList;
    /**
     * Starts at 0, so without a tap the first uid is the choice; it is not reset when the list
     * changes.
     */
    private int choosenPosition = 0;

    public LanSearchResultAdapter(Context context, ArrayList<String> resultList) {
        mInflater = LayoutInflater.from(context);
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_lan_search_result_item, parent, false);
            holder.tvUid = (TextView) convertView.findViewById(R.id.tv_uid);
            holder.rbChoose = (RadioButton) convertView.findViewById(R.id.rb_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvUid.setText(resultList.get(position));
        // Checked state comes only from choosenPosition, so a recycled row never keeps the check
        // of the row it showed before.
        holder.rbChoose.setChecked(position == choosenPosition);
        // A new listener per call captures this call's final position; a listener from an earlier
        // bind would choose the row the view used to show.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged redraws every row, which clears the button of the
                // previously chosen row.
                choosenPosition = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public int getChoosenPosition() {
        return choosenPosition;
    }

    static class ViewHolder {
        TextView tvUid;
        RadioButton rbChoose;
    }
}
