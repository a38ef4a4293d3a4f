package cn.quavonix.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway stand-in's connection check, places and devices (Connection.EncryptTopicCheck, PlaceManager.*,
 * DeviceManager.*), registered with Gateway.handle. Inclusion and exclusion follow a Z-Wave controller: the box
 * enters a mode, and a device joins or leaves when its button is pressed (Box.press) while the box is in it.
 */
public class GatewayDevices {

    /** Pause between the events of one sequence, so the app's dialogs are up before the next event. */
    static final long STEP = 300;

    static void register() {
        // topic check: "t" must be the hash of this box's uid and password; "r" "1" lets the session in
        Gateway.handle("Connection.EncryptTopicCheck", (box, params) -> {
            boolean ok = box.digest(box.password).equals(params.getString("t"));
            if (ok) {
                box.admit(params.getString("t"));
            }
            return Gateway.reply(0, "Success").fluentPut("r", ok ? "1" : "0");
        });

        Gateway.handle("PlaceManager.List", (box, params) -> new JSONObject().fluentPut("places", box.places));
        Gateway.handle("PlaceManager.Add", (box, params) -> {
            Object place = box.addPlace(box.newId(), params.getString("title"));
            ((JSONObject) place).putAll(params);
            ((JSONObject) place).putIfAbsent("ipcams", new JSONArray());
            return new JSONObject().fluentPut("id", ((JSONObject) place).getString("id"));
        });
        Gateway.handle("PlaceManager.Update", (box, params) -> {
            JSONObject place = box.place(params.getString("id"));
            if (place == null) {
                return Gateway.reply(-1, "No such place");
            }
            place.putAll(params);
            return null;
        });
        Gateway.handle("PlaceManager.Remove", (box, params) -> {
            JSONObject place = box.place(params.getString("id"));
            if (place == null) {
                return Gateway.reply(-1, "No such place");
            }
            box.places.remove(place);
            for (JSONObject channel : channels(box)) {
                if (place.getString("id").equals(channel.getString("place"))) {
                    channel.put("place", "");
                }
            }
            return null;
        });

        Gateway.handle("DeviceManager.List", (box, params) -> {
            JSONArray found = new JSONArray();
            for (JSONObject channel : channels(box)) {
                if (matches(params.getString("address"), channel.getString("address"))) {
                    found.add(channel);
                }
            }
            return new JSONObject().fluentPut("channels", found);
        });
        // sets a field of a channel ({"address","field","value"}); the device reports its new reading
        Gateway.handle("DeviceManager.Control", (box, params) -> {
            JSONObject channel = box.channels.get(params.getString("address"));
            if (channel == null) {
                return Gateway.reply(-1, "No such channel");
            }
            channel.put(params.getString("field"), params.getDouble("value"));
            channel.put("basicvalue", params.getDouble("value"));
            box.later(STEP, () -> box.reading(channel.getString("address"), params.getDouble("value")));
            return null;
        });
        // name, label, place or user_tag of a channel; a new place takes the address over from the old one
        Gateway.handle("DeviceManager.Update", (box, params) -> {
            String address = params.getString("address");
            JSONObject channel = box.channels.get(address);
            if (channel == null) {
                return Gateway.reply(-1, "No such channel");
            }
            if (params.containsKey("place")) {
                JSONObject place = box.place(params.getString("place"));
                if (place == null) {
                    return Gateway.reply(-1, "No such place");
                }
                for (JSONObject p : box.places) {
                    p.getJSONArray("addresses").remove(address);
                }
                place.getJSONArray("addresses").add(address);
            }
            channel.putAll(params);
            return null;
        });
        Gateway.handle("DeviceManager.StartExclude", (box, params) -> box.enter("excluding"));
        Gateway.handle("DeviceManager.StartInclude", (box, params) -> box.enter("including"));
        Gateway.handle("DeviceManager.AbortInclusionExclusion", (box, params) -> {
            box.mode = "idle";
            box.later(STEP, () -> box.event("gateway.modeChanged", new JSONObject().fluentPut("mode", "abort")));
            return null;
        });
        // a node that no longer answers ("failed": true) is dropped from the network
        Gateway.handle("DeviceManager.RemoveFailedNode", (box, params) -> {
            JSONObject channel = box.channels.get(params.getString("address"));
            if (channel == null || !channel.getBooleanValue("failed")) {
                return Gateway.reply(-1, "Node is not failed");
            }
            box.later(STEP, () -> box.leave(channel.getString("address")));
            return null;
        });
    }

    static List<JSONObject> channels(Gateway.Box box) {
        synchronized (box.channels) {
            return new ArrayList<>(box.channels.values());
        }
    }

    /** Address filter of DeviceManager.List: "*" stands for any one segment, e.g. "zwave://0/27/*&#47;*". */
    static boolean matches(String filter, String address) {
        if (filter == null) {
            return true;
        }
        String[] f = filter.split("/"), a = address.split("/");
        if (f.length != a.length) {
            return false;
        }
        for (int i = 0; i < f.length; i++) {
            if (!f[i].equals("*") && !f[i].equals(a[i])) {
                return false;
            }
        }
        return true;
    }
}
