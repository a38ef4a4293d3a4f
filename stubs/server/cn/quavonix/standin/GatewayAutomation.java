package cn.quavonix.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * The gateway stand-in's rules, scenes and schedules (RuleManager.*, SceneManager.*, ScheduleManager.*), registered with Gateway.handle (helper "auto").
 * Gateway.start calls register() once the gateway stand-in is on the broker.
 * Each box keeps them as the app sends them (toParams) with the id the box gives; executing a scene sets the values
 * of its channels in order (a "sleep" step waits that many seconds), each reported through the core (channel.sensorvalueUpdated).
 */
public class GatewayAutomation {

    static void register() {
        kind("RuleManager", "rules", box -> box.rules);
        kind("SceneManager", "scenes", box -> box.scenes);
        kind("ScheduleManager", "schedules", box -> box.schedules);
        Gateway.handle("RuleManager.Enable", (box, params) -> enable(find(box.rules, params.getString("id")), 1));
        Gateway.handle("RuleManager.Disable", (box, params) -> enable(find(box.rules, params.getString("id")), 0));
        Gateway.handle("SceneManager.Execute", (box, params) -> execute(box, find(box.scenes, params.getString("id"))));
    }

    /** List, Add, Update and Remove ({"id"} or {"ids":[…]}) of one kind, kept in the box's list of that kind. */
    private static void kind(String manager, String name, Function<Gateway.Box, List<JSONObject>> of) {
        Gateway.handle(manager + ".List", (box, params) -> {
            JSONObject result = new JSONObject();
            result.put(name, Gateway.array(of.apply(box)));
            return result;
        });
        Gateway.handle(manager + ".Add", (box, params) -> {
            JSONObject item = new JSONObject(true);
            item.putAll(params);
            item.put("id", box.newId());
            of.apply(box).add(item);
            return id(item);
        });
        Gateway.handle(manager + ".Update", (box, params) -> {
            List<JSONObject> items = of.apply(box);
            JSONObject old = find(items, params.getString("id"));
            if (old == null) {
                return Gateway.reply(-1, "Not found");
            }
            JSONObject item = new JSONObject(true);
            item.putAll(params);
            items.set(items.indexOf(old), item);
            return id(item);
        });
        Gateway.handle(manager + ".Remove", (box, params) -> {
            List<Object> ids = new ArrayList<>();
            if (params.containsKey("ids")) {
                ids.addAll(params.getJSONArray("ids"));
            } else {
                ids.add(params.getString("id"));
            }
            List<JSONObject> gone = new ArrayList<>();
            for (Object id : ids) {
                JSONObject item = find(of.apply(box), String.valueOf(id));
                if (item == null) {
                    return Gateway.reply(-1, "Not found");
                }
                gone.add(item);
            }
            of.apply(box).removeAll(gone);
            return null;
        });
    }

    static JSONObject find(List<JSONObject> items, String id) {
        for (JSONObject item : items) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject id(JSONObject item) {
        JSONObject result = new JSONObject();
        result.put("id", item.getString("id"));
        return result;
    }

    private static Object enable(JSONObject rule, int enabled) {
        if (rule == null) {
            return Gateway.reply(-1, "Not found");
        }
        rule.put("enabled", enabled);
        return null;
    }

    private static Object execute(Gateway.Box box, JSONObject scene) {
        if (scene == null) {
            return Gateway.reply(-1, "Not found");
        }
        List<JSONObject> commands = new ArrayList<>();
        JSONArray all = scene.getJSONArray("commands");
        for (int i = 0; all != null && i < all.size(); i++) {
            commands.add(all.getJSONObject(i));
        }
        commands.sort(Comparator.comparingInt(c -> c.getIntValue("order")));
        long delay = 0;
        for (JSONObject command : commands) {
            if ("sleep".equals(command.getString("field"))) {
                delay += command.getLongValue("value") * 1000;
            } else if (box.channels.containsKey(command.getString("address"))) {
                // after the reply, as the box reports each device once it has switched
                box.later(delay, () -> box.reading(command.getString("address"), command.getDoubleValue("value")));
            }
        }
        return null;
    }
}
