package cn.quavonix.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Part of the cloud stand-in (see CloudServer): history data of the boxes' devices (api/device/get_chart_data and the
 * time-series /api/query). It keeps every value a box reports for a channel (the channel.sensorvalueUpdated events
 * the gateway stand-in sends) with its time, under the box uid and the channel id, and answers from those points.
 * Values go out times 100, as the time-series store keeps them and the app divides them back; times are epoch
 * seconds. /api/query gives the points of a range; get_chart_data gives, for each bucket of the range (the "sum"
 * width, aligned to multiples of it), the highest, average and lowest value.
 */
public class CloudHistory {

    static final String METRIC = "cn.quavonix.tsdb.svalue";

    /** Points per series "uid/channel id": epoch ms to the value as the box reported it. */
    private static final Map<String, TreeMap<Long, Double>> series = new HashMap<>();

    static void register() {
        // GET /api/query?start=..&end=..&m=sum:cn.quavonix.tsdb.svalue{id=..,did=..}
        CloudServer.get("/api/query", call -> {
            String m = call.query.get("m");
            Map<String, String> tags = new HashMap<>();
            for (String tag : m.substring(m.indexOf('{') + 1, m.lastIndexOf('}')).split(",")) {
                tags.put(tag.substring(0, tag.indexOf('=')), tag.substring(tag.indexOf('=') + 1));
            }
            String end = call.query.get("end");
            JSONObject dps = new JSONObject(true);
            for (Map.Entry<Long, Double> p : points(tags.get("did"), tags.get("id"), call.query.get("start"), end).entrySet()) {
                dps.put(String.valueOf(p.getKey() / 1000), Math.round(p.getValue() * 100));
            }
            JSONArray out = new JSONArray();
            if (!dps.isEmpty()) {
                JSONObject one = new JSONObject(true);
                one.put("metric", METRIC);
                one.put("tags", tags);
                one.put("aggregateTags", new JSONArray());
                one.put("dps", dps);
                out.add(one);
            }
            return out;
        });
        // POST {"id","did","start","end","sum"} -> {"data":{"max":[{"dps"}],"avg":[..],"min":[..]}}
        CloudServer.post("/api/device/get_chart_data", call -> {
            long width = span(call.body.getString("sum")) / 1000;
            TreeMap<Long, double[]> buckets = new TreeMap<>();
            for (Map.Entry<Long, Double> p : points(call.body.getString("did"), call.body.getString("id"),
                    call.body.getString("start"), call.body.getString("end")).entrySet()) {
                long second = p.getKey() / 1000;
                double v = p.getValue() * 100;
                double[] b = buckets.get(second - second % width);
                if (b == null) {
                    buckets.put(second - second % width, new double[]{v, v, v, 1});
                } else {
                    b[0] = Math.max(b[0], v);
                    b[1] += v;
                    b[2] = Math.min(b[2], v);
                    b[3]++;
                }
            }
            JSONObject max = new JSONObject(true), avg = new JSONObject(true), min = new JSONObject(true);
            for (Map.Entry<Long, double[]> b : buckets.entrySet()) {
                String key = String.valueOf(b.getKey());
                max.put(key, b.getValue()[0]);
                avg.put(key, b.getValue()[1] / b.getValue()[3]);
                min.put(key, b.getValue()[2]);
            }
            JSONObject data = new JSONObject(true);
            data.put("max", series(max));
            data.put("avg", series(avg));
            data.put("min", series(min));
            JSONObject out = new JSONObject();
            out.put("data", data);
            return out;
        });
    }

    private static JSONArray series(JSONObject dps) {
        JSONObject one = new JSONObject(true);
        one.put("metric", METRIC);
        one.put("dps", dps);
        JSONArray out = new JSONArray();
        out.add(one);
        return out;
    }

    /** A copy of the points of a series from start to end, both included; end null is now. */
    private static NavigableMap<Long, Double> points(String did, String id, String start, String end) {
        synchronized (CloudServer.class) {
            TreeMap<Long, Double> points = series.get(did + "/" + id);
            if (points == null) {
                return new TreeMap<>();
            }
            return new TreeMap<>(points.subMap(time(start), true, end == null ? System.currentTimeMillis() : time(end), true));
        }
    }

    /** A time as the queries give it: epoch ms (13 digits), epoch seconds, or "<n><unit>-ago". */
    static long time(String text) {
        if (text.endsWith("-ago")) {
            return System.currentTimeMillis() - span(text.substring(0, text.length() - 4));
        }
        long t = Long.parseLong(text);
        return text.length() >= 13 ? t : t * 1000;
    }

    /** A span such as "30m", "6h", "336m" in ms. */
    static long span(String text) {
        long n = Long.parseLong(text.substring(0, text.length() - 1));
        switch (text.charAt(text.length() - 1)) {
            case 's':
                return n * 1000;
            case 'm':
                return n * 60000;
            case 'h':
                return n * 3600000;
            case 'd':
                return n * 86400000;
            default:
                return n * 7 * 86400000;
        }
    }

    /** Keeps a value a box reported for a channel at this time (tests seed past values with it). */
    public static void record(String uid, String channelId, long timeMillis, double value) {
        synchronized (CloudServer.class) {
            series.computeIfAbsent(uid + "/" + channelId, k -> new TreeMap<>()).put(timeMillis, value);
        }
    }

    /** Forgets every value of a channel. */
    public static void clear(String uid, String channelId) {
        synchronized (CloudServer.class) {
            series.remove(uid + "/" + channelId);
        }
    }

    /** Called by the gateway stand-in for each event a box sends: keeps the values of channel.sensorvalueUpdated. */
    static void reported(Gateway.Box box, String name, Object data) {
        if ("channel.sensorvalueUpdated".equals(name)) {
            for (Object channel : ((JSONObject) JSON.toJSON(data)).getJSONArray("channels")) {
                JSONObject c = (JSONObject) channel;
                Map<String, Object> known = box.channels.get(c.getString("address"));
                if (known != null) {
                    record(box.uid, String.valueOf(known.get("id")), System.currentTimeMillis(), c.getDoubleValue("sensorvalue"));
                }
            }
        }
    }
}
