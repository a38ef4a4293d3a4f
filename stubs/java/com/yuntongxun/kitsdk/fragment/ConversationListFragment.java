// Stand-in for the IM kit's com.yuntongxun.kitsdk.fragment.ConversationListFragment: a plain list of
// the in-memory conversations (ConversationSqlManager), each opening its chat; not the maker's code.
package com.yuntongxun.kitsdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yuntongxun.kitsdk.ECDeviceKit;
import com.yuntongxun.kitsdk.core.CCPAppManager;
import com.yuntongxun.kitsdk.db.ContactSqlManager;
import com.yuntongxun.kitsdk.db.ConversationSqlManager;
import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;
import com.yuntongxun.kitsdk.ui.group.model.ECContacts;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    /**
     * Told whenever the list is read again, so the host can update unread badges.
     */
    public interface OnUpdateMsgUnreadCountsListener {
        void OnUpdateMsgUnreadCounts();
    }

    private ArrayAdapter<String> adapter;
    private List<ECConversation> conversations = new ArrayList<ECConversation>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CCPAppManager.setContext(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sessionId = conversations.get(position).getSessionId();
                ECDeviceKit.getIMKitManager().startConversationActivity(sessionId, adapter.getItem(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        freshData();
    }

    /**
     * Reads the conversations again; each row shows the contact's nickname, or the session id for
     * someone not among the contacts.
     */
    public void freshData() {
        if (adapter == null) {
            return;
        }
        conversations = ConversationSqlManager.getInstance().getConversations();
        adapter.clear();
        for (ECConversation conversation : conversations) {
            ECContacts contact = ContactSqlManager.getContact(conversation.getSessionId());
            adapter.add(contact != null && contact.getNickname() != null ? contact.getNickname() : conversation.getSessionId());
        }
        if (getActivity() instanceof OnUpdateMsgUnreadCountsListener) {
            ((OnUpdateMsgUnreadCountsListener) getActivity()).OnUpdateMsgUnreadCounts();
        }
    }
}
