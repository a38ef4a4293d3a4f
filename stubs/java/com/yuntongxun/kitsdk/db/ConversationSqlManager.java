// Stand-in for the IM kit's conversation table (com.yuntongxun.kitsdk.db.ConversationSqlManager):
// conversations are kept in memory, newest opened first; not the maker's code.
package com.yuntongxun.kitsdk.db;

import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ConversationSqlManager {
    private static final ConversationSqlManager instance = new ConversationSqlManager();
    private final LinkedHashMap<String, ECConversation> conversations = new LinkedHashMap<String, ECConversation>();

    public static ConversationSqlManager getInstance() {
        return instance;
    }

    /**
     * Number of conversations with unread messages.
     */
    public int qureySessionUnreadCount() {
        int count = 0;
        for (ECConversation conversation : conversations.values()) {
            if (conversation.getUnreadCount() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unread messages over all conversations.
     */
    public int qureyAllSessionUnreadCount() {
        int count = 0;
        for (ECConversation conversation : conversations.values()) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    public List<ECConversation> getConversations() {
        List<ECConversation> list = new ArrayList<ECConversation>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    /**
     * Opens (or re-opens) the conversation with sessionId: it moves to the top and counts as read.
     */
    public ECConversation openConversation(String sessionId) {
        ECConversation conversation = conversations.remove(sessionId);
        if (conversation == null) {
            conversation = new ECConversation(sessionId);
        }
        conversation.setUnreadCount(0);
        conversations.put(sessionId, conversation);
        return conversation;
    }

    public boolean removeConversation(String sessionId) {
        return conversations.remove(sessionId) != null;
    }
}
