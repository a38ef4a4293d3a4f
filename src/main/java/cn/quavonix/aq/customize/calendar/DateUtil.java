package cn.quavonix.aq.customize.calendar;

import java.util.Calendar;

public class DateUtil {

    /**
     * Epoch milliseconds of today's 00:00:00.000 in the default time zone.
     */
    public static long getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
