/*
 * Fills a grid with day cells numbered 1 to 31, whatever the month, and checks those whose number
 * appears as a string in the caller's list. The list is held by reference, so the caller can add
 * or remove days and call notifyDataSetChanged to update the marks.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.datetimepicker.TextViewWithCircularIndicator;

import java.util.ArrayList;

/**
 * Grid of the days of a month, 1 to 31. A day is marked when selectedNum holds its number as a
 * string ("1" for position 0).
 */
public class DatePickerAdapter extends BaseAdapter {

    private static final int DAYS = 31;

    private LayoutInflater mInflater;
    private ArrayList<String> selectedNum;

    public DatePickerAdapter(Context context, ArrayList<String> selectedNum) {
        mInflater = LayoutInflater.from(context);
        this.selectedNum = selectedNum;
    }

    @Override
    public int getCount() {
        return DAYS;
    }

    @Override
    public Object getItem(int position) {
        return String.valueOf(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewWithCircularIndicator tvDay;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item_date, null);
        }
        tvDay = (TextViewWithCircularIndicator) convertView.findViewById(R.id.tv_day);
        String day = String.valueOf(position + 1);
        tvDay.setText(day);
        // Matching is by exact string, so "1" marks the first cell but "01" marks nothing; a null
        // list leaves every cell unchecked.
        tvDay.setChecked(selectedNum != null && selectedNum.contains(day));
        return convertView;
    }
}
