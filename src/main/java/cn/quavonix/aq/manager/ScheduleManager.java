/*
 * Sends schedule requests (add, update, remove, list) to a device over a peer connection and
 * delivers the parsed JSON replies to listeners. Each request stores the caller's listener in a
 * static field, registers a ResponseHandler under a seconds-based call id in the connection's
 * mReqRspHashMap, and sends the command with SendCommand. A failed send removes the handler again
 * and returns false. The matching reply handler checks for code 0 with message "Success" and then
 * calls the listener current at that time. A successful List reply also rebuilds every aquarium's
 * schedule list in SystemConstant.aquariumList from each schedule's place.
 */
package cn.quavonix.aq.manager;

import android.text.TextUtils;

import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance from getInstance serves every connection and shares the static listener
 * fields, so only the latest listener of each kind is kept.
 */
public class ScheduleManager extends BaseManager {

    private String Tag = ScheduleManager.class.getSimpleName();

    /**
     * Read by the reply handlers when a reply arrives, so a reply to an earlier request goes to
     * the listener set by the most recent call of the same kind.
     */
    private static AddCallBack addCallBack;
    private static UpdateCallBack updateCallBack;
    private static RemoveCallBack removeCallBack;
    private static ListCallBack listCallBack;

    public static ScheduleManager getInstance() {
        return ScheduleManagerInstance.instance;
    }

    private ScheduleManager() {
    }

    /**
     * Holder class: the instance is created once, on the first call to getInstance, under the
     * JVM's class-initialisation locking.
     */
    private static class ScheduleManagerInstance {
        private static final ScheduleManager instance = new ScheduleManager();
    }

    /**
     * 添加任务
     */
    public boolean Add(ConnectionEntity conn, String params, AddCallBack callBack) {
        log(Tag, "Add. UID = " + conn.getUid() + ", params = " + params);
        addCallBack = callBack;
        // Seconds resolution. A key still in use on this connection is stepped past to the next free value.
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mScheduleManagerAddCallBack);
        // Registered before sending so the call id already maps to this handler when the reply
        // comes back.
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "ScheduleManager.Add", params, callid);
        if (succ) {
            return true;
        } else {
            // A failed send removes the handler, so no entry lingers and the listener is never
            // called for this request.
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * 更新任务
     */
    public boolean Update(ConnectionEntity conn, String params, UpdateCallBack callBack) {
        log(Tag, "UPdate. UID = " + conn.getUid() + ", params = " + params);
        updateCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mScheduleManagerUpdateCallBack);
        conn.mReqRspHashMap.put(callid, res);
        // Same call id scheme and roll-back as Add; on success the reply handler passes back
        // result.id.
        boolean succ = SendCommand(conn, conn.getUid(), "ScheduleManager.Update", params, callid);
        if (succ) {
            return true;
        } else {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * 删除任务
     */
    public boolean Remove(ConnectionEntity conn, String params, RemoveCallBack callBack) {
        log(Tag, "Remove. UID = " + conn.getUid() + ", params = " + params);
        removeCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mScheduleManagerRemoveCallBack);
        conn.mReqRspHashMap.put(callid, res);
        // When removal fails, the listener receives the raw reply text.
        boolean succ = SendCommand(conn, conn.getUid(), "ScheduleManager.Remove", params, callid);
        if (succ) {
            return true;
        } else {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
    }

    /**
     * 查询任务列表
     */
    public boolean List(ConnectionEntity conn, ListCallBack callBack) {
        log(Tag, "List. UID = " + conn.getUid());
        listCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        // No parameters are needed, so the command carries an empty JSON object, "{}".
        JSONObject jParams = new JSONObject();
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mScheduleManagerListCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "ScheduleManager.List", jParams.toString(), callid);
        if (!succ) {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    /**
     * 查询任务列表
     */
    public boolean List(ConnectionEntity conn, ListCallBack callBack, int masterCallId) {
        log(Tag, "List. UID = " + conn.getUid());
        listCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        if (masterCallId != 0) {
            // A nonzero masterCallId offsets the seconds key. For example, at second 500 with
            // masterCallId 2 the first key tried is 502, then 503 if 502 is taken; a negative
            // masterCallId moves the key lower.
            callid += masterCallId;
        }
        while (conn.mReqRspHashMap.containsKey(callid)) callid++;
        JSONObject jParams = new JSONObject();
        ResponseHandler res = new ResponseHandler();
        res.setCallback(mScheduleManagerListCallBack);
        conn.mReqRspHashMap.put(callid, res);
        boolean succ = SendCommand(conn, conn.getUid(), "ScheduleManager.List", jParams.toString(), callid);
        if (!succ) {
            conn.mReqRspHashMap.remove(callid);
            return false;
        }

        return true;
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
     * The list holds ScheduleBean objects typed as Object, in the order the reply gives them.
     */
    public interface ListCallBack {
        public void onListResponseCallBack(int masterCallId, ArrayList<Object> entity);
    }

    /**
     * Only code 0 with message "Success" reaches a callback with its data. Other replies and parse
     * exceptions reach it with -1 and null data (the raw reply for Remove, a null list for List).
     */
    private ResponseHandler.ResponseCallback mScheduleManagerAddCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "ScheduleManager.Add get response=" + respStr);
            String scheduleId = null;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        JSONObject result = respObj.getJSONObject("result");
                        // A reply without result.id throws here and leaves scheduleId null, so the
                        // listener gets -1.
                        scheduleId = result.getString("id");
                        if (addCallBack != null) {
                            addCallBack.onAddResponseCallBack(0, scheduleId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // scheduleId is non-null only once the success call was reached, so a listener that
            // throws there is not called again with -1.
            if (scheduleId == null && addCallBack != null)
                addCallBack.onAddResponseCallBack(-1, null);
        }
    };

    private ResponseHandler.ResponseCallback mScheduleManagerUpdateCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "ScheduleManager.Update get response=" + respStr);
            String scheduleId = null;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) {
                    if ("Success".equals(rspMsg)) {
                        JSONObject result = respObj.getJSONObject("result");
                        // As with Add, a missing result.id throws and ends in the -1 call below.
                        scheduleId = result.getString("id");
                        if (updateCallBack != null)
                            updateCallBack.onUpdateResponseCallBack(0, scheduleId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scheduleId == null && updateCallBack != null)
                updateCallBack.onUpdateResponseCallBack(-1, null);
        }
    };

    private ResponseHandler.ResponseCallback mScheduleManagerRemoveCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "ScheduleManager.Remove get response=" + respStr);
            boolean done = false;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) { // 返回成功
                    if ("Success".equals(rspMsg)) {
                        // done is set before the listener runs, so a throwing listener does not
                        // also trigger the -1 call.
                        done = true;
                        if (removeCallBack != null)
                            removeCallBack.onRemoveResponseCallBack(0, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!done && removeCallBack != null)
                removeCallBack.onRemoveResponseCallBack(-1, respStr);
        }
    };

    private ResponseHandler.ResponseCallback mScheduleManagerListCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity, String respStr) {
            log(Tag, "ScheduleManager.List get response=" + respStr);
            boolean done = false;
            try {
                JSONObject respObj = new JSONObject(respStr);
                int rspCode = respObj.getInt("code");
                String rspMsg = respObj.getString("message");
                if (rspCode == 0) {
                    if ("Success".equals(rspMsg)) {
                        // result and schedules are read before any aquarium list is cleared, so a
                        // reply missing them leaves the existing schedule lists untouched.
                        JSONObject jsonObject = respObj.getJSONObject("result");
                        JSONArray jsonArray = jsonObject.getJSONArray("schedules");
                        ArrayList<Object> list = new ArrayList<Object>();
                        // Each aquarium's schedule list is emptied before refilling, so schedules
                        // no longer in the reply disappear locally.
                        for (int i = 0; i < SystemConstant.aquariumList.size(); i++) {
                            SystemConstant.aquariumList.get(i).getScheduleList().clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ScheduleBean deviceBean = new ScheduleBean(jsonArray.getJSONObject(i));
                            String place = deviceBean.getPlace();
                            // A schedule with an empty or null place goes into the returned list
                            // but is attached to no aquarium.
                            if (!TextUtils.isEmpty(place)) {
                                AquariumBean bean = AquariumBean.findAquariumById(place);
                                bean.getScheduleList().add(deviceBean);
                                System.out.println("ScheduleSize=" + bean.getScheduleList().size());
                            }
                            list.add(deviceBean);
                        }
                        // done is set before the listener runs, so a throwing listener does not
                        // also get the -1 call.
                        done = true;
                        if (listCallBack != null)
                            listCallBack.onListResponseCallBack(0, list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is also reached when building a bean throws partway, after the aquarium lists
            // were already cleared and partly refilled.
            if (!done && listCallBack != null)
                listCallBack.onListResponseCallBack(-1, null);
        }
    };


}
