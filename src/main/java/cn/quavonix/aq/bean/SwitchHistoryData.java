package cn.quavonix.aq.bean;

/**
 * One point of a device's history: the time stamp is epoch seconds as text (a "dps" key of the
 * history reply) and the value is the reading already divided by 100.
 */
public class SwitchHistoryData {
    private String timeStamp;
    private double value;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
