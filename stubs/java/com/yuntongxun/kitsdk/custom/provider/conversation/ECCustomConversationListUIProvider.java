// Stand-in for the IM kit's ECCustomConversationListUIProvider (a hook for the conversation list's
// long-click menu); not the maker's code.
package com.yuntongxun.kitsdk.custom.provider.conversation;

import android.support.v4.app.Fragment;

import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;

import java.util.List;

public interface ECCustomConversationListUIProvider {
    List<String> getCustomConversationItemLongClickMenu(Fragment fragment, ECConversation conversation);
}
