package cn.quavonix.aq.customize.addview.AddProperty;

/**
 * One column of a work log template (title, type TEXT/NUM/DATE, required flag), and while a log
 * is filled in, the column's value and the view that edits it (tag).
 */
public class Property {

    private String title;
    private String type = "TEXT";
    private boolean isRequired;
    private String value;
    private Object tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = String.valueOf(value);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
