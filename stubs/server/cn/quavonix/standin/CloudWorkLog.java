package cn.quavonix.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): work-log templates and entries (LogTableMeta/*, LogTableData/*).
 * A template {"id","title","creator","columns":[{"name","type","isRequired"}]} belongs to its creator; an entry
 * {"id","template","time"(s),"content": JSON text} to its template, and goes with it when the template is destroyed.
 */
public class CloudWorkLog {

    /** templates by id, in the order they were created */
    private static final Map<String, JSONObject> templates = new LinkedHashMap<>();
    /** entries by template id */
    private static final Map<String, List<JSONObject>> entries = new LinkedHashMap<>();

    static void register() {
        CloudServer.get("/LogTableMeta/find", call -> {
            call.user();
            String creator = where(call).getString("creator");
            JSONArray data = new JSONArray();
            for (JSONObject template : templates.values()) {
                if (template.getString("creator").equals(creator)) {
                    data.add(template);
                }
            }
            return data(data);
        });
        CloudServer.post("/LogTableMeta/create", call -> {
            call.user();
            JSONObject body = call.body;
            if (body.getString("title") == null || body.getString("creator") == null || body.getJSONArray("columns") == null) {
                throw new CloudServer.Fail(1, "title, creator and columns are needed");
            }
            return create(body.getString("creator"), body.getString("title"), body.getJSONArray("columns"));
        });
        CloudServer.post("/LogTableMeta/destroy", call -> {
            String id = call.body.getString("id");
            JSONObject template = templates.get(id);
            if (template == null || !template.getString("creator").equals(call.user().id)) {
                throw new CloudServer.Fail(1, "no such template");
            }
            templates.remove(id);
            entries.remove(id);
            return null;
        });
        CloudServer.get("/LogTableData/find", call -> {
            call.user();
            List<JSONObject> list = entries.get(where(call).getString("template"));
            return data(list == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(list)));
        });
        CloudServer.post("/LogTableData/create", call -> {
            call.user();
            JSONObject body = call.body;
            if (!templates.containsKey(body.getString("template")) || body.getString("content") == null) {
                throw new CloudServer.Fail(1, "no such template");
            }
            JSONObject entry = new JSONObject();
            entry.put("id", CloudServer.newId());
            entry.put("template", body.getString("template"));
            entry.put("time", body.getLongValue("time"));
            entry.put("content", body.getString("content"));
            entries.get(body.getString("template")).add(entry);
            return entry;
        });
    }

    private static JSONObject where(CloudServer.Call call) {
        String where = call.query.get("where");
        return where == null ? new JSONObject() : JSON.parseObject(where);
    }

    private static JSONObject data(JSONArray data) {
        JSONObject out = new JSONObject();
        out.put("data", data);
        return out;
    }

    private static JSONObject create(String creatorId, String title, JSONArray columns) {
        JSONObject template = new JSONObject(true);
        template.put("id", CloudServer.newId());
        template.put("title", title);
        template.put("creator", creatorId);
        template.put("columns", columns);
        templates.put(template.getString("id"), template);
        entries.put(template.getString("id"), new ArrayList<JSONObject>());
        return template;
    }

    // ---- for tests: plain Java types only ----

    /** Adds a template; columnsJson is [{"name","type","isRequired"}..] as text. Gives its id. */
    public static String addTemplate(String creatorId, String title, String columnsJson) {
        synchronized (CloudServer.class) {
            return create(creatorId, title, JSON.parseArray(columnsJson)).getString("id");
        }
    }

    /** The titles of this user's templates. */
    public static List<String> templateTitles(String creatorId) {
        synchronized (CloudServer.class) {
            List<String> titles = new ArrayList<>();
            for (JSONObject template : templates.values()) {
                if (template.getString("creator").equals(creatorId)) {
                    titles.add(template.getString("title"));
                }
            }
            return titles;
        }
    }

    /** The columns of the template with this title, as JSON text. */
    public static String columns(String creatorId, String title) {
        synchronized (CloudServer.class) {
            for (JSONObject template : templates.values()) {
                if (template.getString("creator").equals(creatorId) && template.getString("title").equals(title)) {
                    return template.getJSONArray("columns").toJSONString();
                }
            }
            return null;
        }
    }

    /** Adds an entry to a template; content is its JSON text {"property":[..],"ps","location"}. */
    public static void addEntry(String templateId, long time, String content) {
        synchronized (CloudServer.class) {
            JSONObject entry = new JSONObject();
            entry.put("id", CloudServer.newId());
            entry.put("template", templateId);
            entry.put("time", time);
            entry.put("content", content);
            entries.get(templateId).add(entry);
        }
    }

    /** The contents (JSON text) of a template's entries. */
    public static List<String> entryContents(String templateId) {
        synchronized (CloudServer.class) {
            List<String> contents = new ArrayList<>();
            for (JSONObject entry : entries.get(templateId)) {
                contents.add(entry.getString("content"));
            }
            return contents;
        }
    }
}
