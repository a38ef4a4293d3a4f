/*
 * Second step of building a rule: shows the rule's commands in a drag-sort list where rows can be
 * reordered or removed, and opens AddActionActivity to add more. The aquarium and the rule come
 * from SystemConstant.currentAquariumBean and RuleActivity.ruleBean. onResume re-reads the rule's
 * commands, so the list and the empty hint match them each time the fragment returns to the
 * foreground.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.RuleActionDragSortListViewAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.AddActionActivity;
import cn.quavonix.aq.view.activity.RuleActivity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class RuleStep2Fragment extends Fragment {

    private View view;
    private DragSortListView dslvAction;
    private TextView tvAddInfo;
    private AquariumBean aquariumBean;
    private RuleBean ruleBean;
    private ArrayList<String> actions;
    private Menu menus;
    private Toolbar toolbar;
    private RuleActionDragSortListViewAdapter ruleActionDragSortListViewAdapter;

    public RuleStep2Fragment() {
    }

    public static RuleStep2Fragment newInstance(AquariumBean aquariumBean) {
        RuleStep2Fragment f = new RuleStep2Fragment();
        Bundle args = new Bundle();
        args.putParcelable("aquarium", aquariumBean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rule_step2, container, false);

        tvAddInfo = (TextView) view.findViewById(R.id.tv_add_info);


        aquariumBean = SystemConstant.currentAquariumBean;

        actions = new ArrayList<>();
        // The current aquarium's action-device entries, passed to AddActionActivity as the actions
        // it can offer.
        actions.addAll((ArrayList<String>) aquariumBean.getActionDevices().clone());

        ruleBean = RuleActivity.ruleBean;

        System.out.println("triigers.size" + actions.size());

        ruleActionDragSortListViewAdapter = new RuleActionDragSortListViewAdapter(getActivity(), ruleBean.getCommands());
        dslvAction = ((DragSortListView) view.findViewById(R.id.dslv_action));

        dslvAction.setRemoveListener(onRemove);
        dslvAction.setDropListener(onDrop);

        dslvAction.setAdapter(ruleActionDragSortListViewAdapter);
        // Dragged rows end in onDrop, and removed rows end in onRemove.
        dslvAction.setDragEnabled(true);

        setHasOptionsMenu(true);
        setBar();
        return view;
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A move is a remove followed by an insert: from 0 to 2 in [A,B,C] first gives
                    // [B,C], then inserting at 2 gives [B,C,A].
                    if (from != to) {
                        CommandBean item = (CommandBean) ruleActionDragSortListViewAdapter.getItem(from);
                        ruleActionDragSortListViewAdapter.remove(from);
                        ruleActionDragSortListViewAdapter.insert(item, to);
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // which is the position of the removed row in the adapter.
                    ruleActionDragSortListViewAdapter.remove(which);
                }
            };


    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.rule_add_action:
                    Intent intent = new Intent(getActivity(), AddActionActivity.class);
                    // The "rule" flag and the aquarium id travel with the action list to
                    // AddActionActivity.
                    intent.putExtra("flag","rule");
                    intent.putExtra("aquarium",aquariumBean.getId());
                    intent.putStringArrayListExtra("actions",actions);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };

    private void setBar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The activity's toolbar is used here only to route clicks on rule_add_action.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_rule_add_action, menu);
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // The adapter is updated only when commands exist, while the hint covers both null and
        // empty: 0 commands shows tvAddInfo, and 1 or more hides it.
        if (ruleBean.getCommands() != null)
        ruleActionDragSortListViewAdapter.update(ruleBean.getCommands());
        if ( ruleBean.getCommands()== null || ruleBean.getCommands().size() == 0){
            tvAddInfo.setVisibility(View.VISIBLE);
        }else {
            tvAddInfo.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
