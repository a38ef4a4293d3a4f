/*
 * Builds a rule by hand with one equals-1 condition on the LEVEL address and checks that
 * RuleBean.toParams puts pns_interval 1 into its params. The device is registered in
 * SystemConstant.deviceBeanHashMap with functype 101 before toParams runs.
 */
package cn.quavonix.aq.auto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.util.SystemConstant;

import static org.junit.Assert.assertEquals;

/** The one rule parameter AutoJobsTest's rules never send: a water-level trigger asks for pns_interval 1. */
@RunWith(AppRunner.class)
public class AutoParamsTest {

    static final String LEVEL = "zwave://0/27/9/1";

    @Test
    public void aWaterLevelTriggerSetsThePushInterval() throws Exception {
        // The map is replaced with one holding only this device.
        SystemConstant.deviceBeanHashMap = new HashMap<>();
        SystemConstant.deviceBeanHashMap.put(LEVEL, new DeviceBean(new JSONObject("{\"address\":\"" + LEVEL + "\",\"functype\":101}")));
        ValueConditionBean low = new ValueConditionBean();
        low.setField("sensorvalue");
        low.setOp("=");
        low.setThreshold(1);
        TriggerBean trigger = new TriggerBean();
        trigger.setAddress(LEVEL);
        trigger.setValueConditionBeans(new ArrayList<>(Collections.singletonList(low)));
        HashMap<String, TriggerBean> triggers = new HashMap<>();
        triggers.put(LEVEL, trigger);
        RuleBean rule = new RuleBean();
        rule.setTitle("Low water");
        rule.setTriggers(triggers);
        // No commands are set, so only the trigger can affect pns_interval.
        rule.setCommands(new ArrayList<>());
        assertEquals(1, rule.toParams().getInt("pns_interval"));
    }
}
