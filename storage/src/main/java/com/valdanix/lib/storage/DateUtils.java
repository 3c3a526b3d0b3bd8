/*
 * Truncates a millisecond timestamp to the start of its day.
 */
package com.valdanix.lib.storage;

import org.joda.time.DateTime;

public class DateUtils {

    //获取当天0点
    public static long getDayStart(long time) {
        // Joda uses the JVM default time zone here, so the boundary is local midnight.
        DateTime dateTime = new DateTime(time);
        return dateTime.millisOfDay().withMinimumValue().getMillis();
    }
}
