/*
 * Wraps outgoing device traffic in JSON envelopes for the manager subclasses. Requests go through
 * SendCommand, which builds a "req" object with method, callid and parsed params, records the
 * callid on the connection and schedules a delayed timeout message before sending. Notifications
 * go through SendNotify as a "notif" object with no callid or timeout tracking. Each send returns
 * false when building or sending throws.
 */
package cn.quavonix.aq.manager;

import android.os.Message;
import android.util.Log;

import cn.quavonix.aq.view.activity.BoxDetailActivity;

import com.tutk.p2p.ConnectionEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseManager {

    private String Tag = "BaseManager";

    public void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Builds a message such as
     * {"type":"req","method":"CameraManager.List","callid":42,"params":{}} and sends it to UID.
     * params must be JSON object text; otherwise the JSONObject constructor throws, and the method
     * returns false without sending.
     */
    public boolean SendCommand(ConnectionEntity connectionEntity, String UID, String method, String params, long callid) {
        if (!isDeviceConnected(connectionEntity)) {
            log(Tag, "Device connect is wrong.");
            return false;
        }
        try {
            JSONObject jRoot = new JSONObject();
            jRoot.put("type", "req");
            jRoot.put("method", method);
            jRoot.put("callid", callid);
            JSONObject jParam = new JSONObject(params);
            jRoot.put("params", jParam);
            String msg = jRoot.toString();
            // The timeout is scheduled before sending. If sendMessage throws, the callid stays in
            // countdowns and the delayed message is still posted, even though false is returned.
            countDownMethod(connectionEntity, callid);
            connectionEntity.sendMessage(UID, msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uses the same envelope and timeout tracking as the five-argument form and only passes topic
     * on to the connection's send.
     */
    public boolean SendCommand(ConnectionEntity connectionEntity,String UID, String method, String params, long callid, String topic) {
        if (!isDeviceConnected(connectionEntity)) {
            log(Tag, "Device connect is wrong.");
            return false;
        }
        try {
            JSONObject jRoot = new JSONObject();
            jRoot.put("type", "req");
            jRoot.put("method", method);
            jRoot.put("callid", callid);
            JSONObject jParam = new JSONObject(params);
            jRoot.put("params", jParam);
            String msg = jRoot.toString();
            countDownMethod(connectionEntity, callid);
            connectionEntity.sendMessage(UID, msg, topic);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Tracks the pending call and schedules a timeout message for it after 20 seconds.
    private void countDownMethod(ConnectionEntity connectionEntity, long callid) {
        // The list is created lazily on the connection, so every request sent over one connection
        // adds to the same list.
        if (connectionEntity.countdowns == null) {
            connectionEntity.countdowns = new ArrayList<String>();
        }
        connectionEntity.countdowns.add(String.valueOf(callid));
        // Each call takes a fresh Message from the handler, and the callid travels as a string,
        // the same form stored in countdowns.
        Message countdownMessage = BoxDetailActivity.getHandler().obtainMessage();
        countdownMessage.what = 1001;
        countdownMessage.obj = String.valueOf(callid);
        BoxDetailActivity.getHandler().sendMessageDelayed(countdownMessage, 20000L);
    }

    /**
     * Notifications carry no callid, so no timeout is scheduled for them. data must be JSON object
     * text, or the call returns false.
     */
    public boolean SendNotify(ConnectionEntity connectionEntity, String name, String data, String topic) {
        log(Tag, "SendNotify. name = " + name +", data = " + data);
        if (!isDeviceConnected(connectionEntity)) {
            log(Tag, "Device connect is wrong.");
            return false;
        }
        try {
            JSONObject jRoot = new JSONObject();
            jRoot.put("type", "notif");
            jRoot.put("name", name);
            JSONObject jData = new JSONObject(data);
            jRoot.put("data", jData);
            String msg = jRoot.toString();
            connectionEntity.sendNotify(msg, topic);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isDeviceConnected(ConnectionEntity connectionEntity) {
        return true;
    }
}
