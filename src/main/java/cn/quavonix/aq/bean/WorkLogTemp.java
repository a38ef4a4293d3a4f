/*
 * Parses a work log template from its JSON form and writes it back in the same shape. The
 * constructor reads each key with opt calls, so a missing id, title or creator becomes an empty
 * string rather than an error. A missing or non-array columns key leaves the list empty.
 */
package cn.quavonix.aq.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Work log template as the cloud keeps it: {"id", "title", "creator", "columns": [{"name",
 * "type" (TEXT, NUM or DATE), "isRequired"}]}.
 */
public class WorkLogTemp {

    private String id;
    private String title;
    private String creator;
    private ArrayList<JSONObject> columns = new ArrayList<>();

    public WorkLogTemp(JSONObject jsonRoot) {
        id = jsonRoot.optString("id");
        title = jsonRoot.optString("title");
        creator = jsonRoot.optString("creator");
        JSONArray jsonColumns = jsonRoot.optJSONArray("columns");
        if (jsonColumns != null) {
            for (int i = 0; i < jsonColumns.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, so such an entry is
                // kept as a null column.
                columns.add(jsonColumns.optJSONObject(i));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live list, so edits to it change what toJSonObject writes.
     */
    public ArrayList<JSONObject> getColumns() {
        return columns;
    }

    /**
     * Rebuilds the object from the current fields, wrapping the column list in a new JSONArray.
     */
    public JSONObject toJSonObject() {
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("id", id);
            jsonRoot.put("title", title);
            jsonRoot.put("creator", creator);
            jsonRoot.put("columns", new JSONArray(columns));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRoot;
    }
}
