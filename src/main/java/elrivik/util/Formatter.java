/*
 * Static helpers for epoch-millisecond arithmetic and short display strings; each format call
 * builds a new formatter, and nothing is cached.
 */
package elrivik.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers. Times are UTC epoch milliseconds; display strings use the device's zone and locale.
 */
public final class Formatter {
    private static final long DAY = 24 * 3600 * 1000L;

    private Formatter() {
    }

    /**
     * True when more than duration ms have passed since time.
     */
    public static boolean hasElapsed(long time, long duration) {
        // Exactly duration elapsed gives false, and a time in the future gives a negative
        // difference and false.
        return System.currentTimeMillis() - time > duration;
    }

    /**
     * The local midnight (as UTC ms) of the day holding time, at the given UTC offset in hours.
     */
    public static long startOfDay(long time, float utcOffsetHours) {
        final long offset = Math.round(utcOffsetHours * 3600000f);
        // floorDiv keeps negative values correct; e.g. offset +2 h and 23:00 UTC gives local 01:00
        // next day, floored to local midnight, then shifted back to 22:00 UTC.
        return Math.floorDiv(time + offset, DAY) * DAY - offset;
    }

    /**
     * Milliseconds since UTC midnight.
     */
    public static long timeOfDay(long time) {
        // floorMod keeps times before 1970 in 0..DAY-1 instead of going negative.
        return Math.floorMod(time, DAY);
    }

    /**
     * The time shifted by the device zone's offset at that time.
     */
    public static long toLocalTime(long time) {
        // getOffset includes any daylight-saving shift in force at that instant.
        return time + TimeZone.getDefault().getOffset(time);
    }

    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The day's name, such as "Monday".
     */
    public static String formatDay(long time) {
        return new SimpleDateFormat("EEEE").format(new Date(time));
    }
}
