/*
 * Adds one or two WeatherSummary lines describing temperature over a list of entries. A
 * PeriodSummary built from them supplies a trend, and the trend with the requested kind chooses a
 * label and a value. A feels-like line follows when that differs enough from the final
 * temperature. Results are appended to the caller's list.
 */
package weather.components.forecast2;

import java.util.List;
import java.util.Locale;

import elrivik.util.Strings;
import weather.forecast.FeelsLikeKind;
import weather.forecast.ForecastEntry;
import weather.forecast.TemperatureExtremes;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;

/**
 * This is responsible for building the lines of text used to describe temperatures over a list
 * of forecast entries.
 */
public final class TemperatureSummary
{
    // ********************** API DEFINITIONS ***************************************************************************
    public static void addTemperatureLines(final List<ForecastEntry> entries, final TemperatureExtremes.TemperatureKind temperature_mode, final List<WeatherSummary> summaries)
    {
        final PeriodSummary.Builder pb = new PeriodSummary.Builder();
        pb.add(entries.toArray(new ForecastEntry[0]));
        final PeriodSummary d = pb.build();

        final String label;
        final float t;
        // A steady trend overrides the requested kind and reports the final value. Otherwise
        // Current picks High or Low from the trend direction and reports the final value; High
        // reports the maximum; any other kind reports the minimum.
        if (d.trend == PeriodSummary.Trend.Steady)
        {
            label = "Temperature steady near";
            t = d.finalValue;
        }
        else
        {
            if (temperature_mode == TemperatureExtremes.TemperatureKind.Current)
            {
                label = (d.trend == PeriodSummary.Trend.Increasing) ? "High" : "Low";
                t = d.finalValue;
            }
            else if (temperature_mode == TemperatureExtremes.TemperatureKind.High)
            {
                label = "High";
                t = d.maxValue;
            }
            else
            {
                label = "Low";
                t = d.minValue;
            }
        }

        final String dp;
        dp = (UnitFormatter.formatSignedDegrees(UnitSystem.getCurrent(), t));
        final String s = Strings.join(" ", label, dp.toLowerCase(Locale.getDefault()));
        summaries.add(new WeatherSummary(s));

        // Mention the feels-like value when it differs from the measured value by more than 5 degrees,
        // or by more than 2 degrees when the feels-like value is extreme
        final boolean has_feels_like = d.endState != FeelsLikeKind.AirTemperature;
        final boolean moderate_flt = has_feels_like && Math.abs(d.endValue - d.finalValue) > 5f;
        // Example: final -5 against feels-like -12 differs by 7, above 5, so moderate; feels-like
        // 42 against 39 differs by 3 and is above 40, so harsh.
        final boolean harsh_flt = has_feels_like && Math.abs(d.endValue - d.finalValue) > 2f && (d.endValue > 40f || d.endValue < -30f);
        if (moderate_flt || harsh_flt)
        {
            // Any feels-like kind other than Windchill is labelled Humidex; when harsh, "Severe "
            // is prefixed to the lowercased title, giving e.g. "Severe wind chill".
            final String title = (d.endState == FeelsLikeKind.Windchill) ? "Wind chill" : "Humidex";
            final String title2 = (harsh_flt) ? "Severe " + title.toLowerCase(Locale.getDefault()) : title;
            final String value = UnitFormatter.formatSignedDegrees(UnitSystem.getCurrent(), d.endValue).toLowerCase(Locale.getDefault());
            summaries.add(new WeatherSummary(title2 + " " + value));
        }
    }
}
