package cn.quavonix.aq.bean;

import java.util.ArrayList;

/**
 * One command of a rule or schedule. type "sleep" waits value seconds, "commands" runs the
 * device actions in command, "scene" runs the scene scene_id.
 */
public class CommandBean {
    private int order;
    private String type;
    private double value;
    private ArrayList<ActionBean> command;
    private String scene_id;

    public CommandBean() {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public ArrayList<ActionBean> getCommand() {
        return command;
    }

    public void setCommand(ArrayList<ActionBean> command) {
        this.command = command;
    }

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }
}
