/*
 * Named windows of the day, each with a display label and start and end offsets in milliseconds
 * from midnight; formatLabel turns a window into a phrase. Windows overlap: three-hour slots,
 * six-hour quarters and a day/night split.
 */
package weather.components.forecast2;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public enum DayPeriod {
    /**
     * Ends are inclusive, one millisecond before the next window starts, so AfterMidnight covers 0
     * to 10,799,999.
     */
    AfterMidnight("After midnight", 0, TimeUnit.HOURS.toMillis(3) - 1),
    BeforeMorning("Before morning", TimeUnit.HOURS.toMillis(3), TimeUnit.HOURS.toMillis(6) - 1),
    EarlyMorning("Early morning", TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(9) - 1),
    LateMorning("Late morning", TimeUnit.HOURS.toMillis(9), TimeUnit.HOURS.toMillis(12) - 1),
    EarlyAfternoon("Early afternoon", TimeUnit.HOURS.toMillis(12), TimeUnit.HOURS.toMillis(15) - 1),
    LateAfternoon("Late afternoon", TimeUnit.HOURS.toMillis(15), TimeUnit.HOURS.toMillis(18) - 1),
    EarlyEvening("Early evening", TimeUnit.HOURS.toMillis(18), TimeUnit.HOURS.toMillis(21) - 1),
    LateEvening("Late evening", TimeUnit.HOURS.toMillis(21), TimeUnit.DAYS.toMillis(1) - 1),
    Overnight("Overnight", 0, TimeUnit.HOURS.toMillis(6) - 1),
    Morning("Morning", TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(12) - 1),
    Afternoon("Afternoon", TimeUnit.HOURS.toMillis(12), TimeUnit.HOURS.toMillis(18) - 1),
    Evening("Evening", TimeUnit.HOURS.toMillis(18), TimeUnit.DAYS.toMillis(1) - 1),
    Day("Day", TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(18) - 1),
    /**
     * Night runs from 18:00 past midnight to 06:00 the next day, so its end exceeds one day.
     */
    Night("Night", TimeUnit.HOURS.toMillis(18), TimeUnit.HOURS.toMillis(24 + 6) - 1),
    /**
     * Before and After sit at the extreme long values, outside any real time of day.
     */
    Before("", Long.MIN_VALUE, Long.MIN_VALUE),
    After("", Long.MAX_VALUE, Long.MAX_VALUE);
    private final String label;
    private final long startMillis;
    private final long endMillis;

    DayPeriod(String label, long startMillis, long endMillis) {
        this.label = label;
        this.startMillis = startMillis;

        this.endMillis = endMillis;
    }

    /**
     * Day and Night give "Throughout the day" or "Throughout the night", and Morning, Afternoon
     * and Evening give "In the morning" and so on, lowercased with the given locale; every other
     * period returns its label unchanged.
     */
    public static String formatLabel(Locale locale, DayPeriod period) {
        String label;
        String pattern = "%s";
        switch (period) {
            case Day:
            case Night:
                label = period.label.toLowerCase(locale);
                pattern = "Throughout the %s";
                break;
            case Morning:
            case Afternoon:
            case Evening:
                label = period.label.toLowerCase(locale);
                pattern = "In the %s";
                break;
            default:
                label = period.label;
                break;
        }

        return String.format(locale, pattern, label);
    }
}
