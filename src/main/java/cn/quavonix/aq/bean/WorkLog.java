/*
 * Represents one work log entry. The constructor unpacks a server object whose "content" value is
 * itself a JSON string. toJsonObject rebuilds the nested form with "content" as an object rather
 * than a string.
 */
package cn.quavonix.aq.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkLog {


    /**
     * Taken from the "property" array inside content; ps and location come from there too, while
     * time is read from the outer object.
     */
    private JSONArray properties;
    private long time;
    private String ps;
    private String location;

    /**
     * Reads a log entry whose "content" field holds a JSON string.
     *
     * @param jsonRoot
     */
    public WorkLog(JSONObject jsonRoot) {
        // content is parsed once and shared by the property, ps and location reads below; each
        // read has its own try, so one missing key does not stop the others.
        JSONObject content = null;
        try {
            content = new JSONObject(jsonRoot.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            properties = content.getJSONArray("property");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            time = jsonRoot.getLong("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ps = content.getString("ps");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            location = content.getString("location");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONArray getProperties() {
        return properties;
    }

    public void setProperties(JSONArray properties) {
        this.properties = properties;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Builds {"content": {"property", "ps", "location"}, "time"}.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonRoot = new JSONObject();
        // Unlike the constructor's input, content here is a nested object, not a string; a null ps
        // or location is left out by put.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("property", properties);
            jsonObject.put("ps", ps);
            jsonObject.put("location", location);
            jsonRoot.put("content", jsonObject);
            jsonRoot.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRoot;
    }
}
