/*
 * Shows a contact's nickname with one button that broadcasts a request to add or remove that
 * contact as a friend, and closes when the matching result broadcast arrives. Friend ids live in a
 * static list that every instance shares and that setFriends fills. onCreate reads that list to
 * label the button and registers the receiver that keeps it current. onDestroy unregisters the
 * receiver.
 */
package com.yuntongxun.kitsdk.customsize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongxun.eckitsdk.R;
import com.yuntongxun.kitsdk.ui.ECSuperActivity;

import java.util.ArrayList;

public class AQContactActivity extends ECSuperActivity implements View.OnClickListener {

    /**
     * The list is static, so it outlives any one screen. getFriends hands out this same list, not
     * a copy, so callers see later add and remove results.
     */
    private static ArrayList<String> friends = new ArrayList<String>();
    String sessionId;
    boolean isFriend;


    private BroadcastReceiver myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("myReceiver receive");
            String id = intent.getStringExtra("id");
            // An add result appends the id and a remove result drops its first occurrence. If the
            // id is this screen's session, the screen then closes instead of relabelling the
            // button, so isFriend is never left stale on screen.
            if(intent.getAction().equals("cn.aq.addfriend.result")) {
                friends.add(id);
            } else if(intent.getAction().equals("cn.aq.removefriend.result")) {
                friends.remove(id);
            }
            if(id.equals(sessionId)) {
                hideSoftKeyboard();
                finish();
            }
        }
    };

    public static void setFriends(ArrayList<String> friend) {
        // Clearing before copying makes the list mirror the argument exactly, e.g. ["a","b"]
        // followed by setFriends(["c"]) leaves ["c"].
        friends.clear();
        friends.addAll(friend);
    }
    public static ArrayList<String> getFriends() {
        return friends;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aq_contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityState(savedInstanceState);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("cn.aq.addfriend.result");
        mFilter.addAction("cn.aq.removefriend.result");
        // This must stay paired with unregisterReceiver in onDestroy, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(myReceiver,mFilter);
    }

    private void initActivityState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("sessionId");

        String username = intent.getStringExtra("username");
        Button button = (Button) findViewById(R.id.bt_add_friend);

        TextView tv_nickName = (TextView) findViewById(R.id.nick_name);
        tv_nickName.setText(username);

        // Expects a sessionId extra whenever friends is non-empty. With friends ["a","b"] and
        // sessionId "b", the button gets the remove label and a click sends the remove request;
        // otherwise a click sends the add request.
        for(int i=0; i<friends.size(); i++) {
            if(sessionId.equals(friends.get(i))) {
                button.setText("删除好友");
                isFriend = true;
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("what");
                if(isFriend) {
                    Intent intent = new Intent();
                    intent.setAction("cn.aq.removefriend");
                    intent.putExtra("id", sessionId);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("cn.aq.addfriend");
                    intent.putExtra("id", sessionId);
                    sendBroadcast(intent);
                }
            }
        });
        // Passing this activity as the listener routes the top bar's back button to onClick below.
        getTopBarView().setTopBarToStatus(1, R.drawable.ytx_topbar_back_bt, null, "聊天设置", this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            hideSoftKeyboard();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }
}
