/*
 * Sends client register, unregister, timestamp refresh and reset requests over a device
 * connection. Register and Unregister file their handler in a map and address a UID, both supplied
 * by the caller. RefreshTimestamp uses the connection's own map and UID, and the caller supplies
 * the callid for all three. Their response callbacks only log the reply, while Reset uses a
 * time-based callid and registers no handler.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import java.util.HashMap;

public class ClientManager extends BaseManager {

    private String Tag = "ClientManager";

    private ClientManager() {}

    private static class ClientManagerInstance {
        private static final ClientManager instance = new ClientManager();
    }

    public static ClientManager getInstance() {
        return ClientManagerInstance.instance;
    }

    /**
     * mReqRspHashMap here is the parameter, not the connection's field, so the caller chooses
     * where the handler is filed and supplies the callid. A callid already in that map has its
     * handler replaced.
     */
    public boolean Register(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap, String UID, String params, long callid) {
        log(Tag, "Register. UID = " + UID + ", params = " + params);
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mClientManagerRegisterCallBack);
        mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, UID, "ClientManager.Register", params, callid)) {
            // Removing the entry on failure leaves that callid with no handler in the map.
            mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    /**
     * Only logs the reply, so a true result from Register means only that the request was sent.
     */
    private ResponseHandler.ResponseCallback mClientManagerRegisterCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "ClientManager.Register get response=" + message);
        }
    };

    /**
     * Mirrors Register with the method ClientManager.Unregister and its own logging callback.
     */
    public boolean Unregister(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap, String UID, String params, long callid) {
        log(Tag, "Unregister. UID = " + UID + ", params = " + params);
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mClientManagerUnregisterCallBack);
        mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, UID, "ClientManager.Unregister", params, callid)) {
            mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    private ResponseHandler.ResponseCallback mClientManagerUnregisterCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "ClientManager.Unregister get response=" + message);
        }
    };

    /**
     * Unlike Register, the handler goes into the connection's own mReqRspHashMap, and the request
     * targets the connection's UID; the callid still comes from the caller.
     */
    public boolean RefreshTimestamp(ConnectionEntity connectionEntity, String params, long callid) {
        log(Tag, "RefreshTimestamp. UID = " + connectionEntity.getUid() + ", params = " + params);
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mClientManagerRefreshTimestampCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "ClientManager.RefreshTimestamp", params, callid)) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    private ResponseHandler.ResponseCallback mClientManagerRefreshTimestampCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "ClientManager.RefreshTimestamp get response=" + message);
        }
    };

    /**
     * No handler is put in any map, so no response callback is tied to this callid. SendCommand
     * still adds the callid to the connection's countdowns and schedules its timeout message.
     */
    public boolean Reset(ConnectionEntity connectionEntity, String params) {
        log(Tag, "Connect. UID = " + connectionEntity.getUid() + ", params = " + params);
        long callid = System.currentTimeMillis();
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "ZWaveController.Reset", params, callid)) {
            return false;
        }
        return true;
    }

}
