/*
 * Groups the report's cached forecast periods into per-day forecasts. Periods are walked in list
 * order: day periods fill the high side, night periods fill the low side, and a night period or
 * the list's last period closes the day. A day missing one side gets a derived temperature, based
 * on the timeline's peak up to the last update or on the mean night temperature over the second
 * half of the periods. iconFor turns a set of weather values into a sky and precipitation icon
 * pair.
 */
package weather.components.forecast;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elrivik.util.DateFormats;
import elrivik.util.Statistics;

import weather.components.pair.Pair;
import weather.components.today.WeatherIcons;
import weather.forecast.Observation;
import weather.forecast.Precipitation;
import weather.forecast.PrecipitationMerger;
import weather.forecast.SkyCoverage;
import weather.forecast.ValueMerger;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.forecast.WeatherValues.WeatherField;

public final class ForecastBuilder {
    public static List<DailyForecast> buildDailyForecasts(WeatherState report, int daysCount) {
        // Short weekday name in the default locale, shifted to the report's UTC offset so titles
        // follow the report's local days.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());
        DateFormats.applyTimeZone(formatter, report.utcOffset);

        int lastDayHour = report.timeline.indexAt(report.lastUpdate);

        float top = Float.NEGATIVE_INFINITY;
        // Peak air temperature over the timeline entries from the first through the one at the
        // last update, inclusive.
        for (int i = 0; i <= lastDayHour; i++) {
            top = Math.max((Float) report.timeline.getEntry(i).conditions.get(WeatherField.AirTemperatureC), top);
        }

        // This is an index into the periods list, not an hour; only the second half of the periods
        // feeds the fallback low.
        int startHour = report.cache.periods.size() / 2;
        Statistics.Accumulator lowPossible = new Statistics.Accumulator();
        for (int i = startHour; i < report.cache.periods.size(); i++) {
            Observation entry = report.cache.periods.get(i);
            if (entry.isNight()) {
                lowPossible.add((Float) entry.conditions.get(WeatherField.AirTemperatureC));
            }
        }

        // Positive infinity when no night period was found, so the Math.min fallback below then
        // keeps maxTemp - 2.
        float bottom = lowPossible.count == 0 ? Float.POSITIVE_INFINITY : (float) lowPossible.mean();

        List<DailyForecast> result = new ArrayList<>();

        String currentTitle = null;
        int maxPrecip = 0;
        int minPrecip = 0;
        float maxTemp = 0;
        float minTemp = 0;

        WeatherValues maxConditions = null;
        WeatherValues minConditions = null;

        Pair dayIcon= null;
        Pair nightIcon = null;

        boolean hasMaxTemp = false;
        boolean hasMinTemp = false;

        for (int i = 0; i < report.cache.periods.size(); i++) {
            Observation entry = report.cache.periods.get(i);

            // A null title means this period opens a new day, so all per-day state is reset.
            if (currentTitle == null) {
                currentTitle = formatter.format(new Date(entry.start));
                maxPrecip = 0;
                minPrecip = 0;
                maxTemp = 0;
                minTemp = 0;
                maxConditions = null;
                minConditions = null;

                nightIcon = null;
                dayIcon = null;

                hasMaxTemp = false;
                hasMinTemp = false;
            }

            // When a day holds several day periods, the last one overwrites the earlier values
            // instead of keeping a maximum.
            if (!entry.isNight()) {
                hasMaxTemp = true;
                maxTemp = (Float) entry.conditions.get(WeatherField.AirTemperatureC);

                maxPrecip = (Integer) entry.conditions.get(WeatherField.Pop);

                dayIcon = iconFor(entry.conditions, true);

                maxConditions = entry.conditions;
            }

            if (entry.isNight()) {
                hasMinTemp = true;
                minTemp = (Float) entry.conditions.get(WeatherField.AirTemperatureC);

                minPrecip = (Integer) entry.conditions.get(WeatherField.Pop);

                nightIcon = iconFor(entry.conditions, false);

                minConditions = entry.conditions;
            }

            // Closes the day. Example: a night-only first day with low 5 and top 12 gets high
            // max(7, 12) = 12; a final day with high 20, no night data and infinite bottom gets
            // low min(18, Infinity) = 18.
            if (entry.isNight() || i == report.cache.periods.size() - 1) {
                if (!hasMaxTemp) {
                    maxTemp = Math.max(minTemp + 2, top);
                }

                if (!hasMinTemp) {
                    minTemp = Math.min(maxTemp - 2, bottom);
                }

                // Merges the day and night values into one set whose icon becomes the summary
                // icon, drawn in daylight style only if a day period was present.
                ValueMerger summary = new ValueMerger();

                if (maxConditions != null) {
                    summary.merge(maxConditions, new PrecipitationMerger());
                }

                if (minConditions != null) {
                    summary.merge(minConditions, new PrecipitationMerger());
                }

                String title = TextUtils.isEmpty(currentTitle) ? "" : currentTitle.toUpperCase(Locale.getDefault());

                // A missing side takes its icon from the closing period's values, drawn in that
                // side's style.
                if (dayIcon == null) {
                    dayIcon = iconFor(entry.conditions, true);
                }

                if (nightIcon == null) {
                    nightIcon = iconFor(entry.conditions, false);
                }

                Pair summaryIcon = iconFor(summary.values, hasMaxTemp);

                result.add(new DailyForecast(title, hasMaxTemp, maxTemp, maxPrecip, dayIcon,
                        hasMinTemp, minTemp, minPrecip, nightIcon, summaryIcon));
                // Resets so the next period opens a new day.
                currentTitle = null;
            }
        }

        // Returns a view of the list, cut to at most daysCount days.
        return result.subList(0, Math.min(result.size(), daysCount));
    }

    /**
     * Returns a Pair with the sky icon as first and the precipitation icon as second.
     */
    private static Pair iconFor(WeatherValues values, boolean daylight) {
        Precipitation[] prefs = (Precipitation[]) values.get(WeatherField.Precipitation);
        int iconPrec = WeatherIcons.smallCloudIcon(WeatherCalculator.thunderOrDominant(prefs).type, SkyCoverage.forCloudiness((Integer) values.get(WeatherField.CloudCover)), daylight);
        int iconPret = WeatherIcons.smallWallpaper(WeatherCalculator.pickRepresentative(prefs).type, WeatherCalculator.pickRepresentative(prefs).intensity);
        return new Pair(iconPrec, iconPret);
    }
}
