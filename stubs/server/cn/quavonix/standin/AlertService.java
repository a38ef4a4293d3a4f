package cn.quavonix.standin;

import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Plain stand-in for the alert (push, phone-call and SMS) service the app's ISPTool publishes to: an MQTT client on
 * the broker that listens on the sub and unsub topics and keeps the subscriptions it is sent, per box uid. ISPTool
 * waits for no reply (a delivered publish is its success), so none is sent.
 */
public class AlertService {

    private static final String SUB = "cn.quavonix.isp/sub", UNSUB = "cn.quavonix.isp/unsub";

    /** box uid -> "type target" (type xinge, tel or sms; target the push token or the number with its country code). */
    private static final Map<String, Set<String>> subscriptions = new HashMap<>();
    /** box uid -> the address of the latest message about it, as the app built it. */
    private static final Map<String, String> lastAddress = new HashMap<>();

    private static MqttClient client;

    /** Connects to the broker named by the system property aq.broker and listens. */
    public static synchronized void register() throws Exception {
        if (client != null) {
            return;
        }
        client = new MqttClient(System.getProperty("aq.broker"), "alert-service", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        client.connect(options);
        client.subscribe(new String[] {SUB, UNSUB}, new int[] {1, 1},
                new IMqttMessageListener[] {
                    (topic, m) -> receive(true, new String(m.getPayload(), StandardCharsets.UTF_8)),
                    (topic, m) -> receive(false, new String(m.getPayload(), StandardCharsets.UTF_8))});
    }

    /**
     * Payload {"did","addr","from"}; addr is "<xg|tel|sms>:<app>:<os>:<token or number>:<phone model>:<uid>:<user>:<language>".
     */
    private static synchronized void receive(boolean subscribe, String payload) {
        JSONObject message = JSONObject.parseObject(payload);
        String did = message.getString("did"), addr = message.getString("addr");
        String[] parts = addr.split(":");
        String type = parts[0].equals("xg") ? "xinge" : parts[0];
        lastAddress.put(did, addr);
        Set<String> boxSubscriptions = subscriptions.computeIfAbsent(did, k -> new TreeSet<>());
        if (subscribe) {
            boxSubscriptions.add(type + " " + parts[3]);
        } else {
            boxSubscriptions.remove(type + " " + parts[3]);
        }
    }

    /** The box's subscriptions of this type: push tokens or numbers. */
    public static synchronized Set<String> subscribed(String uid, String type) {
        Set<String> out = new TreeSet<>();
        for (String s : subscriptions.getOrDefault(uid, new TreeSet<>())) {
            if (s.startsWith(type + " ")) {
                out.add(s.substring(type.length() + 1));
            }
        }
        return out;
    }

    /** The address of the latest sub or unsub message about this box, or null. */
    public static synchronized String lastAddress(String uid) {
        return lastAddress.get(uid);
    }
}
