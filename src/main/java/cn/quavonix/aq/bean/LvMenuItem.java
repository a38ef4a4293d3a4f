package cn.quavonix.aq.bean;

/**
 * One row of a drawer menu: an icon resource and the text shown beside it.
 */
public class LvMenuItem {
    private int icon;
    private String name;

    public LvMenuItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
