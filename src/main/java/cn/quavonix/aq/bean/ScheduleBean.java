/*
 * Holds a schedule parsed from a JSON object and turns it back into JSON request bodies. The JSON
 * constructor reads each top-level key separately. It builds a CommandBean list from the
 * "commands" array, which holds sleep, action-group and scene entries, and each group carries
 * ActionBean items. It keeps the "timeline" array as is. toParams writes the same keys back and
 * serialises commands by their type, while toDeleteParams writes only the id; both read whatever
 * the constructor or setters have set, so a bean must be filled before it is serialised.
 */
package cn.quavonix.aq.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleBean {

    private String title;
    private String id;
    private int enabled;
    private String icon_data;
    private String icon_type;
    private JSONArray dates;
    private String place;
    /**
     * First entry of the "enabled_notifications" array when built from JSON; toParams only checks
     * whether it is empty.
     */
    private String pns;

    public String getPns() {
        return pns;
    }

    public void setPns(String pns) {
        this.pns = pns;
    }

    private String time;
    /**
     * Public, and read or written directly by the JSON constructor and toParams alongside the
     * private fields.
     */
    public int pns_priority;

    public ScheduleBean() {
    }

    public String getIcon_type() {
        return icon_type;
    }

    public void setIcon_type(String icon_type) {
        this.icon_type = icon_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Kept as the raw "timeline" array from JSON and written back unchanged by toParams, so its
     * inner format is not checked here.
     */
    private JSONArray timeline;

    public JSONArray getTimeline() {
        return timeline;
    }

    public void setTimeline(JSONArray timeline) {
        this.timeline = timeline;
    }

    /**
     * Pads a number to at least two digits by prefixing a zero below 10: 7 gives "07", 12 gives
     * "12".
     */
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }

        return tmpStr;
    }

    public JSONArray getDates() {
        return dates;
    }

    public void setDates(JSONArray dates) {
        this.dates = dates;
    }

    /**
     * Filled by the JSON constructor in the order of the "commands" array; the "order" values are
     * copied, not used to sort.
     */
    private ArrayList<CommandBean> scheduleCommands;

    public ArrayList<CommandBean> getScheduleCommands() {
        return scheduleCommands;
    }

    public void setScheduleCommands(ArrayList<CommandBean> scheduleCommands) {
        this.scheduleCommands = scheduleCommands;
    }

    public String getIcon_data() {
        return icon_data;
    }

    public void setIcon_data(String icon_data) {
        this.icon_data = icon_data;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each key sits in its own try block, so a missing or mistyped key leaves only that field at
     * its default (null or 0) and the remaining keys are still read.
     */
    public ScheduleBean(JSONObject jsonRoot) {
        try {
            title = jsonRoot.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id = jsonRoot.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            enabled = jsonRoot.getInt("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            pns_priority = jsonRoot.getInt("pns_priority");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            icon_data = jsonRoot.getString("icon_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            icon_type = jsonRoot.getString("icon_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            place = jsonRoot.getString("place");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            time = jsonRoot.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Takes element 0 of "enabled_notifications"; a missing array leaves pns null with
            // nothing printed, and an empty array raises a JSONException that is also swallowed.
            pns = (String) jsonRoot.getJSONArray("enabled_notifications").get(0);
        } catch (JSONException e) {

        }

        // One try covers the whole loop, so a JSONException in any entry (for example a sleep
        // entry without "value") drops every command and leaves scheduleCommands unassigned.
        try {

            JSONArray jsonRootCommands = jsonRoot.getJSONArray("commands");
            ArrayList<CommandBean> commands = new ArrayList<>();

            for (int i = 0; i < jsonRootCommands.length(); i++) {
                JSONObject jsonRootCommand = (JSONObject) jsonRootCommands.get(i);
                CommandBean commandBean = new CommandBean();
                // Entries whose type is not sleep, commands or scene are skipped without error.
                String type = jsonRootCommand.getString("type");


                if (type.equals("sleep")) {
                    commandBean.setOrder(jsonRootCommand.getInt("order"));
                    commandBean.setType(jsonRootCommand.getString("type"));
                    commandBean.setValue(jsonRootCommand.getInt("value"));
                    commands.add(commandBean);
                } else if (type.equals("commands")) {
                    commandBean.setType(jsonRootCommand.getString("type"));
                    commandBean.setOrder(jsonRootCommand.getInt("order"));

                    // A "commands" entry holds a nested array of actions, each needing order,
                    // field, a numeric value and address.
                    JSONArray jsonCommands = jsonRootCommand.getJSONArray("commands");
                    ArrayList<ActionBean> command = new ArrayList<>();

                    for (int j = 0; j < jsonCommands.length(); j++) {
                        ActionBean actionBean = new ActionBean();
                        JSONObject jsonCommand = (JSONObject) jsonCommands.get(j);
                        actionBean.setOrder(jsonCommand.getInt("order"));
                        actionBean.setField(jsonCommand.getString("field"));
                        actionBean.setValue(jsonCommand.getDouble("value"));
                        actionBean.setAddress(jsonCommand.getString("address"));
                        command.add(actionBean);
                    }
                    commandBean.setCommand(command);
                    commands.add(commandBean);
                } else if (type.equals("scene")) {
                    commandBean.setType("scene");
                    commandBean.setOrder(jsonRootCommand.getInt("order"));
                    // Scene entries carry the scene's id under "id", stored as scene_id.
                    commandBean.setScene_id(jsonRootCommand.getString("id"));
                    commands.add(commandBean);
                }
            }
            this.scheduleCommands = commands;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // timeline is replaced only when the key exists; otherwise it stays null.
            JSONArray jsonConverTimeLine = new JSONArray();
            jsonConverTimeLine = jsonRoot.getJSONArray("timeline");
            this.timeline = jsonConverTimeLine;
            System.out.println("jsonConverTimeLine=" + jsonConverTimeLine.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises the bean into a JSON string for a request body, mirroring the keys read by the
     * JSON constructor. With org.json, putting a null value drops the key, so unset string fields
     * such as title or place are left out rather than written as null.
     */
    public String toParams() {

        JSONObject jsRoot = new JSONObject();
        JSONArray jsonCommands = new JSONArray();
        try {
            jsRoot.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsRoot.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsRoot.put("pns_priority", pns_priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsRoot.put("place", place);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // id is written only when set, so a schedule without an id is sent with no "id" key.
        if (id != null) {
            try {
                jsRoot.put("id", id);
            } catch (JSONException e) {
            }
        }

        try {
            jsRoot.put("icon_data", "icon_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsRoot.put("icon_type", "icon_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsRoot.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // enabled_notifications is written in both cases: a one-element array when pns is
            // non-empty, otherwise an empty array.
            if (!TextUtils.isEmpty(pns)) {
                JSONArray jPNS = new JSONArray();
                jPNS.put("pns");
                jsRoot.put("enabled_notifications", jPNS);
            } else {
                jsRoot.put("enabled_notifications", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each command is written by its type with the same keys the constructor reads; a command
        // of any other type still adds an empty object to the array.
        try {
            for (CommandBean commandBean : scheduleCommands) {
                JSONObject jsonCommand = new JSONObject();
                JSONArray command = new JSONArray();
                if (commandBean.getType().equals("commands")) {
                    jsonCommand.put("type", commandBean.getType());
                    jsonCommand.put("order", commandBean.getOrder());
                    ArrayList<ActionBean> actionBeans = commandBean.getCommand();
                    for (int j = 0; j < actionBeans.size(); j++) {
                        ActionBean actionBean = actionBeans.get(j);
                        JSONObject jsonAction = new JSONObject();
                        jsonAction.put("order", actionBean.getOrder());
                        jsonAction.put("field", actionBean.getField());
                        jsonAction.put("value", actionBean.getValue());
                        jsonAction.put("address", actionBean.getAddress());
                        command.put(jsonAction);
                    }
                    jsonCommand.put("commands", command);
                } else if (commandBean.getType().equals("scene")) {
                    jsonCommand.put("type", commandBean.getType());
                    jsonCommand.put("order", commandBean.getOrder());
                    jsonCommand.put("id", commandBean.getScene_id());
                } else if (commandBean.getType().equals("sleep")) {
                    jsonCommand.put("type", commandBean.getType());
                    jsonCommand.put("order", commandBean.getOrder());
                    jsonCommand.put("value", commandBean.getValue());
                }
                jsonCommands.put(jsonCommand);
            }
            jsRoot.put("commands", jsonCommands);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // timeline is passed through as stored by the constructor or setTimeline.
        try {
            JSONArray jsonConverTimeLine = new JSONArray();
            jsonConverTimeLine = timeline;
            System.out.println("jsonConverTimeLine=" + jsonConverTimeLine.toString());
            jsRoot.put("timeline", jsonConverTimeLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsRoot.toString();
    }

    /**
     * Builds a body with only the id, for example id "42" gives {"id":"42"}; a null id yields {}.
     */
    public String toDeleteParams() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }

}
