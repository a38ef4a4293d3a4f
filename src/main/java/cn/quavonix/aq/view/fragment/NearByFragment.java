package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.NearByPeopleAdapter;
import cn.quavonix.aq.bean.NearByPeople;
import cn.quavonix.aq.view.activity.FriendActivity;

import com.yuntongxun.kitsdk.ECDeviceKit;

/**
 * People nearby (FriendActivity.nearByPeoples). Pulling down sends the location again and reloads
 * the list; a row's icon chats with a friend or adds the person as a friend.
 */
public class NearByFragment extends BaseFragment {

    private SwipeRefreshLayout srlNearby;
    private ListView lvNearby;
    private NearByPeopleAdapter nearByPeopleAdapter;

    private View.OnClickListener mAddOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NearByPeople nearByPeople = (NearByPeople) v.getTag();
            if (nearByPeople.isFriend()) {
                ECDeviceKit.getIMKitManager().startConversationActivity(nearByPeople.getId(), nearByPeople.getNickName());
            } else {
                ((FriendActivity) getActivity()).addFriend(nearByPeople.getId());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        srlNearby = (SwipeRefreshLayout) view.findViewById(R.id.srl_nearby);
        lvNearby = (ListView) view.findViewById(R.id.lv_nearby);
        nearByPeopleAdapter = new NearByPeopleAdapter(getActivity(), FriendActivity.nearByPeoples);
        nearByPeopleAdapter.setAddOnClickListener(mAddOnClickListener);
        lvNearby.setAdapter(nearByPeopleAdapter);
        srlNearby.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((FriendActivity) getActivity()).updateLocation();
            }
        });
        return view;
    }

    /**
     * The pager shows this page: a nearby reply may have come while another tab was shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }
    }

    /**
     * The nearby reply has come: ends the pull and shows the new list.
     */
    public void stopFresh() {
        srlNearby.setRefreshing(false);
        refresh();
    }

    @Override
    public void refresh() {
        if (nearByPeopleAdapter != null) {
            nearByPeopleAdapter.refreshData();
        }
    }
}
