/*
 * Immutable value for one forecast day as built by ForecastBuilder: a title, high and low
 * temperatures, their precipitation chances and icon pairs, and a summary icon. hasHigh and hasLow
 * tell whether that temperature came from a real period of the day.
 */
package weather.components.forecast;

import weather.components.pair.Pair;

public final class DailyForecast {
    public final String title;
    public final boolean hasHigh;
    public final float high;
    public final float highRange;
    public final int dayPrecipChance;
    /**
     * Each Pair holds a sky icon resource in first and a precipitation icon resource in second, as
     * ForecastBuilder.iconFor builds them.
     */
    public final Pair dayIcon;
    public final boolean hasLow;
    public final float low;
    public final float lowRange;
    public final int nightPrecipChance;
    public final Pair nightIcon;
    public final Pair summaryIcon;

    public DailyForecast(String title,
                         boolean hasHigh,
                         float high,
                         int dayPrecipChance,
                         Pair dayIcon,
                         boolean hasLow,
                         float low,
                         int nightPrecipChance,
                         Pair nightIcon,
                         Pair summaryIcon) {
        this.title = title;
        this.hasHigh = hasHigh;
        this.high = high;
        // The range fields take no constructor argument, so both are always NaN.
        this.highRange = Float.NaN;
        this.dayPrecipChance = dayPrecipChance;
        this.dayIcon = dayIcon;
        this.hasLow = hasLow;
        this.low = low;
        this.lowRange = Float.NaN;
        this.nightPrecipChance = nightPrecipChance;
        this.nightIcon = nightIcon;
        this.summaryIcon = summaryIcon;
    }
}
