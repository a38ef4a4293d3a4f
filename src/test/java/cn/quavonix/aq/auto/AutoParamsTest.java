package cn.quavonix.aq.auto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;

import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.util.SystemConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What rules, scenes and schedules send to the gateway (toParams), and what the lists read back from it. */
@RunWith(AppRunner.class)
public class AutoParamsTest {

    static final String LEVEL = "zwave://0/27/9/1", LIGHT = "zwave://0/27/4/1";

    static CommandBean command(String type, int order) {
        CommandBean c = new CommandBean();
        c.setType(type);
        c.setOrder(order);
        return c;
    }

    static ActionBean action(String field, double value, String address, int order) {
        ActionBean a = new ActionBean();
        a.setField(field);
        a.setValue(value);
        a.setAddress(address);
        a.setOrder(order);
        return a;
    }

    RuleBean rule() throws Exception {
        SystemConstant.deviceBeanHashMap = new HashMap<>();
        SystemConstant.deviceBeanHashMap.put(LEVEL, new DeviceBean(new JSONObject("{\"address\":\"" + LEVEL + "\",\"functype\":101}")));
        RuleBean rule = new RuleBean();
        rule.setTitle("Low water");
        rule.setPlace("P1");
        rule.setStart("08:00");
        rule.setEnd("20:30");
        HashMap<Integer, JSONArray> timeLine = new HashMap<>();
        timeLine.put(1, new JSONArray("[1920,2670]"));
        timeLine.put(3, new JSONArray("[4800,5550]"));
        rule.setTimeLine(timeLine);
        ValueConditionBean low = new ValueConditionBean();
        low.setField("sensorvalue");
        low.setOp("=");
        low.setThreshold(1);
        TriggerBean trigger = new TriggerBean();
        trigger.setAddress(LEVEL);
        trigger.setValueConditionBeans(new ArrayList<>(java.util.Collections.singletonList(low)));
        HashMap<String, TriggerBean> triggers = new HashMap<>();
        triggers.put(LEVEL, trigger);
        rule.setTriggers(triggers);
        CommandBean sleep = command("sleep", 1);
        sleep.setValue(5);
        CommandBean on = command("commands", 2);
        on.setCommand(new ArrayList<>(java.util.Collections.singletonList(action("sensorvalue", 255, LIGHT, 1))));
        CommandBean scene = command("scene", 3);
        scene.setScene_id("S1");
        rule.setCommands(new ArrayList<>(java.util.Arrays.asList(sleep, on, scene)));
        return rule;
    }

    @Test
    public void ruleParamsCarryTriggersCommandsAndTimeLineAndReadBackTheSame() throws Exception {
        RuleBean rule = rule();
        JSONObject params = rule.toParams();
        assertFalse(params.has("id"));
        assertEquals("", params.getString("user_tag"));
        assertEquals(1, params.getInt("pns_interval"));                 // a water-level trigger
        assertEquals(0, params.getJSONArray("enabled_notifications").length());
        JSONObject condition = params.getJSONObject("triggers").getJSONArray(LEVEL).getJSONObject(0);
        assertEquals("=", condition.getString("op"));
        assertEquals(1.0, condition.getDouble("threshold"), 0);
        JSONArray commands = params.getJSONArray("commands");
        assertEquals(5, commands.getJSONObject(0).getInt("value"));
        assertEquals(LIGHT, commands.getJSONObject(1).getJSONArray("commands").getJSONObject(0).getString("address"));
        assertEquals("S1", commands.getJSONObject(2).getString("id"));

        rule.setId("R1");
        rule.setPns("pns");
        params = rule.toParams();
        assertEquals("R1", params.getString("id"));
        assertEquals("pns", params.getJSONArray("enabled_notifications").getString(0));

        // what RuleManager.List builds from the stored rule
        RuleBean back = new RuleBean(new JSONObject(params.toString()));
        assertEquals("[1, 3]", new java.util.TreeSet<>(back.getTimeLine().keySet()).toString());
        assertEquals(4800, back.getTimeLine().get(3).getInt(0));
        assertEquals("pns", back.getPns());
        assertEquals(3, back.getCommands().size());
        assertEquals(255.0, back.getCommands().get(1).getCommand().get(0).getValue(), 0);
        assertEquals("S1", back.getCommands().get(2).getScene_id());
        assertEquals(1.0, ((ValueConditionBean) back.getTriggers().get(LEVEL).getValueConditionBeans().get(0)).getThreshold(), 0);
    }

    @Test
    public void sceneParamsSendWaitsWithoutAnAddressAndReadBackTheSame() throws Exception {
        SceneBean scene = new SceneBean();
        scene.setTitle("Evening");
        scene.setPlace("P1");
        scene.setIconName("ic_scene");
        scene.setCommands(new ArrayList<>(java.util.Arrays.asList(action("sensorvalue", 255, LIGHT, 1), action("sleep", 10, null, 2))));
        JSONObject params = new JSONObject(scene.toParams());
        assertFalse(params.has("id"));
        assertEquals("icon_scene", params.getString("icon_name"));
        JSONArray commands = params.getJSONArray("commands");
        assertFalse(commands.getJSONObject(1).has("address"));
        assertEquals("sleep", commands.getJSONObject(1).getString("field"));

        scene.setId("S1");
        scene.setPns("pns");
        SceneBean back = new SceneBean(new JSONObject(scene.toParams()));
        assertEquals("S1", back.getId());
        assertEquals("pns", back.getPns());
        assertEquals(10.0, back.getCommands().get(1).getValue(), 0);
        assertEquals(LIGHT, back.getCommands().get(0).getAddress());
    }

    @Test
    public void scheduleParamsSendADeviceOrASceneCommandAndTheTickedDays() throws Exception {
        ScheduleBean schedule = new ScheduleBean();
        schedule.setTitle("Lamp on");
        schedule.setPlace("P1");
        schedule.setEnabled(1);
        schedule.setTime("07:30");
        schedule.setTimeline(new JSONArray("[[1440,2880],[8640,10080]]"));
        CommandBean on = command("commands", 1);
        on.setCommand(new ArrayList<>(java.util.Collections.singletonList(action("basicvalue", 255, LIGHT, 1))));
        schedule.setScheduleCommands(new ArrayList<>(java.util.Collections.singletonList(on)));
        JSONObject params = new JSONObject(schedule.toParams());
        assertFalse(params.has("id"));
        assertEquals("07:30", params.getString("time"));
        assertEquals("[[1440,2880],[8640,10080]]", params.getJSONArray("timeline").toString());
        JSONObject action = params.getJSONArray("commands").getJSONObject(0).getJSONArray("commands").getJSONObject(0);
        assertEquals("basicvalue", action.getString("field"));
        assertEquals(255.0, action.getDouble("value"), 0);

        CommandBean scene = command("scene", 1);
        scene.setScene_id("S1");
        schedule.setScheduleCommands(new ArrayList<>(java.util.Collections.singletonList(scene)));
        schedule.setId("T1");
        schedule.setPns("pns");
        params = new JSONObject(schedule.toParams());
        ScheduleBean back = new ScheduleBean(params);
        assertEquals("S1", back.getScheduleCommands().get(0).getScene_id());
        assertTrue(back.getTimeline().toString().contains("8640"));
    }
}
