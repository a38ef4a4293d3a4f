/*
 * Derives minute offsets from the default time zone's short display name and keeps them in static
 * fields. initTimeZone() parses the sign, hours and minutes, then sets ToAppOffSet to the zone's
 * offset and ToHubOffSet to its negation.
 */
package cn.quavonix.aq.util;

import java.util.TimeZone;

public class TimeZoneUntil {

    public static char sign = '+';
    public static int hourOffset = 0;
    public static int minOffset = 0;
    public static char offSetSign = '+';
    public static int ToHubOffSet = 0;
    public static int ToAppOffSet = 0;


    /**
     * Short, non-daylight display name of the default zone, returned unparsed.
     */
    public static String getTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        String disPlayName = tz.getDisplayName(false, TimeZone.SHORT);
        return disPlayName;
    }



    // Parses a display name such as "GMT+08:00" into sign, hour and minute offsets
    public static void initTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String disPlayName = tz.getDisplayName(false, TimeZone.SHORT);
        // Names of three characters or fewer skip parsing, leaving every field at its earlier
        // value. Otherwise index 3 is taken as the sign and the rest must be hours, a colon, then
        // minutes. Example "GMT+08:00": sign '+', offSetSign '-', hourOffset 8, minOffset 0,
        // giving ToAppOffSet 480 and ToHubOffSet -480.
        if(disPlayName.length()>3) {
            sign = disPlayName.charAt(3);
            if (sign == '+') {
                offSetSign = '-';
                String[] offset = disPlayName.split("\\+");
                if (offset.length > 1) {
                    String strOffset = offset[1];
                    hourOffset = Integer.valueOf(strOffset.split(":")[0]);
                    minOffset = Integer.valueOf(strOffset.split(":")[1]);

                }
            } else if (sign == '-') {
                offSetSign = '+';
                String[] offset = disPlayName.split("-");
                if (offset.length > 1) {
                    String strOffset = offset[1];
                    hourOffset = Integer.valueOf(strOffset.split(":")[0]);
                    minOffset = Integer.valueOf(strOffset.split(":")[1]);
                }
            }

            toHubTimeLineOffset();
            toAppTimeLineOffset();
        }

    }

    /**
     * Offset in minutes using offSetSign, the reverse of the zone's sign. It relies on fields set
     * by initTimeZone() and is 0 if that has not run.
     */
    public static int toHubTimeLineOffset() {
        ToHubOffSet =0;
        if (offSetSign == '+') {
            ToHubOffSet = hourOffset * 60 + minOffset;
        } else if (offSetSign == '-') {
            ToHubOffSet = -hourOffset * 60 - minOffset;
        }

        return ToHubOffSet;
    }

    /**
     * Same computation using the zone's own sign, so "GMT-05:30" gives -5*60 - 30 = -330.
     */
    public static int toAppTimeLineOffset() {
        ToAppOffSet =0;
        if (sign == '+') {
            ToAppOffSet = hourOffset * 60 + minOffset;
        } else if (sign == '-') {
            ToAppOffSet = -hourOffset * 60 - minOffset;
        }

        return ToAppOffSet;
    }

}
