/*
 * Gives a DateFormat a fixed-offset time zone built from an offset in hours.
 */
package elrivik.util;

import java.text.DateFormat;
import java.util.SimpleTimeZone;

public final class DateFormats {
    private DateFormats() {
    }

    /**
     * Makes the format show times at the given UTC offset in hours.
     */
    public static void applyTimeZone(DateFormat format, float utcOffsetHours) {
        // Hours become rounded milliseconds, e.g. 5.5 gives 19,800,000, and the zone has no
        // daylight-saving rules.
        format.setTimeZone(new SimpleTimeZone(Math.round(utcOffsetHours * 3600000f), "GMT"));
    }
}
