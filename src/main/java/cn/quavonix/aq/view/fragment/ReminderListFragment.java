/*
 * Lists stored reminders and lets the user open, toggle, delete or add them, using the host
 * activity's toolbar as this screen's action bar. The reminder list is loaded from SharedUtil when
 * the view is created, and that same list object is handed to ReminderListAdapter, so row
 * callbacks can edit it directly and then refresh the adapter. Each row change is applied in three
 * places together: the Reminder object, its system alarm through ReminderManager, and the
 * SharedUtil store. An edit mode toggled from the toolbar menu hides the add action and tells the
 * adapter to show its editing controls.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.ReminderListAdapter;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.reminder.ReminderManager;
import cn.quavonix.aq.util.FragmentManagerTool;
import cn.quavonix.aq.util.SharedUtil;

import java.util.ArrayList;

public class ReminderListFragment extends BaseFragment {

    private ListView lvReminder;
    private TextView tvEmpty;
    private Toolbar toolbar;
    private Menu menus;
    /**
     * True while the list is in edit mode; the edit menu item flips it and pushes the new value to
     * the adapter through startModify.
     */
    private boolean isModify;

    private ReminderListAdapter reminderListAdapter;

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    /**
     * getData replaces this list wholesale, so it must be reassigned before the adapter is built
     * on it.
     */
    private ArrayList<Reminder> reminders = new ArrayList<>();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both ids read the Reminder from the clicked view's tag, so the adapter must tag each
            // of these views with its row's Reminder.
            Reminder reminder = (Reminder) v.getTag();
            switch (v.getId()) {
                case R.id.rl_bg:
                    ReminderFragment reminderFragment = new ReminderFragment();
                    Bundle bundle = new Bundle();
                    // Opens ReminderFragment with the existing reminder and flag 1; the add menu
                    // action opens it with no arguments at all.
                    bundle.putInt("flag", 1);
                    bundle.putParcelable("reminder", reminder);
                    reminderFragment.setArguments(bundle);
                    FragmentManagerTool.addToBackStackFragment(getActivity().getSupportFragmentManager(), reminderFragment, R.id.boxdetail_content);
                    break;
                case R.id.tv_delete:
                    reminder.isEnable = true;
                    // The alarm is cancelled and the stored entry is removed by id before the row
                    // leaves the in-memory list, which the adapter then redraws.
                    ReminderManager.cancelAlarm(getActivity(), reminder);
                    SharedUtil.getInstance().removeReminder(reminder.id);
                    reminders.remove(reminder);
                    reminderListAdapter.refresh(reminders);
                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Reminder reminder = (Reminder) buttonView.getTag();
            // Switching on schedules the alarm and switching off cancels it; either way the new
            // state is written back with updateReminder so a later queryAllReminder returns it.
            if (isChecked) {
                reminder.isEnable = true;
                ReminderManager.createAlarm(getActivity(),reminder);
            } else {
                reminder.isEnable = false;
                ReminderManager.cancelAlarm(getActivity(), reminder);
            }
            SharedUtil.getInstance().updateReminder(reminder);
        }
    };
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // menus is only assigned in onCreateOptionsMenu, so this relies on the menu
                    // having been created before any toolbar click arrives.
                    isModify = !isModify;
                    if (isModify) {
                        menus.findItem(R.id.action_add).setVisible(false);
                        menus.findItem(R.id.action_edit).setTitle(R.string.action_exit_edit);
                    } else {
                        menus.findItem(R.id.action_add).setVisible(true);
                        menus.findItem(R.id.action_edit).setTitle(R.string.edit);
                    }
                    reminderListAdapter.startModify(isModify);
                    break;

                case R.id.action_add:
                    FragmentManagerTool.addToBackStackFragment(getActivity().getSupportFragmentManager(), new ReminderFragment(), R.id.boxdetail_content);
                    break;
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and menu_assign is added to the toolbar.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_reminder_list, null);
    }

    private void setBar() {
        // The toolbar belongs to the host activity; it is made the support action bar and gets
        // this fragment's back-navigation and menu listeners.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_more_reminder));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBar();
        // getData must run before the adapter is created, or the adapter would be built on the
        // empty list the field started with.
        getData();
        lvReminder = ((ListView) view.findViewById(R.id.lv_reminder));
        reminderListAdapter = new ReminderListAdapter(getActivity(), reminders);

        tvEmpty = ((TextView) view.findViewById(R.id.tv_empty));
        // With no reminders, the ListView shows tvEmpty in place of rows.
        lvReminder.setEmptyView(tvEmpty);

        reminderListAdapter.setOnClickListener(onClickListener);
        reminderListAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
        lvReminder.setAdapter(reminderListAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu is kept in menus so the edit toggle can hide the add item and rename
        // the edit item.
        getActivity().getMenuInflater().inflate(R.menu.menu_assign, menu);
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getData() {
        reminders = SharedUtil.getInstance().queryAllReminder();
    }
}
