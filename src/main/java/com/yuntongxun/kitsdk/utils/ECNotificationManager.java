/*
 * Builds and posts the single new-message notification whose tap opens the chat screen for a
 * session, and clears it again. A lazily created singleton holds the app context.
 * showCustomNewMessageNotification looks up the contact's nickname and reads unread counts from
 * the conversation store. It gets the ticker and texts from getTickerText, getContentTitle and
 * getContentText, and picks sound, vibration and light defaults from user preferences. Every
 * message is posted under one id, so each new one replaces the last, and forceCancelNotification
 * removes it.
 */
package com.yuntongxun.kitsdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yuntongxun.eckitsdk.R;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.kitsdk.core.CCPAppManager;
import com.yuntongxun.kitsdk.db.ContactSqlManager;
import com.yuntongxun.kitsdk.db.ConversationSqlManager;
import com.yuntongxun.kitsdk.setting.ECPreferenceSettings;
import com.yuntongxun.kitsdk.setting.ECPreferences;
import com.yuntongxun.kitsdk.ui.ECChattingActivity;

/**
 * IM消息通知
 * ECNotificationManager后台通知管理，消息通知、新消息提示等功能
 */
public class ECNotificationManager {
    public static ECNotificationManager mInstance;
    /**
     * The instance is created on the first call with the app context, and later calls share that
     * one instance.
     */
    public static ECNotificationManager getInstance() {
        if (null == mInstance) {
            mInstance = new ECNotificationManager(CCPAppManager.getContext());
        }
        return mInstance;
    }

    private static NotificationManager mNotificationManager;
    private Context mContext;
    private ECNotificationManager(Context ctx) {
        mContext = ctx;
    }
    public final static int CCP_NOTIFICATOIN_ID_CALLING = 1;
    public static final int NOTIFY_ID_PUSHCONTENT = 35;
    /***
     * 新消息提醒
     */
    public final void showCustomNewMessageNotification(Context context, String pushContent, String fromUserName, String sessionId, int msgType) {
        LogUtil.w(LogUtil.getLogUtilsTag(ECNotificationManager.class), "showCustomNewMessageNotification pushContent： "
                + pushContent + ", fromUserName: " + fromUserName + " ,msgType: " + msgType);

        // The contact's nickname serves as the title and as both name extras; the fromUserName
        // parameter is only logged.
        String resolveTitle = ContactSqlManager.getContact(sessionId).getNickname();
        Intent i = new Intent(mContext, ECChattingActivity.class);
        i.putExtra("nofification_type","pushcontent_notification");
        i.putExtra("Intro_Is_Muti_Talker", true);
        i.putExtra("Main_FromUserName", resolveTitle);
        i.putExtra("Main_Session", sessionId);
        i.putExtra("MainUI_User_Last_Msg_Type", msgType);
        // SINGLE_TOP with CLEAR_TOP reuses a chat screen already in the task and drops the
        // activities above it instead of stacking another one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.yuntongxun.kitsdk.conversation.target", sessionId);
        i.putExtra("contact_user", resolveTitle);
        // Request code 35 with FLAG_UPDATE_CURRENT makes each new notification rewrite the extras
        // of the existing pending intent, so a tap opens the newest session. FLAG_ONE_SHOT lets
        // that intent fire only once.
        PendingIntent pendingIntent
            = PendingIntent.getActivity(mContext, NOTIFY_ID_PUSHCONTENT, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // 状态栏滚动提示的内容
        String notificationTicket = getTickerText(mContext, resolveTitle, msgType);

        int sessionCountUnRead = ConversationSqlManager.getInstance().qureySessionUnreadCount();
        int messageCountUnRead = ConversationSqlManager.getInstance().qureyAllSessionUnreadCount();
        // 设置标题：未读会话数大于1时为应用名称，否则为联系人名称
        String contentTitle = getContentTitle(context, sessionCountUnRead, resolveTitle);
        // 通知文本的题头信息
        String contentText = getContentText(context, sessionCountUnRead, messageCountUnRead, pushContent, msgType);

        // Each of these switches counts as on when it was never saved.
        boolean showNotify = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_SHOW_NOTIFY.getId(), true);
        boolean shake = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getId(), true);
        boolean sound = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND.getId(), true);
        int defaults;
        boolean vibrate;
        // With notifications on, sound plus shake gives -1 (Notification.DEFAULT_ALL) with vibrate
        // false, and sound alone gives DEFAULT_SOUND. Shake alone gives DEFAULT_VIBRATE with
        // vibrate true, and neither gives DEFAULT_LIGHTS with vibrate true. With notifications off
        // the code takes the same lights-only case, so a notification is still posted.
        if(showNotify) {
            if (sound && shake) {
                defaults = -1;
                vibrate = false;
            } else if (sound && !shake) {
                defaults = Notification.DEFAULT_SOUND;
                vibrate = false;
            } else if (!sound && shake) {
                defaults = Notification.DEFAULT_VIBRATE;
                vibrate = true;
            } else if (!sound && !shake) {
                defaults = Notification.DEFAULT_LIGHTS;
                vibrate = true;
            } else {
                defaults = -1;
                vibrate = false;
            }
        } else {
            defaults = Notification.DEFAULT_LIGHTS;
            vibrate = true;
        }


        Notification notification = NotificationUtil.buildNotification(context
                , R.drawable.ytx_notification_icon
                , defaults, vibrate
                , notificationTicket
                , contentTitle
                , contentText, null, null);

        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pendingIntent;
        NotificationManager nm
                = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing NOTIFY_ID_PUSHCONTENT replaces any earlier message notification instead of
        // adding another.
        nm.notify(NOTIFY_ID_PUSHCONTENT, notification);

    }

    public final void showKickoffNotification(Context context, String kickofftext) {
    }


    /**
     * msgType is matched against ECMessage.Type ordinals, and 1000 selects the group system
     * notice. Any unmatched value falls back to the app's label as the ticker.
     */
    public final String getTickerText(Context contex, String fromUserName, int msgType) {
        if (msgType == ECMessage.Type.TXT.ordinal()) {
            return contex.getResources().getString(R.string.notification_fmt_one_txttype, fromUserName);
        } else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
            return contex.getResources().getString(R.string.notification_fmt_one_imgtype, fromUserName);
        } else if (msgType == ECMessage.Type.VOICE.ordinal()) {
            return contex.getResources().getString(R.string.notification_fmt_one_voicetype, fromUserName);
        } else if(msgType == ECMessage.Type.FILE.ordinal()) {
            return contex.getResources().getString(R.string.notification_fmt_one_filetype, fromUserName);
        } else if(msgType == 1000) {
            // 群组系统通知
            return contex.getResources().getString(R.string.str_system_message_group_notice);
        }
        return contex.getPackageManager().getApplicationLabel(contex.getApplicationInfo()).toString();
    }

    /**
     * With 2 or more unread sessions the title becomes the app name; with 0 or 1 the contact name
     * passed in is kept.
     */
    public final String getContentTitle(Context context, int listCount, String resolveTitlt) {

         if ( listCount > 1) {
            resolveTitlt = context.getString(R.string.app_name);
         }
        return resolveTitlt;
    }

    /**
     * list is the unread session count and count is the unread message count. list 2 and count 5
     * format the multi-talker plural with 2 and 5, while list 1 and count 3 format the one-talker
     * plural with 3. With list 1 and count 1, TXT keeps the pushed text, FILE, VOICE and IMAGE
     * swap in a fixed label, and any other type keeps the pushed text.
     */
    public final String getContentText(Context context, int list, int count, String pushContent, int msgType) {

        if (list > 1) {
            pushContent = context.getResources().getQuantityString(R.plurals.notification_fmt_multi_msg_and_talker, 1,
                                                                  list, count);
        } else {
            if ((count > 1)) {

                pushContent = context.getResources().getQuantityString(R.plurals.notification_fmt_multi_msg_and_one_talker,
                                                                      count, count);
            } else {
                if (msgType == ECMessage.Type.TXT.ordinal()) {
                    // 文本消息直接显示推送内容
                } else if (msgType == ECMessage.Type.FILE.ordinal()) {
                    pushContent = context.getResources().getString(R.string.app_file);
                } else if(msgType == ECMessage.Type.VOICE.ordinal()) {
                    pushContent = context.getResources().getString(R.string.app_voice);
                } else if(msgType == ECMessage.Type.IMAGE.ordinal()) {
                    pushContent = context.getResources().getString(R.string.app_pic);
                }
            }

        }
        return pushContent;
    }

    /**
     * Clears the notification with id 0, which is neither of the two ids declared in this class.
     */
    private void cancel() {
        NotificationManager notificationManager
                = (NotificationManager) CCPAppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancel(0);
        }
    }

    /**
     * Clears id 0 first and then the message notification id 35.
     */
    public final void forceCancelNotification() {
        cancel();
        NotificationManager nm
                = (NotificationManager) CCPAppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            nm.cancel(NOTIFY_ID_PUSHCONTENT);
        }
    }

    /**
     * Always returns the main thread's looper.
     */
    public final Looper getLooper() {
        return Looper.getMainLooper();
    }
}
