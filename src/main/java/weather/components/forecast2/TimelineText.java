/*
 * Builds short timeline text for a ForecastSegment. describeTemperatures picks a high or a low
 * from the segment's temperature summary, based on whether the segment starts in daytime. It adds
 * a feels-like phrase when that differs enough. describeNextChange turns the precipitation period
 * and the rain in the hourly spans over the next hour into one phrase. The phrase gives a start
 * time, an end time or a chance with a time, or is empty when there is nothing to report.
 */
package weather.components.forecast2;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elrivik.util.DateFormats;
import elrivik.util.Formatter;
import elrivik.util.Strings;
import weather.components.today.PrecipFormatter;
import weather.forecast.ForecastUtils;
import weather.forecast.FeelsLikeKind;
import weather.forecast.Precipitation;
import weather.forecast.TimeSpan;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;

/**
 * This is responsible for building the elements of text in the forecast timeline.
 */
public final class TimelineText
{
    // *************** Public API ***************************************************************************************
    public final static String describeTemperatures(final UnitSystem us, final ForecastSegment segment)
    {
        final DayPeriod tod = TimeOfDay.getTimeOfDay(Interval.ByTwelve, segment.start);
        final boolean max_change = segment.temperature.maxValue != segment.temperature.initialValue;
        final boolean min_change = segment.temperature.minValue != segment.temperature.initialValue;
        // An extreme counts as changed when it differs from the initial temperature; consistent
        // means neither extreme moved.
        final boolean consistent = !max_change && !min_change;
        final boolean light = tod == DayPeriod.Day;
        final boolean dark = !light;
        // By day the high is shown unless only the minimum moved; by night the low is shown unless
        // only the maximum moved. E.g. at night with the maximum changed and the minimum not,
        // show_high is true. Exactly one of the two flags is set in every case.
        final boolean show_high = (light && (max_change || consistent)) || dark && !min_change && !consistent;
        final boolean show_low = (dark && (min_change || consistent)) || light && !max_change && !consistent;

        final List<String> strings = new ArrayList<>();
        final String label;
        final float value;
        if (show_high)
        {
            label = "High";
            value = segment.temperature.maxValue;
        }
        else if (show_low)
        {
            label = "Low";
            value = segment.temperature.minValue;
        }
        else
        {
            label = "";
            value = Float.NaN;
        }
        if (!Float.isNaN(value))
        {
            strings.add(label + " " + UnitFormatter.formatTemperature(us, value, UnitFormatter.DisplayStyle.None));
        }
        // Feels-like is added when it isn't air temperature and differs from the shown value by
        // more than 2 degrees, e.g. low -8 with wind chill -15.
        if (segment.temperature.endState != FeelsLikeKind.AirTemperature && (Float.isNaN(value) || Math.abs(segment.temperature.endValue - value) > 2f))
        {
            final String label2 = (segment.temperature.endState == FeelsLikeKind.Windchill) ? "Wind chill" : "Humidex";
            final String s = UnitFormatter.formatTemperature(us, segment.temperature.endValue, UnitFormatter.DisplayStyle.None);
            // "low" qualifies a falling wind chill and "high" a rising humidex; other cases pass
            // an empty word.
            strings.add(Strings.join(" ", label2, (segment.temperature.endState == FeelsLikeKind.Windchill && segment.temperature.secondaryTrend == PeriodSummary.Trend.Decreasing) ? "low" : (segment.temperature.endState == FeelsLikeKind.Humidex && segment.temperature.secondaryTrend == PeriodSummary.Trend.Increasing) ? "high" : "", s));
        }
        return Strings.join(". ", strings.toArray(new String[0]));
    }

    public static String describeNextChange(final ForecastSegment segment, final long now, final float offset)
    {
        final SimpleDateFormat sdf_x0, sdf_00;
        sdf_x0 = new SimpleDateFormat("h a");
        sdf_00 = new SimpleDateFormat("h:mm a");
        DateFormats.applyTimeZone(sdf_x0, offset);
        DateFormats.applyTimeZone(sdf_00, offset);
        // Period start and end are offsets from the start of the day, so today is added to them
        // before they are compared with now.
        final long today = Formatter.startOfDay(now, offset);

        final long p_start, p_end;
        final Precipitation.PrecipType next_pt;
        if (!segment.period.entries.isEmpty())
        {
            // A period that has already begun gets Long.MIN_VALUE, which later branches treat as
            // started.
            if (segment.period.start + today > now)
                p_start = segment.period.start + today;
            else
                p_start = Long.MIN_VALUE;

            // A period ending inside the segment gets one past its end; one ending with the
            // segment gets Long.MAX_VALUE, meaning it runs on.
            if (segment.period.end < segment.end)
                p_end = segment.period.end + today + 1;
            else
                p_end = Long.MAX_VALUE;

            next_pt = segment.period.entries.get(0).type;
        }
        else
        {
            next_pt = Precipitation.PrecipType.None;
            p_start = Long.MAX_VALUE;
            p_end = Long.MAX_VALUE;
        }

        final String prefix_r, prefix_p;
        // Anything not rain, including None, gets the snowflake prefix.
        if (!next_pt.isRain())
        {
            prefix_r = "❅ ";
            prefix_p = "❅ ";
        }
        else
        {
            prefix_r = "☂ ";
            prefix_p = "☂ ";
        }

        // Rain within the next hour, taken from the hourly spans
        final TimeSpan p_rain = ForecastUtils.findFirstRainPeriod(segment.hourly, now, now + DateUtils.HOUR_IN_MILLIS);
        final long r_start, r_end2;
        if (p_rain != null)
        {
            r_start = p_rain.start;
            // Only reached when a first rain span exists in the window; the last one found in that
            // window gives the end of the rain.
            final TimeSpan p_rain_end = ForecastUtils.findLastRainPeriod(segment.hourly, now, now + DateUtils.HOUR_IN_MILLIS);
            r_end2 = p_rain_end.end;
        }
        else
        {
            r_start = Long.MAX_VALUE;
            r_end2 = Long.MAX_VALUE;
        }

        // Branches run in priority order: rain starting within the hour, then rain already
        // falling, then the period's chance with its start, its end, or today/tonight when it runs
        // past the segment.
        if (r_start > now && r_start < Long.MAX_VALUE)
        {
            return prefix_r + "At " + sdf_00.format(new Date(r_start));
        }
        else if (r_start < Long.MAX_VALUE && r_end2 < Long.MAX_VALUE && r_end2 > p_end - DateUtils.HOUR_IN_MILLIS)
        {
            return prefix_r + "Until " + sdf_00.format(new Date(r_end2));
        }
        else if (r_start < Long.MAX_VALUE && p_end < Long.MAX_VALUE)
        {
            return prefix_r + "Until " + sdf_x0.format(new Date(p_end));
        }
        else if (p_start > now && p_start < Long.MAX_VALUE)
        {
            return prefix_p + Strings.join(" ", PrecipFormatter.formatPercent(segment.period.popTotal), "at", sdf_x0.format(new Date(p_start)));
        }
        else if (p_start < Long.MAX_VALUE && p_end < Long.MAX_VALUE)
        {
            return prefix_p + Strings.join(" ", PrecipFormatter.formatPercent(segment.period.popTotal), "until", sdf_x0.format(new Date(p_end)));
        }
        else if (p_start < Long.MAX_VALUE)
        {
            // Day or night is judged from the time elapsed since the start of today.
            return prefix_p + Strings.join(" ", PrecipFormatter.formatPercent(segment.period.popTotal), (TimeOfDay.getTimeOfDay(Interval.ByTwelve, now - today) == DayPeriod.Day) ? "today" : "tonight");
        }
        else
        {
            return "";
        }
    }
}
