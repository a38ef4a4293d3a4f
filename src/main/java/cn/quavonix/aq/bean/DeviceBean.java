/*
 * Holds the state of one hub channel: identity, names and place, the function type, the latest
 * sensor and basic values, and two alarm flags. It is built key by key from JSON and can be
 * changed through setters. It is passed between screens as a Parcelable whose write and read
 * orders mirror each other.
 */
package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One Z-Wave channel of the hub, built from a "channels" element of DeviceManager.List or of a
 * gateway.deviceIncluded event. Keyed by address in SystemConstant.deviceBeanHashMap. alarm and
 * deepAlarm are set at run time from sensor events and are not in the JSON.
 */
public class DeviceBean implements Parcelable {
    private String deviceid;
    private String address;
    private String name;
    /**
     * Defaults to an empty string, not null, so a JSON object without "label" still yields a
     * non-null label.
     */
    private String label = "";
    /**
     * Compared with DeviceConstant.FUNCTYPE_* values, for example by
     * AQApplication.getChannelDrawableRes; 0 when the key is missing.
     */
    private int functype;
    private int sensorunit;
    private double sensorvalue;
    private double basicvalue;
    private String place;
    private String userTag;
    /**
     * Not read from JSON; both flags start false.
     */
    private boolean isAlarm;
    private boolean isDeepAlarm;

    public DeviceBean() {
    }

    /**
     * Each key is read on its own, so a missing key leaves only that field at its default
     * (user_tag stays null, label stays "").
     */
    public DeviceBean(JSONObject jsonObject) {
        try {
            // Each try catches any Exception, not only JSONException, so one bad or missing key is
            // logged and parsing goes on to the next.
            address = jsonObject.getString("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceid = jsonObject.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            name = jsonObject.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            label = jsonObject.getString("label");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // org.json's getInt also accepts a numeric string such as "3", and truncates a decimal
            // such as 3.7 to 3.
            functype = jsonObject.getInt("functype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sensorunit = jsonObject.getInt("sensorunit");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sensorvalue = jsonObject.getDouble("sensorvalue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            basicvalue = jsonObject.getDouble("basicvalue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            place = jsonObject.getString("place");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // isNull is true both for a missing key and for an explicit JSON null; without this
            // check, getString would turn a null value into the text "null".
            if (!jsonObject.isNull("user_tag")) {
                userTag = jsonObject.getString("user_tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public int getFunctype() {
        return functype;
    }

    public int getSensorunit() {
        return sensorunit;
    }

    public void setSensorunit(int sensorunit) {
        this.sensorunit = sensorunit;
    }

    public double getSensorvalue() {
        return sensorvalue;
    }

    public void setSensorvalue(double sensorvalue) {
        this.sensorvalue = sensorvalue;
    }

    public double getBasicvalue() {
        return basicvalue;
    }

    public void setBasicvalue(double basicvalue) {
        this.basicvalue = basicvalue;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public boolean isDeepAlarm() {
        return isDeepAlarm;
    }

    public void setDeepAlarm(boolean isDeepAlarm) {
        this.isDeepAlarm = isDeepAlarm;
    }

    @Override
    public String toString() {
        // Leaves out the two alarm flags.
        return "DeviceBean{" +
                "deviceid='" + deviceid + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", functype=" + functype +
                ", sensorunit=" + sensorunit +
                ", sensorvalue=" + sensorvalue +
                ", basicvalue=" + basicvalue +
                ", place='" + place + '\'' +
                ", userTag='" + userTag + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the same order as DeviceBean(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceid);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(functype);
        dest.writeInt(sensorunit);
        dest.writeDouble(sensorvalue);
        dest.writeDouble(basicvalue);
        dest.writeString(place);
        dest.writeString(userTag);
        // Each flag goes out as one byte, 1 for true and 0 for false; the reading constructor
        // turns it back by testing for non-zero.
        dest.writeByte((byte) (isAlarm ? 1 : 0));
        dest.writeByte((byte) (isDeepAlarm ? 1 : 0));
    }

    /**
     * Each read must match the type and position of its write; reading an int where a string was
     * written would misalign every later field.
     */
    protected DeviceBean(Parcel in) {
        deviceid = in.readString();
        address = in.readString();
        name = in.readString();
        label = in.readString();
        functype = in.readInt();
        sensorunit = in.readInt();
        sensorvalue = in.readDouble();
        basicvalue = in.readDouble();
        place = in.readString();
        userTag = in.readString();
        isAlarm = in.readByte() != 0;
        isDeepAlarm = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild DeviceBean objects from a Parcel, for example from Intent extras.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
