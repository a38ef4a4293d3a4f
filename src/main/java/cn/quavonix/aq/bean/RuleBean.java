/*
 * Holds a rule made of schedule data, per-address trigger conditions and an ordered list of
 * commands, and converts it to and from org.json objects. The JSON constructor fills each field on
 * its own, so a missing or wrongly typed key leaves only that field at its default and parsing
 * goes on. toParams rebuilds a JSON object from the fields, and toDeleteParams sends only the id.
 * Timeline pairs are grouped by day on the way in and flattened back into one array on the way
 * out. toParams also reads the global device map in SystemConstant to decide whether to add a
 * pns_interval key.
 */
package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.text.TextUtils;

import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleBean{
    private String id;
    private String title;
    private String icon_data;
    private int enabled;
    private int repeat_type;
    private String start;
    private String end;
    private int weekdays;
    private String place;
    /**
     * Keyed by the key found under "triggers", which the JSON constructor also copies into each
     * TriggerBean as its address.
     */
    private HashMap<String, TriggerBean> triggers;
    private ArrayList<CommandBean> commands;
    /**
     * Starts as an empty object so toParams can write start and end into it even when no user_data
     * was parsed; a parsed user_data object replaces it.
     */
    private JSONObject userdata = new JSONObject();
    private String icon_type;
    private String userTag;
    /**
     * Maps a day index from 0 to 6 to one [start, end] minute pair; stays null when the JSON had
     * no timeline array, and toParams checks for that before writing it.
     */
    private HashMap<Integer, JSONArray> timeLine;
    /**
     * Holds only the first entry of enabled_notifications; stays null when that array is missing
     * or empty.
     */
    private String pns;
    public int pns_priority;
    private int pnsInterval;

    public int getPnsInterval() {
        return pnsInterval;
    }

    public void setPnsInterval(int pnsInterval) {
        this.pnsInterval = pnsInterval;
    }

    public RuleBean() {
    }

    /**
     * Parcel reads are positional, so whatever wrote this Parcel must have written these values in
     * exactly this order. userdata, icon_type, userTag and timeLine are not read and keep their
     * initial values.
     */
    protected RuleBean(Parcel in) {
        pns = in.readString();
        id = in.readString();
        title = in.readString();
        icon_data = in.readString();
        enabled = in.readInt();
        repeat_type = in.readInt();
        start = in.readString();
        end = in.readString();
        weekdays = in.readInt();
        place = in.readString();
        // Unchecked cast: the Parcel must carry a serialized HashMap of TriggerBean at this
        // position.
        triggers = (HashMap<String, TriggerBean>) in.readSerializable();
        // The list is created first because readList appends into an existing list.
        commands = new ArrayList<>();
        in.readList(commands, List.class.getClassLoader());
    }

    public JSONObject getUserdata() {
        return userdata;
    }

    public void setUserdata(JSONObject userdata) {
        this.userdata = userdata;
    }


    public String getIcon_type() {
        return icon_type;
    }

    public void setIcon_type(String icon_type) {
        this.icon_type = icon_type;
    }

    public String getPns() {
        return pns;
    }

    public void setPns(String pns) {
        this.pns = pns;
    }

    public HashMap<Integer, JSONArray> getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(HashMap<Integer, JSONArray> timeLine) {
        this.timeLine = timeLine;
    }

    /**
     * Each key is read in its own try block, so one missing or wrongly typed key is logged and
     * skipped without stopping the rest; skipped String fields stay null and int fields stay 0.
     * Only JSONException is handled, so a ClassCastException from the casts below propagates to
     * the caller.
     */
    public RuleBean(JSONObject jsonObject) {
        JSONObject childJsonObject = new JSONObject();
        try {
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            place = jsonObject.getString("place");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If user_data is missing the exception comes before the assignment, so userdata keeps
            // its empty initial object; if it is present but lacks start, start stays null and end
            // is never read.
            userdata = jsonObject.getJSONObject("user_data");
            start = userdata.getString("start");
            end = userdata.getString("end");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            weekdays = jsonObject.getInt("weekdays");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            repeat_type = jsonObject.getInt("repeat_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            enabled = jsonObject.getInt("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            icon_data = jsonObject.getString("icon_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            pns_priority = jsonObject.getInt("pns_priority");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            icon_type = jsonObject.getString("icon_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userTag = jsonObject.getString("user_tag");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        try {
            // A missing timeline key jumps to the outer catch and leaves timeLine null; each
            // element is expected to be a [start, end] pair of integer minutes.
            JSONArray jsonTimeLine = jsonObject.getJSONArray("timeline");
            JSONArray childeTimeLine;
            System.out.println("jsonTimeLine=" + jsonTimeLine.toString());
            timeLine = new HashMap<>();
            for (int i = 0; i < jsonTimeLine.length(); i++) {
                // Starts as an empty array so an element that cannot be read reaches the length
                // check below and is skipped.
                childeTimeLine = new JSONArray();
                try {
                    childeTimeLine = (JSONArray) jsonTimeLine.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int time0, time1;
                if (childeTimeLine.length() == 0) {
                    continue;
                }
                // If only the second value is missing, time0 keeps its parsed value and time1
                // stays 0.
                time0 = time1 = 0;
                try {
                    time0 = (Integer) childeTimeLine.get(0);
                    time1 = (Integer) childeTimeLine.get(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // bucket by day of the week, each day spanning 1440 minutes
                if (time0 < 1440) {
                    JSONArray array = timeLine.get(0);
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    // Each day holds one pair: put replaces, so a later pair for the same day
                    // overwrites an earlier one.
                    timeLine.put(0, childeTimeLine);
                } else if (time0 < 2880) {
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(1, childeTimeLine);
                } else if (time0 < 4320) {
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(2, childeTimeLine);

                } else if (time0 < 5760) {
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(3, childeTimeLine);

                } else if (time0 < 7200) {
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(4, childeTimeLine);

                } else if (time0 < 8640) {
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(5, childeTimeLine);

                } else if (time0 < 10080) {
                    JSONArray array = timeLine.get(6);
                    childeTimeLine.put(0, time0);
                    childeTimeLine.put(1, time1);
                    timeLine.put(6, childeTimeLine);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Only the first notification name is kept; a missing or empty array throws, and that
            // exception is ignored without logging, leaving pns null.
            JSONArray pnsjsonArray = jsonObject.getJSONArray("enabled_notifications");
            String str = (String) pnsjsonArray.get(0);
            pns = str;
        } catch (JSONException e) {

        }
        try {
            JSONObject jsonTriggers = jsonObject.getJSONObject("triggers");
            Iterator<String> iterator;
            // The map is assigned before the loop, so if a later key fails it keeps the triggers
            // already added and loses the rest; a missing triggers key leaves it null.
            triggers = new HashMap<>();
            for (iterator = jsonTriggers.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Each key's value must be an array of condition objects.
                JSONArray array = jsonTriggers.getJSONArray(key);
                TriggerBean triggerBean=new TriggerBean();
                ArrayList<ValueConditionBean> valueConditionBeans=new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonobject = array.getJSONObject(i);
                    ValueConditionBean valueConditionBean=new ValueConditionBean();
                    // duration, field and op are required; if any one is missing, all remaining
                    // trigger parsing stops.
                    valueConditionBean.setDuaration(jsonobject.getInt("duration"));
                    valueConditionBean.setField(jsonobject.getString("field"));
                    valueConditionBean.setOp(jsonobject.getString("op"));
                    // "notin" keeps the raw threshold_list array, while ">", "<" and "=" keep a
                    // single numeric threshold; any other op gets neither.
                    if(jsonobject.getString("op").equals("notin")){
                        JSONArray jsonArray=jsonobject.getJSONArray("threshold_list");
                        valueConditionBean.setThresholdList(jsonArray);
                    }else if(jsonobject.getString("op").equals(">")||jsonobject.getString("op").equals("<")||jsonobject.getString("op").equals("=")){
                        valueConditionBean.setThreshold(jsonobject.getDouble("threshold"));
                    }
                    valueConditionBeans.add(valueConditionBean);
                }
                triggerBean.setAddress(key);
                triggerBean.setValueConditionBeans(valueConditionBeans);
                triggers.put(key, triggerBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Commands are collected in a local list that is assigned only after the loop
            // finishes, so any JSONException leaves this.commands null rather than half filled.
            JSONArray jsonRootCommands=jsonObject.getJSONArray("commands");
            ArrayList<CommandBean> commands=new ArrayList<>();
            for(int i=0;i<jsonRootCommands.length();i++) {

                JSONObject jsonRootCommand =(JSONObject) jsonRootCommands.get(i);
                CommandBean commandBean=new CommandBean();
                // Entries whose type is not sleep, commands or scene are skipped without error.
                String type=jsonRootCommand.getString("type");
                if(type.equals("sleep")){
                    commandBean.setOrder(jsonRootCommand.getInt("order"));
                    commandBean.setType(jsonRootCommand.getString("type"));
                    // The value of a sleep entry is read as an int.
                    commandBean.setValue(jsonRootCommand.getInt("value"));
                    commands.add(commandBean);
                }else if(type.equals("commands")){
                    commandBean.setType(jsonRootCommand.getString("type"));
                    commandBean.setOrder(jsonRootCommand.getInt("order"));
                    // A commands entry carries its own nested list of actions, each needing order,
                    // field, a numeric value and address.
                    JSONArray jsonCommands=jsonRootCommand.getJSONArray("commands");
                    ArrayList<ActionBean> command=new ArrayList<>();
                    for(int j=0;j<jsonCommands.length();j++){
                        ActionBean actionBean=new ActionBean();
                        JSONObject jsonCommand=(JSONObject)jsonCommands.get(j);
                        actionBean.setOrder(jsonCommand.getInt("order"));
                        actionBean.setField(jsonCommand.getString("field"));
                        actionBean.setValue(jsonCommand.getDouble("value"));
                        actionBean.setAddress(jsonCommand.getString("address"));
                        command.add(actionBean);
                    }
                    commandBean.setCommand(command);
                    commands.add(commandBean);
                }else if(type.equals("scene")) {
                    commandBean.setType("scene");
                    commandBean.setOrder(jsonRootCommand.getInt("order"));
                    // The scene reference comes from the entry's own "id" key, not from the rule
                    // id.
                    commandBean.setScene_id(jsonRootCommand.getString("id"));
                    commands.add(commandBean);
                }
            }
            this.commands=commands;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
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

    public int getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(int repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(int weekdays) {
        this.weekdays = weekdays;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public HashMap<String, TriggerBean> getTriggers() {
        return triggers;
    }

    public void setTriggers(HashMap<String, TriggerBean> triggers) {
        this.triggers = triggers;
    }

    public ArrayList<CommandBean> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<CommandBean> commands) {
        this.commands = commands;
    }

    /**
     * Leaves out id, pns, userdata, userTag and timeLine.
     */
    @Override
    public String toString() {
        return "RuleBean{" +
                "title='" + title + '\'' +
                ", icon_data='" + icon_data + '\'' +
                ", enabled=" + enabled +
                ", repeat_type=" + repeat_type +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", weekdays=" + weekdays +
                ", place='" + place + '\'' +
                ", triggers=" + triggers +
                ", commands=" + commands +
                '}';
    }

    public String triggersString(){
        String str="";
        return str;
    }

    /**
     * Builds a JSON string that holds only the id key.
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

    /**
     * Any JSONException stops serialization, and the partly filled object is returned. triggers
     * and commands must be non-null, because both are iterated without a check.
     */
    public JSONObject toParams() {
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonTriggers = new JSONObject();
        JSONArray jsonCommands = new JSONArray();
        try {
            jsonParams.put("title", title);
            // icon_data is put twice and the second put replaces the first, so the object carries
            // the literal strings "icon_data" and "icon_type" rather than the icon fields.
            jsonParams.put("icon_data", "default");
            jsonParams.put("enabled", enabled);
            jsonParams.put("repeat_type", repeat_type);
            jsonParams.put("weekdays", weekdays);
            jsonParams.put("icon_data", "icon_data");
            jsonParams.put("icon_type", "icon_type");
            jsonParams.put("place", place);
            jsonParams.put("pns_priority", pns_priority);
            try {
                // start and end are written into the userdata object itself, so the instance
                // returned by getUserdata changes too; any exception here is swallowed and
                // user_data is left out.
                userdata.put("start", start);
                userdata.put("end", end);
                jsonParams.put("user_data", userdata);
            } catch (Exception e) {
            }

            // A null tag is sent as an empty string, so the key is always present.
            if (userTag == null) {
                jsonParams.put("user_tag", "");
            } else {
                jsonParams.put("user_tag", userTag);
            }
            if (timeLine != null) {
                HashMap<Integer, JSONArray> pamsTimeLine = new HashMap<>();
                JSONArray jsonArray = new JSONArray();
                // Only the pair values are sent, in the HashMap's iteration order, and the day
                // keys are dropped: for example {2:[3000,3100]} becomes [[3000,3100]].
                for (Iterator<Map.Entry<Integer, JSONArray>> iter = timeLine.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<Integer, JSONArray> entry = iter.next();
                    int key = entry.getKey();
                    JSONArray val = entry.getValue();
                    jsonArray.put(val);
                    System.out.println("val=" + val.toString());
                }
                jsonParams.put("timeline", jsonArray);
            }
            // id is written only when it is non-empty.
            if (!TextUtils.isEmpty(id)) {
                jsonParams.put("id", id);
            }

            if (!TextUtils.isEmpty(pns)) {
                // The array holds the literal string "pns" whenever a pns value is set, not the
                // value itself; otherwise an empty array is sent.
                jsonParams.put("enabled_notifications", new JSONArray().put("pns"));
            } else {
                jsonParams.put("enabled_notifications", new JSONArray());
            }
            for (Iterator<Map.Entry<String, TriggerBean>> iter = triggers.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, TriggerBean> entry = iter.next();
                JSONArray triggerConditions = new JSONArray();
                String key = entry.getKey();
                TriggerBean val = entry.getValue();
                String address=val.getAddress();
                // For a non-empty address the device must be present in
                // SystemConstant.deviceBeanHashMap, because its entry is dereferenced directly; a
                // functype of 101 on any trigger's device adds pns_interval = 1.
                if(!TextUtils.isEmpty(address)){
                if(SystemConstant.deviceBeanHashMap.get(address).getFunctype()==101){
                    jsonParams.put("pns_interval",1);
                }
                }
                ArrayList<ValueConditionBean> valueConditionBeans = val.getValueConditionBeans();
                for(ValueConditionBean valueConditionBean:valueConditionBeans){
                    JSONObject triggerCondition = new JSONObject();
                    triggerCondition.put("field", valueConditionBean.getField());
                    triggerCondition.put("op", valueConditionBean.getOp());
                    triggerCondition.put("duration", valueConditionBean.getDuaration());
                    // The stored pair is written back swapped: a stored threshold_list of [10, 30]
                    // gives below = 30 and above = 10, and is sent as [30, 10].
                    if (valueConditionBean.getOp().equals("notin")) {
                        JSONArray jsonValues = valueConditionBean.getThresholdList();
                        double below = jsonValues.getDouble(1);
                        double above = jsonValues.getDouble(0);
                       JSONArray jsonArray=new JSONArray();
                        jsonArray.put(0,below);
                        jsonArray.put(1,above);
                        triggerCondition.put("threshold_list",jsonArray);

                    } else {
                        // Every op other than notin sends a single threshold, whatever the op is.
                        triggerCondition.put("threshold", valueConditionBean.getThreshold());
                    }
                    triggerConditions.put(triggerCondition);
                }
                // Triggers go out under their original map key, each as an array of condition
                // objects.
                jsonTriggers.put(key, triggerConditions);
            }
            //end triggers
            jsonParams.put("triggers", jsonTriggers);
            //start commands
            for (CommandBean commandBean : commands) {
                // A command whose type is not sleep, commands or scene is still appended, as an
                // empty object.
                JSONObject jsonCommand = new JSONObject();
                JSONArray command = new JSONArray();
                if (commandBean.getType().equals("sleep")) {
                    jsonCommand.put("type", commandBean.getType());
                    jsonCommand.put("order", commandBean.getOrder());
                    jsonCommand.put("value", commandBean.getValue());
                } else if (commandBean.getType().equals("commands")) {
                    jsonCommand.put("type", commandBean.getType());
                    jsonCommand.put("order", commandBean.getOrder());
                    ArrayList<ActionBean> actionBeans = commandBean.getCommand();
                    // Actions keep the list's order, and their own order values are sent
                    // unchanged.
                    for (int j = 0; j <actionBeans.size(); j++) {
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
                }
                jsonCommands.put(jsonCommand);
            }

            jsonParams.put("commands", jsonCommands);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }
}
