// Stand-in for the IM kit's ECConversation: one chat session kept in memory by ConversationSqlManager;
// not the maker's code.
package com.yuntongxun.kitsdk.ui.chatting.model;

public class ECConversation {
    private String sessionId;
    private int unreadCount;

    public ECConversation(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
