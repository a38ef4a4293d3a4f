/*
 * Sends a P2PTunnelManager.StartP2PTunnelServer command over a ConnectionEntity through the
 * inherited SendCommand. Before sending, it registers a reply handler under the call id, and it
 * removes that handler if the send fails. The single instance is built lazily and reached through
 * getInstance.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PTunnelManager extends BaseManager {

    private P2PTunnelManager() {

    }

    public static P2PTunnelManager getInstance() {
        return P2PTunnelManagerInstance.instance;
    }

    private static class P2PTunnelManagerInstance {
        private static final P2PTunnelManager instance = new P2PTunnelManager();
    }

    public boolean sendTest(ConnectionEntity connectionEntity) {
        // Whole seconds plus one, the same scheme as LoginManager.Login, so the two share a key
        // when issued in the same second.
        long callid = System.currentTimeMillis() / 1000;
        callid++;
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mP2PTunelCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        // The UID parameter is a fixed string, independent of connectionEntity.getUid().
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("UID", "DEVICE_UID_PLACEHOLDER");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "P2PTunnelManager.StartP2PTunnelServer", jsonParams.toString(), callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    private ResponseHandler.ResponseCallback mP2PTunelCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String responseStr) {

        }
    };
}
