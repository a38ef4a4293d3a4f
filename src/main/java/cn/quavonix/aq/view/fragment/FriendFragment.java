/*
 * Shows the user's friends as an expandable list inside `FriendActivity`, reading the activity's
 * static `groups` and `childs` collections. Tapping a friend opens a chat with them through
 * `ECDeviceKit`. A long press asks for confirmation and then calls `activity.removeFriend`. The
 * list is reloaded from the shared data each time the fragment resumes.
 */
package cn.quavonix.aq.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.FriendListAdapter;
import cn.quavonix.aq.bean.FriendBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.view.activity.FriendActivity;

import com.yuntongxun.kitsdk.ECDeviceKit;

public class FriendFragment extends BaseFragment {

    private Toolbar toolbar;
    private Menu menus;
    private FriendActivity activity;
    private View view;
    private FriendListAdapter friendListAdapter;
    private ExpandableListView lvFriends;
    private RelativeLayout rlAll;

    /**
     * Each item view's tag must be a `FriendBean`. Returning true consumes the long press, so the
     * click listener does not also open a chat.
     */
    private View.OnLongClickListener onLongClickListener =  new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            FriendBean friendBean = (FriendBean) v.getTag();
            removeDialog(friendBean);
            return true;
        }
    };

    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FriendBean friendBean = (FriendBean) v.getTag();
            // Starts the conversation using the friend's id as the target and the nickname as the
            // title.
            ECDeviceKit.getIMKitManager().startConversationActivity(friendBean.getId(), friendBean.getNickName());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast in `onCreate`, so the host must be a `FriendActivity`; the dialog later uses it to
        // remove friends.
        activity = (FriendActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend, container, false);
        lvFriends = (ExpandableListView) view.findViewById(R.id.lv_friends);
        // A null group indicator hides the expand arrows, and the transparent selector removes the
        // press highlight.
        lvFriends.setGroupIndicator(null);
        lvFriends.setVerticalScrollBarEnabled(false);
        ColorDrawable drawable_tranparent_ = new ColorDrawable(Color.TRANSPARENT);
        lvFriends.setSelector(drawable_tranparent_);
        // The adapter reads the activity's static lists, so changes to them appear after
        // `refreshData`.
        friendListAdapter = new FriendListAdapter(getActivity(), FriendActivity.groups, FriendActivity.childs);
        friendListAdapter.setOnItemClickListener(mItemOnClickListener);
        friendListAdapter.setOnLongClickListener(onLongClickListener);
        lvFriends.setAdapter(friendListAdapter);
        rlAll = (RelativeLayout) view.findViewById(R.id.rl_all);
        setHasOptionsMenu(true);
        setBar();
        return view;
    }

    private void setBar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Every toolbar menu click is consumed without any action.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return true;
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // Reloads before the base `onResume`; `refresh` checks for null because it can run before
        // the view and adapter exist.
        refresh();
        super.onResume();
    }

    private void showInfo() {
        // Shows or hides the `rlAll` section.
        rlAll.setVisibility(View.VISIBLE);
    }

    private void hideInfo() {
        rlAll.setVisibility(View.GONE);
    }

    @Override
    public  void refresh(){
        if(friendListAdapter!=null){
            friendListAdapter.refreshData();
        }
    }

    private void removeDialog(final FriendBean friendBean) {
        String nickName = friendBean.getNickName();

        final CustomsizeDialog removeDialog = new CustomsizeDialog(getActivity());
        removeDialog.setTitle(getString(R.string.dialog_title_alert));
        // The user cannot dismiss the dialog with back or by touching outside; it closes only
        // through its two buttons.
        removeDialog.setCancelable(false);
        removeDialog.setCanceledOnTouchOutside(false);
        // The prompt is built around the friend's nickname.
        removeDialog.setContent("确认删除" + nickName + "吗？");
        removeDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity does the removal, then the dialog is closed.
                activity.removeFriend(friendBean);
                removeDialog.dismiss();
            }
        });

        removeDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });
        removeDialog.show();
    }
}
