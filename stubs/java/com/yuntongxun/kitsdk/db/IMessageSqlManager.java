// Stand-in for the IM kit's message table (com.yuntongxun.kitsdk.db.IMessageSqlManager): a session's
// messages live in its in-memory conversation; not the maker's code.
package com.yuntongxun.kitsdk.db;

public class IMessageSqlManager {

    /**
     * Deletes the chat with sessionId, dropping its conversation from the list.
     *
     * @return 1 when a conversation was deleted, else 0
     */
    public static int deleteChattingMessage(String sessionId) {
        return ConversationSqlManager.getInstance().removeConversation(sessionId) ? 1 : 0;
    }
}
