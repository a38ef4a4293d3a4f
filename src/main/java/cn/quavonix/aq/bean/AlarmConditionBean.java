/*
 * Holds one alarm setting as a mutable bean: an int enable value, two double values named
 * aboveValue and belowValue, and a string id, each read and written through its own getter and
 * setter, with no checks between them.
 */
package cn.quavonix.aq.bean;

public class AlarmConditionBean {
    private int enable;
    private double aboveValue;
    private double belowValue;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public double getAboveValue() {
        return aboveValue;
    }

    public void setAboveValue(double aboveValue) {
        this.aboveValue = aboveValue;
    }

    public double getBelowValue() {
        return belowValue;
    }

    public void setBelowValue(double belowValue) {
        this.belowValue = belowValue;
    }


    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
