/*
 * Carries one reminder's text, date and time parts, enabled flag and repeat settings, and flattens
 * it into a Parcel and back. The repeat map is written as a count followed by key-value pairs,
 * with -1 as the count for a null map, so the reader can tell null from empty.
 */
package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One reminder as SharedUtil stores it (fastjson text) and as the screens pass it (Parcelable).
 * repeat: 0 never, 1 daily, 2 weekly. repeatDatas maps a weekday (0 Sunday .. 6 Saturday), or 7
 * for daily repeat, to the repeat interval in milliseconds.
 */
public class Reminder implements Parcelable {

    public int id;
    public String title;
    public String content;
    public String date;
    public String time;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minitue;
    public boolean isEnable;
    public int repeat;
    public int repeatperiodic;
    public HashMap<Integer, Long> repeatDatas;

    public Reminder() {
    }

    protected Reminder(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        date = in.readString();
        time = in.readString();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minitue = in.readInt();
        // One byte per boolean, 1 for true; any non-zero byte reads back as true.
        isEnable = in.readByte() != 0;
        repeat = in.readInt();
        repeatperiodic = in.readInt();
        // A count of -1 leaves repeatDatas null, and 0 gives an empty map, so null and empty both
        // come back as they were written.
        int size = in.readInt();
        if (size >= 0) {
            repeatDatas = new HashMap<Integer, Long>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the int key is read before its long
                // value, matching the write order.
                repeatDatas.put(in.readInt(), in.readLong());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minitue);
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeInt(repeat);
        dest.writeInt(repeatperiodic);
        // Example: the map {1: 604800000} writes 1 for the size, then key 1, then 604800000 as a
        // long; a null map writes just -1. Entry order follows HashMap iteration, which does not
        // matter because the reader rebuilds a map.
        if (repeatDatas == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(repeatDatas.size());
            for (Map.Entry<Integer, Long> entry : repeatDatas.entrySet()) {
                dest.writeInt(entry.getKey());
                dest.writeLong(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
}
