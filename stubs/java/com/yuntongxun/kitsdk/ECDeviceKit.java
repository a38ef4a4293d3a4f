// Stand-in for the IM kit's entry point com.yuntongxun.kitsdk.ECDeviceKit; not the maker's code.
// There is no IM server here: login signs the given user in at once (it fails without a user id),
// contacts and conversations live in memory (kitsdk.db), and a chat of the signed-in user opens the
// plain ECChattingActivity.
package com.yuntongxun.kitsdk;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.kitsdk.beans.ECAuthParameters;
import com.yuntongxun.kitsdk.core.CCPAppManager;
import com.yuntongxun.kitsdk.listener.OnConnectSDKListener;
import com.yuntongxun.kitsdk.ui.ECChattingActivity;
import com.yuntongxun.kitsdk.utils.LogUtil;

public class ECDeviceKit {
    private static final ECDeviceKit instance = new ECDeviceKit();

    /**
     * Error code of a login without a user id.
     */
    private static final int NO_USER = 1;

    /**
     * The user's own nickname, as shown to chat partners.
     */
    private String nickName;

    /**
     * The signed-in user, or null before a login.
     */
    private String userId;

    public static void login(ECAuthParameters parameters, OnConnectSDKListener listener) {
        if (parameters.getUserId() == null || parameters.getUserId().isEmpty()) {
            listener.onConnectState(ECDevice.ECConnectState.CONNECT_FAILED, new ECError(NO_USER));
            return;
        }
        instance.userId = parameters.getUserId();
        listener.onConnect();
        listener.onConnectState(ECDevice.ECConnectState.CONNECT_SUCCESS, new ECError(0));
    }

    public static ECDeviceKit getInstance() {
        return instance;
    }

    public static ECDeviceKit getIMKitManager() {
        return instance;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Opens the signed-in user's chat with contactId, shown under nickname; nothing before a login.
     */
    public void startConversationActivity(String contactId, String nickname) {
        if (userId == null) {
            LogUtil.w("ECDeviceKit", "not signed in: no chat with " + contactId);
            return;
        }
        Context context = CCPAppManager.getContext();
        Intent intent = new Intent(context, ECChattingActivity.class);
        intent.putExtra(ECChattingActivity.EXTRA_TARGET, contactId);
        intent.putExtra(ECChattingActivity.EXTRA_CONTACT_USER, nickname);
        intent.putExtra(ECChattingActivity.EXTRA_SELF, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
