/*
 * Sends scene requests (add, update, remove, list, execute) to a device over a peer connection and
 * turns the JSON replies into listener calls. Each request method stores the caller's listener in
 * a static field. It then registers a ResponseHandler under a numeric call id in the connection's
 * mReqRspHashMap and sends the command with SendCommand. If sending fails, the handler is taken
 * out again and false is returned. The matching reply handler checks for code 0 with message
 * "Success" and calls whichever listener the static field holds at that moment; a List reply also
 * rebuilds the scene list of every aquarium in SystemConstant.aquariumList.
 */
package cn.quavonix.aq.manager;

import android.text.TextUtils;

import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance from getInstance serves every connection, so every request method and reply handler
 * shares the same listener fields.
 */
public class SceneManager extends BaseManager {

    private String Tag = SceneManager.class.getSimpleName();

    /**
     * Reply handlers read these fields when a reply arrives, not when its request was sent, so a
     * reply to an earlier request goes to whichever listener a later call of the same kind
     * installed.
     */
    private static AddCallBack addCallBack;
    private static UpdateCallBack updateCallBack;
    private static RemoveCallBack removeCallBack;
    private static ListCallBack listCallBack;
    private static ExecuteCallBack executeCallBack;

    public static SceneManager getInstance() {
        return SceneManagerInstance.instance;
    }

    private SceneManager() {
    }

    /**
     * Holder class: the instance is created once, on the first call to getInstance, under the
     * JVM's class-initialisation locking.
     */
    private static class SceneManagerInstance {
        private static final SceneManager instance = new SceneManager();
    }

    /**
     * 添加情景模式
     */
    public boolean Add(ConnectionEntity conn, String params, AddCallBack callBack) {
        log(Tag, "Add. UID = " + conn.getUid() + ", params = " + params);
        // Replaces any listener left by an earlier Add; the Add reply handler reads this field.
        addCallBack = callBack;
        ResponseHandler res = new ResponseHandler();
        // The key is whole seconds. A key still in use on this connection is stepped past to the
        // next free value.
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        res.setCallback(mSceneManagerAddCallBack);
        // The handler is stored before the send so the call id already maps to it when a reply
        // carrying that id is looked up.
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.Add", params, callid);
        // On a failed send the handler is removed, so no entry lingers for a request that never
        // went out and the listener is never called for it.
        if (succ == false) {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    /**
     * 更新情景模式
     */
    public boolean Update(ConnectionEntity conn, String params, UpdateCallBack callBack) {
        log(Tag, "UPdate. UID = " + conn.getUid() + ", params = " + params);
        updateCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mSceneManagerUpdateCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.Update", params, callid);
        // The register, send, roll-back order matches Add; only the command name and the reply
        // handler differ.
        if (succ) {
            return true;
        } else {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * 删除场景
     */
    public boolean Remove(ConnectionEntity conn, String params, RemoveCallBack callBack) {
        log(Tag, "Remove. UID = " + conn.getUid() + ", params = " + params);
        removeCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mSceneManagerRemoveCallBack);
        conn.mReqRspHashMap.put(callid, res);
        // When removal fails, the reply handler passes the raw reply text back to the listener.
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.Remove", params, callid);
        if (succ) {
            return true;
        } else {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * 查询情景模式列表
     */
    public boolean List(ConnectionEntity conn, ListCallBack callBack) {
        log(Tag, "List. UID = " + conn.getUid());
        listCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        // List takes no parameters, so the command carries an empty JSON object, "{}".
        JSONObject jParams = new JSONObject();
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mSceneManagerListCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.List", jParams.toString(), callid);
        if (!succ) {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    /**
     * 查询情景模式列表
     */
    public boolean List(ConnectionEntity conn, ListCallBack callBack, int masterCallId) {
        log(Tag, "List. UID = " + conn.getUid());
        listCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        // A nonzero masterCallId shifts the seconds key. For example, at second 1000 with
        // masterCallId 3 the first key tried is 1003, and if 1003 is taken the probe below moves
        // to 1004; a negative masterCallId moves the key lower.
        if (masterCallId != 0) {
            callid += masterCallId;
        }
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        JSONObject jParams = new JSONObject();
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mSceneManagerListCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.List", jParams.toString(), callid);
        if (!succ) {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    /**
     * 执行情景模式
     */
    public boolean Execute(ConnectionEntity conn, String params, ExecuteCallBack callBack) {
        log(Tag, "Remove. UID = " + conn.getUid() + ", params = " + params);
        executeCallBack = callBack;
        // The key here is in milliseconds, not the whole seconds used by the other request
        // methods.
        long callid = System.currentTimeMillis();
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mSceneManagerExecuteCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "SceneManager.Execute", params, callid);
        if (succ) {
            return true;
        } else {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * In the reply handlers the int argument is 0 on success and -1 on failure, whatever its name.
     */
    public interface AddCallBack {
        public void onAddResponseCallBack(int masterCallId, String data);
    }

    public interface UpdateCallBack {
        public void onUpdateResponseCallBack(int masterCallId, String data);
    }

    public interface RemoveCallBack {
        public void onRemoveResponseCallBack(int masterCallId, String data);
    }

    /**
     * The list holds SceneBean objects typed as Object; the List reply handler calls this only on
     * success.
     */
    public interface ListCallBack {
        public void onListResponseCallBack(int masterCallId, ArrayList<Object> entity);
    }

    public interface ExecuteCallBack {
        public void onExecuteResponseCallBack(int masterCallId);
    }

    private ResponseHandler.ResponseCallback mSceneManagerAddCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "SceneManager.Add get response=" + respStr);
            String sceneId = null;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                // Both the code and the message must match. Any other reply reaches the callback
                // as a failure.
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        JSONObject result = respObj.getJSONObject("result");
                        // The reply's result.id is passed on as the scene id. A missing field
                        // throws and is caught below, and the callback gets a failure.
                        sceneId = result.getString("id");
                        if (addCallBack != null) {
                            addCallBack.onAddResponseCallBack(0, sceneId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // sceneId is set only just before the success call, so a listener that throws there is
            // caught above and is not called a second time with -1.
            if (sceneId == null && addCallBack != null)
                addCallBack.onAddResponseCallBack(-1, null);
        }
    };

    private ResponseHandler.ResponseCallback mSceneManagerUpdateCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "SceneManager.Update get response=" + respStr);
            String sceneId = null;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        JSONObject result = respObj.getJSONObject("result");
                        sceneId = result.getString("id");
                        if (updateCallBack != null)
                            updateCallBack.onUpdateResponseCallBack(0, sceneId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null sceneId here means the reply failed, had no result.id, or could not be
            // parsed.
            if (sceneId == null && updateCallBack != null)
                updateCallBack.onUpdateResponseCallBack(-1, null);
        }
    };

    private ResponseHandler.ResponseCallback mSceneManagerRemoveCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "SceneManager.Remove get response=" + respStr);
            boolean done = false;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        // done is set before the listener runs, so an exception thrown by the
                        // listener does not also produce a -1 call.
                        done = true;
                        if (removeCallBack != null)
                            removeCallBack.onRemoveResponseCallBack(0, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the listener gets the raw reply text, not null as with Add and Update.
            if (!done && removeCallBack != null)
                removeCallBack.onRemoveResponseCallBack(-1, respStr);
        }
    };

    private ResponseHandler.ResponseCallback mSceneManagerListCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "SceneManager.List get response=" + respStr);
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        // All aquariums' scene lists are emptied once code and message pass,
                        // before result or scenes is read. If either is missing, or a later step
                        // throws, the lists stay empty or only partly refilled and no listener is
                        // called.
                        for (int i = 0; i < SystemConstant.aquariumList.size(); i++) {
                            SystemConstant.aquariumList.get(i).getSceneList().clear();
                        }
                        JSONObject jsonObject = respObj.getJSONObject("result");
                        JSONArray jsonArray = jsonObject.getJSONArray("scenes");
                        ArrayList<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SceneBean deviceBean = new SceneBean(jsonArray.getJSONObject(i));
                            String place = deviceBean.getPlace();
                            // A scene with an empty or null place goes into the returned list but
                            // is attached to no aquarium.
                            if (!TextUtils.isEmpty(place)) {
                                AquariumBean bean = AquariumBean.findAquariumById(place);
                                bean.getSceneList().add(deviceBean);
                            }
                            // The returned list keeps the reply's order and holds every scene,
                            // whether placed or not.
                            list.add(deviceBean);
                        }
                        // Only this success path calls the listener; unlike the other handlers
                        // here, a failed or unparsable List reply reaches no listener at all.
                        if (listCallBack != null)
                            listCallBack.onListResponseCallBack(0, list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ResponseHandler.ResponseCallback mSceneManagerExecuteCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "SceneManager.Execute get response=" + respStr);
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                // A parsable reply that fails gives -1, while a reply that cannot be parsed or
                // lacks code or message calls no listener.
                if (rspCode == 0 && "Success".equals(rspMsg)) { // 返回成功
                    if (executeCallBack != null)
                        executeCallBack.onExecuteResponseCallBack(0);
                } else {
                    if (executeCallBack != null)
                        executeCallBack.onExecuteResponseCallBack(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
