// Stand-in for the IM kit's chat screen com.yuntongxun.kitsdk.ui.ECChattingActivity: there is no IM
// server here, so it shows the chat partner and the signed-in user, and offers the kit's chat
// settings (AQContactActivity); not the maker's code.
package com.yuntongxun.kitsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.eckitsdk.R;
import com.yuntongxun.kitsdk.customsize.AQContactActivity;
import com.yuntongxun.kitsdk.db.ConversationSqlManager;

public class ECChattingActivity extends ECSuperActivity implements View.OnClickListener {
    public static final String EXTRA_TARGET = "com.yuntongxun.kitsdk.conversation.target";
    public static final String EXTRA_CONTACT_USER = "contact_user";
    public static final String EXTRA_SELF = "self";

    private String sessionId;
    private String userName;

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_TARGET);
        userName = getIntent().getStringExtra(EXTRA_CONTACT_USER);
        ((TextView) findViewById(android.R.id.text1)).setText(userName);
        ((TextView) findViewById(android.R.id.text2)).setText(getIntent().getStringExtra(EXTRA_SELF) + " → " + sessionId);
        getTopBarView().setTopBarToStatus(1, R.drawable.ytx_topbar_back_bt, "聊天设置", userName, this);
        ConversationSqlManager.getInstance().openConversation(sessionId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.btn_right) {
            Intent intent = new Intent(this, AQContactActivity.class);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("username", userName);
            startActivity(intent);
        }
    }
}
