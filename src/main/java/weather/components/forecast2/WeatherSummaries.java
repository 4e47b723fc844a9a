/*
 * Turns runs of forecast entries into WeatherSummary text: a condition trend, a precipitation
 * amount, an overall sky cover and a cloud-period description. Each method hands the entries to a
 * builder that aggregates them (Summary, ForecastPeriod or SkyPeriod), then picks phrases from the
 * aggregate's span and values. Phrases are joined with spaces through Strings.join.
 */
package weather.components.forecast2;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import elrivik.util.Strings;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;

public final class WeatherSummaries {
    /**
     * Returns null when the builder holds no observations; otherwise the headline is the first
     * condition's label followed by an optional development phrase.
     */
    public static WeatherSummary describeTrend(long contextStart,
                                               ForecastEntry... entries) {
        Summary.Builder builder = new Summary.Builder();
        builder.add(entries);

        if (!builder.observations.isEmpty()) {
            Summary range = builder.build();
            String condition = range.conditions.get(0).label;
            String topic;
            String upd;
            // "Developing" wins when the condition begins after contextStart; "dissipating"
            // applies only otherwise, when it ends more than an hour before the last entry ends.
            final boolean earlyStart = contextStart < range.start;
            final boolean lateEnd = range.end < entries[entries.length - 1].end - TimeUnit.HOURS.toMillis(1);

            if (earlyStart) {
                topic = "developing";
                upd = PeriodText.timeRangeText(range.start, range.start);
            } else if (lateEnd) {
                topic = "dissipating";
                upd = PeriodText.timeRangeText(range.end, range.end);
            } else {
                topic = "";
                upd = "";
            }

            String when = Strings.join(" ", topic, upd.toLowerCase(Locale.getDefault()));
            return new WeatherSummary(Strings.join(" ", condition, when));
        } else {
            return null;
        }
    }

    public static WeatherSummary describePrecipitation(ForecastEntry... entries) {
        ForecastPeriod.PeriodBuilder builder = new ForecastPeriod.PeriodBuilder();
        builder.addObservations(entries);
        ForecastPeriod summary = builder.build();
        final boolean rainy = summary.rainTotal > 0;
        final boolean snowy = summary.snowTotal > 0;
        // Ties go to snow, so equal rain and snow totals are reported as snow.
        final boolean snow = summary.snowTotal >= summary.rainTotal;

        // No text when the first entry has no precipitation type or both totals are zero.
        if (summary.firstEntry().type == Precipitation.PrecipType.None || (!rainy && !snowy)) {
            return null;
        }

        float volumeUs = snow ? summary.snowVolume : summary.rainVolume;
        float amountUs = snow ? summary.snowTotal : summary.rainTotal;

        // Both values are converted to the current unit system before the thresholds below apply.
        float volume = UnitFormatter.convertLength(UnitSystem.getCurrent(), volumeUs, snow);
        float recommended = UnitFormatter.convertLength(UnitSystem.getCurrent(), amountUs, snow);

        // Thresholds in converted units: volume 3 and amount 7 give the range form, volume 0.5 and
        // amount 4 give the "up to" form, volume 1 and amount 1.5 give the single amount, and
        // amount 0.5 with volume 0 gives null.
        if (volume >= 1 && recommended >= 2 + volume) {
            String vol = UnitFormatter.formatLength(UnitSystem.getCurrent(), volumeUs, snow, false);
            String rec = UnitFormatter.formatLength(UnitSystem.getCurrent(), amountUs, snow, true);
            return new WeatherSummary(summary.start, summary.end, "Amount " + vol + " to " + rec, "", "");
        } else if (recommended >= 2 + volume) {
            String rec = UnitFormatter.formatLength(UnitSystem.getCurrent(), amountUs, snow, true);
            return new WeatherSummary(summary.start, summary.end, "Amount up to " + rec, "", "");
        } else if (recommended >= 1) {
            String rec = UnitFormatter.formatLength(UnitSystem.getCurrent(), amountUs, snow, true);
            return new WeatherSummary(summary.start, summary.end, "Amount " + rec, "", "");
        } else {
            return null;
        }
    }

    /**
     * The headline comes from the class of the mean cover over all entries and the detail from the
     * class of the earliest entry's cover; the span is that of the entries SkyPeriod selected.
     */
    public static WeatherSummary describeSkyCover(Context context,
                                                  ForecastEntry... entries) {
        SkyPeriod.SkyPeriodBuilder builder = new SkyPeriod.SkyPeriodBuilder();
        builder.addObservations(entries);

        SkyPeriod period = builder.build();

        String summary = SkyCoverage.forCloudiness(period.meanCover).getLabel(context.getResources());
        String short_ = SkyCoverage.forCloudiness(period.anchorCover).getLabel(context.getResources());
        return new WeatherSummary(period.startTime, period.endTime, summary, short_, "");
    }

    public static WeatherSummary describeCloudPeriods(Context context,
                                                      ForecastEntry... entries) {
        SkyPeriod.SkyPeriodBuilder builder = new SkyPeriod.SkyPeriodBuilder();
        builder.addObservations(entries);

        SkyPeriod period = builder.build();

        // These compare against the first and last arguments as passed, not SkyPeriod's sorted
        // order. A late start means the selected span begins at least two hours after the first
        // entry; a late end means it stops more than an hour before the last entry ends.
        final boolean lateStart = period.startTime >= entries[0].start + TimeUnit.HOURS.toMillis(2);
        final boolean lateEnd = period.endTime < entries[entries.length - 1].end - TimeUnit.HOURS.toMillis(1);

        String short_ = SkyCoverage.forCloudiness(period.anchorCover).getLabel(context.getResources());

        // After a late start, the cover before the change sets the headline; otherwise the mean
        // over all entries does. Changing skies override both with "Cloudy periods".
        int cover = lateStart ? period.representativeCover : period.meanCover;
        String headline = period.changing ? "Cloudy periods" : SkyCoverage.forCloudiness(cover).getLabel(context.getResources());

        // A late end shows the span's start-to-end time text; a late start alone shows only its
        // start time.
        String upd;
        if (lateEnd) {
            upd = PeriodText.timeRangeText(period.startTime, period.endTime);
        } else if (lateStart) {
            upd = PeriodText.timeRangeText(period.startTime, period.startTime);
        } else {
            upd = "";
        }

        String topic;

        // Trend phrases apply only after a late start; the peak cover's class chooses between the
        // strong and the mild wording.
        if (lateStart && period.trend == SkyPeriod.Trend.Increasing) {
            if (SkyCoverage.forCloudiness(period.peakCover) == SkyCoverage.CLOUDY) {
                topic = "Becoming cloudy";
            } else {
                topic = "With increased cloudiness";
            }
        } else if (lateStart && period.trend == SkyPeriod.Trend.Decreasing) {
            if (SkyCoverage.forCloudiness(period.peakCover) == SkyCoverage.CLEAR) {
                topic = "Clearing";
            } else {
                topic = "With decreased cloudiness";
            }
        } else {
            topic = "";
        }

        String trendText = lateStart ? topic : "";
        String when = upd.toLowerCase(Locale.getDefault());
        String summary = Strings.join(" ", headline, trendText.toLowerCase(Locale.getDefault()), when);
        // When changing, the footer repeats the full summary; otherwise it keeps only the trend
        // phrase, in its original capitalisation, and the time text.
        String footer = period.changing ? summary : Strings.join(" ", topic, when);

        return new WeatherSummary(period.startTime, period.endTime, summary, short_, footer);
    }
}
