/*
 * Issues camera register, remove, list and update requests to a device and turns the replies into
 * callbacks or cached state. Each request method stamps a callid from the current time and maps it
 * to a ResponseHandler in the connection's mReqRspHashMap. It then sends through SendCommand and
 * removes the mapping again if sending fails. The response callbacks parse code and message and
 * report 0 or -1 through the caller's static callback, while the list reply rebuilds the global
 * camera map. All use goes through the single instance from getInstance.
 */
package cn.quavonix.aq.manager;

import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraManager extends BaseManager {

    private String Tag = "CameraManager";

    private CameraManager() {}

    /**
     * Holder class: it is initialised, and the instance created, only on the first getInstance
     * call. Class initialisation runs once, so concurrent first calls still get one instance.
     */
    private static class CameraManagerInstance {
        private static final CameraManager instance = new CameraManager();
    }

    public static CameraManager getInstance() {
        return CameraManagerInstance.instance;
    }

    public interface RegisterCallBack {
        void onRegisterResponseCallBack(int code, String id);
    }

    public interface RemoveCallBack {
        void onRemoveResponseCallBack(int code);
    }

    public interface UpdateCallBack {
        void onUpdateResponseCallBack(int code);
    }

    /**
     * The callback is stored in a static field, so only the latest caller's callback is kept, and
     * a reply to an earlier Register goes to whichever callback was set last. The callid is the
     * current time in milliseconds. Two requests on one connection in the same millisecond
     * therefore share a key, and the later handler replaces the earlier one.
     */
    public boolean Register(ConnectionEntity connectionEntity, String params, RegisterCallBack callBack) {
        log(Tag, "Register. UID = " + connectionEntity.getUid() + ", params = " + params);
        registerCallBack = callBack;
        long callid = System.currentTimeMillis();
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mCameraManagerRegisterCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "CameraManager.Register", params, callid)) {
            // Dropping the mapping on a failed send leaves no handler behind for a request that
            // never went out, and the caller gets false.
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    /**
     * This field is static, so it is shared by every Register call, and the shown code never
     * clears it after a reply.
     */
    private static RegisterCallBack registerCallBack;

    /**
     * Expects a reply shaped like {"code":0,"message":"Success","result":{"id":"..."}}.
     */
    private ResponseHandler.ResponseCallback mCameraManagerRegisterCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "CameraManager.Register get response=" + message);
            try {
                JSONObject jRoot = new JSONObject(message);
                int rspCode = jRoot.getInt("code");
                String rspMsg = jRoot.getString("message");

                // Code 0 with the message exactly "Success" reports 0 with the id, and code -100
                // reports -1 with a null id. Any other code, or a reply missing code, message or
                // result id, reaches no callback at all.
                if (rspCode == 0 && "Success".equals(rspMsg)) {
                    JSONObject jParam = jRoot.getJSONObject("result");
                    String id = jParam.getString("id");
                    if (registerCallBack != null) {
                        registerCallBack.onRegisterResponseCallBack(0, id);
                    }
                } else if (-100 == rspCode ) {
                    if (registerCallBack != null) {
                        registerCallBack.onRegisterResponseCallBack(-1, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Follows the same request pattern as Register, with the callback kept in the static
     * removeCallBack.
     */
    public boolean Remove(ConnectionEntity connectionEntity, String params, RemoveCallBack callBack) {
        log(Tag, "Remove. UID = " + connectionEntity.getUid() + ", params = " + params);
        removeCallBack = callBack;
        long callid = System.currentTimeMillis();
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mCameraManagerRemoveCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "CameraManager.Remove", params, callid)) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    private static RemoveCallBack removeCallBack;

    private ResponseHandler.ResponseCallback mCameraManagerRemoveCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "CameraManager.Remove get response=" + message);
            try {
                JSONObject jRoot = new JSONObject(message);
                int rspCode = jRoot.getInt("code");
                String rspMsg = jRoot.getString("message");

                // Success is reported with 0; failure replies and parse errors with -1.
                if (rspCode == 0 && "Success".equals(rspMsg)) {
                    if (removeCallBack != null) {
                        removeCallBack.onRemoveResponseCallBack(0);
                    }
                } else if (removeCallBack != null) {
                    removeCallBack.onRemoveResponseCallBack(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (removeCallBack != null) {
                    removeCallBack.onRemoveResponseCallBack(-1);
                }
            }
        }
    };

    /**
     * Sends an empty params object. The reply is not handed to any caller callback; it is only
     * cached in SystemConstant.cameraBeanHashMap.
     */
    public boolean List(ConnectionEntity connectionEntity) {
        log(Tag, "List. UID = " + connectionEntity.getUid());
        long callid = System.currentTimeMillis();
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mCameraManagerListCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "CameraManager.List", new JSONObject().toString(), callid)) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    /**
     * delay is added to the callid: at time 1000000 with delay 300, the key becomes 1000300. This
     * keeps the key apart from another request made in the same millisecond, and the countdown
     * uses the same shifted callid. A delay of 0 gives the plain timestamp, and a negative delay
     * moves the key backwards.
     */
    public boolean List(ConnectionEntity connectionEntity, int delay) {
        log(Tag, "List. UID = " + connectionEntity.getUid());
        long callid = System.currentTimeMillis();
        if (delay != 0) {
            callid += delay;
        }
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mCameraManagerListCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "CameraManager.List", new JSONObject().toString(), callid)) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    private ResponseHandler.ResponseCallback mCameraManagerListCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "CameraManager.List get response=" + message);
            try {
                JSONObject jRoot = new JSONObject(message);
                int rspCode = jRoot.getInt("code");
                String rspMsg = jRoot.getString("message");

                // On a failure reply the cached map is left as it was. On success it is cleared
                // and refilled, so cameras missing from the reply drop out of the cache.
                if (rspCode == 0 && "Success".equals(rspMsg)) {
                    JSONObject jParam = jRoot.getJSONObject("result");
                    JSONArray jsonArray = jParam.getJSONArray("cameras");
                    // The map is a shared static field, created here on the first successful
                    // reply.
                    if (SystemConstant.cameraBeanHashMap == null) {
                        SystemConstant.cameraBeanHashMap = new HashMap<String, CameraBean>();
                    } else {
                        SystemConstant.cameraBeanHashMap.clear();
                    }
                    for(int i = 0; i < jsonArray.length(); i++) {
                        CameraBean cameraBean = new CameraBean(jsonArray.getJSONObject(i));
                        // Entries are keyed by each camera's uid, so two entries with the same uid
                        // keep only the later one. If parsing an entry throws, the map keeps only
                        // the entries added before it.
                        SystemConstant.cameraBeanHashMap.put(cameraBean.getUid(), cameraBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports like Remove: 0 only for code 0 with "Success", and -1 for any other reply or one
     * that fails to parse.
     */
    public boolean Update(ConnectionEntity connectionEntity, String params, UpdateCallBack callBack) {
        log(Tag, "Update. UID = " + connectionEntity.getUid() + ", params = " + params);
        updateCallBack = callBack;
        long callid = System.currentTimeMillis();
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback(mCameraManagerUpdateCallBack);
        connectionEntity.mReqRspHashMap.put(callid, handler);
        if (!SendCommand(connectionEntity, connectionEntity.getUid(), "CameraManager.Update", params, callid)) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
    }

    private static UpdateCallBack updateCallBack;

    private ResponseHandler.ResponseCallback mCameraManagerUpdateCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String message) {
            log(Tag, "CameraManager.Update get response=" + message);
            try {
                JSONObject jRoot = new JSONObject(message);
                int rspCode = jRoot.getInt("code");
                String rspMsg = jRoot.getString("message");

                if (rspCode == 0 && "Success".equals(rspMsg)) {
                    if (updateCallBack != null) {
                        updateCallBack.onUpdateResponseCallBack(0);
                    }
                } else  if (updateCallBack != null) {
                    updateCallBack.onUpdateResponseCallBack(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (updateCallBack != null) {
                    updateCallBack.onUpdateResponseCallBack(-1);
                }
            }
        }
    };
}
