/*
 * Plain mutable holder for one trigger condition. Every field starts at its Java default (0 or
 * null) and changes only through its setter, with no checks or conversion. The JSONArray is stored
 * by reference, so later edits to it by the caller show through getThresholdList.
 */
package cn.quavonix.aq.bean;

import org.json.JSONArray;

/**
 * One condition of a trigger: field op threshold (or threshold_list for "notin"), held for
 * duration.
 */
public class ValueConditionBean {
    private int duaration;
    private String field;
    private String op;
    /**
     * threshold and thresholdList are independent, so setting one does not clear the other.
     */
    private double threshold;
    private JSONArray thresholdList;

    public ValueConditionBean() {
    }

    public int getDuaration() {
        return duaration;
    }

    public void setDuaration(int duaration) {
        this.duaration = duaration;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public JSONArray getThresholdList() {
        return thresholdList;
    }

    public void setThresholdList(JSONArray thresholdList) {
        this.thresholdList = thresholdList;
    }
}
