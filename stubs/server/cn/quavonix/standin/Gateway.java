package cn.quavonix.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Plain stand-in for the gateway device (box): an MQTT client on the broker that answers the app's requests
 * from the state it keeps and sends the events the app listens for. It speaks the cloud (WLAN) form of the link:
 * requests arrive zlib-compressed on DOWNLINK/&lt;hash&gt;/device_core, where the hash is MD5(uid) for the topic
 * check and MD5("a"+uid+"b"+password+"c") for everything else; replies go to UPLINK/&lt;same hash&gt;/&lt;source&gt;
 * and events to UPLINK/&lt;hash&gt;/event/&lt;name&gt;. Several boxes, each with its own uid and password.
 * Requests are dispatched by method name to the handlers registered with {@link #handle}, one at a time, in order.
 */
public class Gateway {

    /** Answers one request; returns the reply's "result", a {@link #reply} for the whole reply, or {@link #NO_REPLY}. */
    public interface Handler {
        Object answer(Box box, JSONObject params) throws Exception;
    }

    /** A whole reply: code, message and any other top-level fields (type and callid are added). */
    public static class Reply extends JSONObject {
    }

    /** Returned by a handler that leaves the request unanswered. */
    public static final Object NO_REPLY = new Object();

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, Box> BOXES = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gateway-standin");
        t.setDaemon(true);
        return t;
    });
    private static MqttClient client;

    public static void start(String broker) throws Exception {
        client = new MqttClient(broker, "gateway-standin", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("admin");
        options.setPassword("password".toCharArray());
        options.setAutomaticReconnect(true);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] payload = message.getPayload();
                WORKER.execute(() -> receive(topic, payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect(options);
        client.subscribe("DOWNLINK/+/device_core", 1);
        GatewayDevices.register();
        GatewaySystem.register();
        GatewayAutomation.register();
        GatewayCameras.register();
        AlertService.register();
    }

    /** Registers the handler of one wire method, e.g. "RuleManager.List". */
    public static void handle(String method, Handler handler) {
        HANDLERS.put(method, handler);
    }

    /** Adds (or replaces) a box with this uid and password; it starts with no places, channels or rules. */
    public static Box addBox(String uid, String password) {
        Box box = new Box(uid, password);
        BOXES.put(uid, box);
        return box;
    }

    public static Box box(String uid) {
        return BOXES.get(uid);
    }

    /** A reply with this code and message, e.g. reply(-100, "Exist"); add top-level fields with put. */
    public static Reply reply(int code, String message) {
        Reply r = new Reply();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static void receive(String topic, byte[] payload) {
        try {
            String hash = topic.split("/")[1];
            JSONObject request = JSON.parseObject(inflate(payload));
            String method = request.getString("method");
            for (Box box : BOXES.values()) {
                boolean check = hash.equals(md5(box.uid));
                if (check && "Connection.EncryptTopicCheck".equals(method) || !check && box.knows(hash)) {
                    box.answer(hash, request);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && inflater.needsInput()) {
                throw new IllegalArgumentException("not a whole zlib stream");
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toString("UTF-8");
    }

    static byte[] deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    static void publish(String topic, JSONObject body) {
        try {
            client.publish(topic, new MqttMessage(deflate(body.toJSONString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One box: its credentials and the state the handlers read and change. */
    public static class Box {
        public final String uid;
        public volatile String username = "admin";
        public volatile String password;
        /** Places: {"id","title","order","icon_type","icon_data","addresses":[],"ipcams":[]}. */
        public final List<JSONObject> places = new CopyOnWriteArrayList<>();
        /** Channels by address: {"address","id","name","label","functype","sensorunit","sensorvalue","basicvalue","place","user_tag"}. */
        public final Map<String, JSONObject> channels = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Devices in reach that are in no network, by address (see addNearby, press). */
        public final Map<String, JSONObject> nearby = new ConcurrentHashMap<>();
        /** "idle", "including" or "excluding". */
        public volatile String mode = "idle";
        /** Cameras: {"id","uid","password","title"}. */
        public final List<JSONObject> cameras = new CopyOnWriteArrayList<>();
        /** Rules, scenes and schedules as the app sends them (RuleBean/SceneBean/ScheduleBean.toParams) with their "id". */
        public final List<JSONObject> rules = new CopyOnWriteArrayList<>();
        public final List<JSONObject> scenes = new CopyOnWriteArrayList<>();
        public final List<JSONObject> schedules = new CopyOnWriteArrayList<>();
        public volatile String timeZone = "GMT+08:00";
        /** System info: firmware_version; storage ("Used","Total" in MB) and flash ("used","total" in kB) figures. */
        public final Map<String, Object> system = new JSONObject();
        /** Every request received, oldest first: {"method","params"}. */
        public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
        /** When false the box takes requests but answers none (a box gone off line). */
        public volatile boolean answering = true;
        /** Topic hashes of the sessions that passed the topic check (events go to each). */
        final Set<String> sessions = new CopyOnWriteArraySet<>();
        private int ids;

        Box(String uid, String password) {
            this.uid = uid;
            this.password = password;
            system.put("firmware_version", "1.0.0");
            system.put("storage_used", 120);
            system.put("storage_total", 3600);
            system.put("flash_used", 20480);
            system.put("flash_total", 61440);
        }

        /** The topic hash of a session with this password. */
        public String digest(String password) {
            return md5("a" + uid + "b" + password + "c");
        }

        boolean knows(String hash) {
            return sessions.contains(hash) || hash.equals(digest(password));
        }

        /** Lets the session with this topic hash in (the topic check passed). */
        public void admit(String hash) {
            sessions.add(hash);
        }

        /** A fresh id for a place, rule, scene, schedule or camera. */
        public synchronized String newId() {
            return uid + "_" + (++ids);
        }

        /** Adds a place; its id "SN0521_AAAAAAAAAAAAAAAAAAAA" is the one personal mode opens. */
        public Map<String, Object> addPlace(String id, String title) {
            JSONObject place = new JSONObject(true);
            place.put("id", id);
            place.put("title", title);
            place.put("order", places.size() + 1);
            place.put("icon_type", "icon_type_2");
            place.put("icon_data", "icon_data_2");
            place.put("addresses", new JSONArray());
            place.put("ipcams", new JSONArray());
            places.add(place);
            return place;
        }

        public JSONObject place(String id) {
            for (JSONObject place : places) {
                if (place.getString("id").equals(id)) {
                    return place;
                }
            }
            return null;
        }

        /**
         * Adds a channel (functype 100 pH, 11 temperature, 101 water level, 23 switch, 47 feeder) at
         * zwave://0/27/&lt;node&gt;/1, with this raw reading (temperature in 0.1 ℃) as both sensorvalue and basicvalue,
         * to the place with this id (none when null).
         */
        public Map<String, Object> addChannel(int node, String name, int functype, double value, String placeId) {
            JSONObject channel = channel(node, name, functype, value);
            channel.put("place", placeId == null ? "" : placeId);
            channels.put(channel.getString("address"), channel);
            if (placeId != null) {
                place(placeId).getJSONArray("addresses").add(channel.getString("address"));
            }
            return channel;
        }

        /** A device in reach that is in no network yet: it joins when its button is pressed while the box includes. */
        public Map<String, Object> addNearby(int node, String name, int functype, double value) {
            JSONObject channel = channel(node, name, functype, value);
            channel.put("place", "");
            nearby.put(channel.getString("address"), channel);
            return channel;
        }

        private JSONObject channel(int node, String name, int functype, double value) {
            JSONObject channel = new JSONObject(true);
            channel.put("address", "zwave://0/27/" + node + "/1");
            channel.put("id", uid + "." + node + ".1");
            channel.put("name", name);
            channel.put("label", functype == 23 ? "Switch" : name);
            channel.put("functype", functype);
            channel.put("sensorunit", functype == 11 ? 1 : 0);
            channel.put("sensorvalue", value);
            channel.put("basicvalue", value);
            return channel;
        }

        /** The device at this address reports a new reading (channel.sensorvalueUpdated). */
        public void reading(String address, double value) {
            JSONObject channel = channels.get(address);
            channel.put("sensorvalue", value);
            channel.put("basicvalue", value);
            JSONObject reading = new JSONObject(true);
            reading.put("address", address);
            reading.put("sensorunit", channel.getIntValue("sensorunit"));
            reading.put("sensorvalue", value);
            event("channel.sensorvalueUpdated", new JSONObject().fluentPut("channels", new JSONArray().fluentAdd(reading)));
        }

        /** Starts inclusion or exclusion; refused while the box is in either. */
        Object enter(String newMode) {
            if (!mode.equals("idle")) {
                return reply(-1, "Busy: " + mode);
            }
            mode = newMode;
            later(GatewayDevices.STEP, () -> event("gateway.modeChanged", new JSONObject().fluentPut("mode", newMode)));
            return null;
        }

        /**
         * The user presses the button of the device at this address (in the network or nearby): while the box
         * excludes, the device leaves the network; while it includes, a nearby device joins it; else nothing.
         */
        public void press(String address) {
            WORKER.execute(() -> {
                long step = GatewayDevices.STEP;
                if (mode.equals("excluding")) {
                    mode = "idle";
                    event("gateway.modeChanged", new JSONObject().fluentPut("mode", "excluded"));
                    later(step, () -> {
                        if (channels.containsKey(address)) {
                            leave(address);
                        } else {
                            event("gateway.deviceExcluded", new JSONObject().fluentPut("addresses", new JSONArray().fluentAdd(address)));
                        }
                    });
                } else if (mode.equals("including") && nearby.containsKey(address)) {
                    mode = "idle";
                    event("gateway.modeChanged", new JSONObject().fluentPut("mode", "querying"));
                    later(step, () -> {
                        JSONObject channel = nearby.remove(address);
                        channels.put(address, channel);
                        event("gateway.deviceIncluded", new JSONObject().fluentPut("channels", new JSONArray().fluentAdd(channel)));
                    });
                    later(2 * step, () -> event("DeviceManager.deviceUpdated", new JSONObject().fluentPut("operate", "Included")));
                }
            });
        }

        /** The device leaves the network (excluded or removed as failed): it is nearby again, reset. */
        void leave(String address) {
            JSONObject channel = channels.remove(address);
            for (JSONObject place : places) {
                place.getJSONArray("addresses").remove(address);
            }
            channel.put("place", "");
            channel.remove("user_tag");
            channel.remove("failed");
            nearby.put(address, channel);
            event("gateway.deviceExcluded", new JSONObject().fluentPut("addresses", new JSONArray().fluentAdd(address)));
            later(GatewayDevices.STEP, () -> event("DeviceManager.deviceUpdated", new JSONObject().fluentPut("operate", "Excluded")));
        }

        /** Parses this JSON object text, gives it a fresh "id" when it has none, adds it to this list (e.g. box.rules). */
        @SuppressWarnings("unchecked")
        public Map<String, Object> seed(List<?> into, String json) {
            JSONObject item = JSON.parseObject(json, com.alibaba.fastjson.parser.Feature.OrderedField);
            item.putIfAbsent("id", newId());
            ((List<Object>) into).add(item);
            return item;
        }

        /** Sends an event, e.g. event("channel.sensorvalueUpdated", {"channels":[…]}), to every session. */
        public void event(String name, Object data) {
            JSONObject body = new JSONObject(true);
            body.put("type", "notif");
            body.put("name", name);
            body.put("data", data);
            CloudHistory.reported(this, name, data);
            for (String hash : sessions) {
                publish("UPLINK/" + hash + "/event/" + name, body);
            }
        }

        /** Runs this on the gateway's thread after a delay (event sequences). */
        public void later(long millis, Runnable step) {
            WORKER.schedule(() -> {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, millis, TimeUnit.MILLISECONDS);
        }

        /** The params of the latest request of this method, or null. */
        public Map<String, Object> lastRequest(String method) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getString("method").equals(method)) {
                    return requests.get(i).getJSONObject("params");
                }
            }
            return null;
        }

        /** Waits until a request of this method has come (counting from the given number of requests). */
        public Map<String, Object> awaitRequest(String method, int after, long maxMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + maxMillis;
            do {
                for (int i = after; i < requests.size(); i++) {
                    if (requests.get(i).getString("method").equals(method)) {
                        return requests.get(i).getJSONObject("params");
                    }
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            return null;
        }

        private void answer(String hash, JSONObject request) {
            String method = request.getString("method");
            JSONObject params = request.getJSONObject("params");
            JSONObject logged = new JSONObject(true);
            logged.put("method", method);
            logged.put("params", params == null ? new JSONObject() : params);
            requests.add(logged);
            if (!answering) {
                return;
            }
            Object result;
            Handler handler = HANDLERS.get(method);
            try {
                result = handler == null ? reply(-1, "Method not found") : handler.answer(this, logged.getJSONObject("params"));
            } catch (Exception e) {
                e.printStackTrace();
                result = reply(-1, String.valueOf(e));
            }
            if (result == NO_REPLY) {
                return;
            }
            JSONObject body = new JSONObject(true);
            body.put("type", "resp");
            body.put("callid", request.get("callid"));
            if (result instanceof Reply) {
                body.putAll((Reply) result);
            } else {
                body.put("code", 0);
                body.put("message", "Success");
                body.put("result", result == null ? new JSONObject() : result);
            }
            publish("UPLINK/" + hash + "/" + request.getString("source"), body);
        }
    }

    /** A JSON array of these values (handy for results). */
    static JSONArray array(List<?> values) {
        return new JSONArray(new ArrayList<Object>(values));
    }
}
