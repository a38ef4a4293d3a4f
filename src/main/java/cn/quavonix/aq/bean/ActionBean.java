package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device action of a scene or of a "commands" command: the field to set on the device at
 * address, the value, and its place in the list. A sleep action has field "sleep" and no address.
 */
public class ActionBean implements Parcelable {
    private int order;
    private String field;
    private double value;
    private String address;

    public ActionBean() {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeString(this.field);
        dest.writeDouble(this.value);
        dest.writeString(this.address);
    }

    protected ActionBean(Parcel in) {
        this.order = in.readInt();
        this.field = in.readString();
        this.value = in.readDouble();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<ActionBean> CREATOR = new Parcelable.Creator<ActionBean>() {
        @Override
        public ActionBean createFromParcel(Parcel source) {
            return new ActionBean(source);
        }

        @Override
        public ActionBean[] newArray(int size) {
            return new ActionBean[size];
        }
    };
}
