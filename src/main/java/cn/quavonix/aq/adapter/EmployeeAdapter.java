/*
 * Lists sub-accounts by nickname and username, reusing row views through a ViewHolder kept in each
 * row's tag. An edit flag set by startModify shows or hides a delete button on every row. That
 * button carries its Employee as tag, so one shared listener knows which account to remove.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.Employee;

import java.util.ArrayList;

/**
 * Sub-accounts of the company account. In edit mode each row shows a delete button tagged with its
 * Employee.
 */
public class EmployeeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Employee> employees;
    private View.OnClickListener onDeleteClickListener;
    private boolean isModify;

    public EmployeeAdapter(Context context, ArrayList<Employee> employees) {
        mInflater = LayoutInflater.from(context);
        this.employees = employees;
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Object getItem(int position) {
        return employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of this row view: look the child views up once and keep them in the holder, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_employee, null);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Employee employee = employees.get(position);
        holder.tvNickname.setText(employee.nickName);
        holder.tvUsername.setText(employee.username);
        // Reset on each call because a recycled row may have held another employee; the delete
        // listener reads this tag to find the account.
        holder.tvDelete.setTag(employee);
        holder.tvDelete.setOnClickListener(onDeleteClickListener);
        // GONE rather than INVISIBLE, so the button takes no space outside edit mode.
        holder.tvDelete.setVisibility(isModify ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Redraws all rows so every delete button follows the new flag at once.
     */
    public void startModify(boolean startModify) {
        isModify = startModify;
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void refresh(ArrayList<Employee> employees) {
        this.employees = employees;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvNickname, tvUsername, tvDelete;
    }
}
