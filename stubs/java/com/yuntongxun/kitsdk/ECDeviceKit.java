// Stand-in for the IM kit's entry point com.yuntongxun.kitsdk.ECDeviceKit; not the maker's code.
// There is no IM server here: login reports success at once, contacts and conversations live in
// memory (kitsdk.db), and a chat opens the plain ECChattingActivity.
package com.yuntongxun.kitsdk;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.kitsdk.beans.ECAuthParameters;
import com.yuntongxun.kitsdk.core.CCPAppManager;
import com.yuntongxun.kitsdk.listener.OnConnectSDKListener;
import com.yuntongxun.kitsdk.ui.ECChattingActivity;

public class ECDeviceKit {
    private static final ECDeviceKit instance = new ECDeviceKit();

    /**
     * The user's own nickname, as shown to chat partners.
     */
    private String nickName;

    public static void login(ECAuthParameters parameters, OnConnectSDKListener listener) {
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
     * Opens the chat with contactId, shown under nickname.
     */
    public void startConversationActivity(String contactId, String nickname) {
        Context context = CCPAppManager.getContext();
        Intent intent = new Intent(context, ECChattingActivity.class);
        intent.putExtra(ECChattingActivity.EXTRA_TARGET, contactId);
        intent.putExtra(ECChattingActivity.EXTRA_CONTACT_USER, nickname);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
