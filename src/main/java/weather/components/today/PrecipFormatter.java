/*
 * Turns precipitation numbers into short display strings: percentages, chance phrases and
 * intensity-plus-type labels. Percentages of zero or below become "None". ChanceLevel maps a
 * percent to a phrase pattern, and applyChance fills that pattern with the lowercased type.
 */
package weather.components.today;

import java.util.Locale;

import weather.forecast.Precipitation;
import weather.forecast.WeatherCalculator;

public final class PrecipFormatter
{
    public static String formatPercent(int percent)
    {
        return (percent > 0)
                ? String.format(Locale.getDefault(), "%d%%", WeatherCalculator.roundPercent(percent))
                : "None";
    }

    public static String applyChance(int chance, String precipType)
    {
        Locale locale = Locale.getDefault();

        // Above 95 the type is returned unchanged. Otherwise, for example, chance 80 picks Likely
        // and "Rain" becomes "Likely rain". A chance of 0 or less picks None, whose empty pattern
        // yields an empty string.
        return (chance > 95) ? precipType
                : String.format(locale, ChanceLevel.fromPercent(chance).pattern, precipType.toLowerCase(locale));
    }

    public static String formatChannel(Locale locale, int chance, Precipitation.Intensity intensity,
                                       Precipitation.PrecipType precipType)
    {
        // Above 70 the intensity wording is used. Otherwise the text is "Ch. " followed by the
        // lowercased type label, so a chance of exactly 70 still gets the "Ch." form.
        return (chance > 70) ? formatIntensity(precipType, intensity) : String.format(locale,
                "Ch. %s", precipType.label.toLowerCase(locale));
    }

    public static String formatIntensity(Precipitation.PrecipType precipType, Precipitation.Intensity intensity)
    {
        // Moderate shows only the type label. Any other intensity puts its own label before the
        // lowercased type label.
        return (intensity == Precipitation.Intensity.Moderate) ? precipType.label
                : String.format(Locale.getDefault(),
                "%s %s", intensity.label, precipType.label.toLowerCase(Locale.getDefault()));
    }

    public static String formatPercentWords(int percent)
    {
        return (percent > 0) ? String.format(Locale.getDefault(), "%d percent",
                WeatherCalculator.roundPercent(percent)) : "None";
    }

    public enum ChanceLevel
    {
        None("None", ""),

        Chance("Chance", "Chance of %s"),

        Likely("Likely", "Likely %s"),

        Expected("Expected", "Expect %s");

        final String pattern;

        private final String title;

        ChanceLevel(String title, String pattern)
        {
            this.title = title;
            this.pattern = pattern;
        }

        public static ChanceLevel fromPercent(int percent)
        {
            // The bands are: 0 or less is None, 1 to 70 is Chance, 71 to 90 is Likely, and above
            // 90 is Expected. For example, 85 is Likely and 91 is Expected.
            return (percent <= 0) ? None : ((percent <= 70) ? Chance :
                    ((percent <= 90) ? Likely : Expected));
        }
    }
}
