/*
 * Builds small JSON notifications and sends them over a ConnectionEntity without registering any
 * reply handler. The debug toggles go through the inherited SendNotify with an event name and
 * topic, while the login event goes straight to the entity's own sendNotify.
 */
package cn.quavonix.aq.manager;

import cn.quavonix.aq.application.AQApplication;

import com.tutk.p2p.ConnectionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManager extends BaseManager {

    private String Tag = "NotifyManager";

    private NotifyManager() {

    }

    public static NotifyManager getInstance() {
        return NotifyManagerInstance.instance;
    }

    private static class NotifyManagerInstance {
        private static final NotifyManager instance = new NotifyManager();
    }



    /**
     * Sends an object with debug set to on, as palals.DebugInfoToggle on topic
     * event/palals.DebugInfoToggle, and returns SendNotify's result; DebugClose sends the same
     * with off.
     */
    public boolean DebugOpen(ConnectionEntity con){
        String sendMessage = "";
        JSONObject data = new JSONObject();


        try {
            data.put("debug","on");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage = data.toString();

        return SendNotify(con, "palals.DebugInfoToggle", sendMessage, "event/palals.DebugInfoToggle");

    }

    public boolean DebugClose(ConnectionEntity con){
        String sendMessage = "";
        JSONObject data = new JSONObject();


        try {
            data.put("debug","off");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage = data.toString();

        return SendNotify(con, "palals.DebugInfoToggle", sendMessage, "event/palals.DebugInfoToggle");

    }

    /**
     * Sends a notif envelope named connection.connected whose data holds the entity's username and
     * password and the client id from AQApplication. Any exception while building or sending is
     * printed, and the caller gets no result.
     */
    public void sendLoginSuccessEvent(ConnectionEntity connectionEntity) {

        try {
            JSONObject jsonSend = new JSONObject();
            jsonSend.put("type", "notif");
            jsonSend.put("name", "connection.connected");
            JSONObject jsonData = new JSONObject();
            jsonData.put("username",connectionEntity.getUserName());
            jsonData.put("password",connectionEntity.getPassword());
            jsonData.put("clientid", AQApplication.getInstance().getMqttClientId());
            jsonSend.put("data", jsonData);
            String sendMessage = jsonSend.toString();
            connectionEntity.sendNotify("event/connection.connected", sendMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
