/*
 * Summarizes near-term precipitation into one card item. create reads a WeatherState's last update
 * time, the rain periods within the next hour and the forecast timeline from that time onward.
 * From these it picks a Phase with its time, remaining duration and peak chance, and stores them
 * with a Today/Tonight label and the UTC offset. describe turns those fields into a short phrase,
 * such as a chance followed by "in 2 hrs", and build turns them into a HudItem with an icon, a
 * headline and a local clock time. The chance also sets the item's priority, so one value drives
 * both ranking and display.
 */
package weather.components.cards;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elrivik.util.DateFormats;
import elrivik.util.Formatter;
import elrivik.util.Statistics;
import elrivik.util.Strings;
import weather.components.forecast2.DayPeriod;
import weather.components.forecast2.ForecastPeriod;
import weather.components.forecast2.Interval;
import weather.components.forecast2.TimeOfDay;
import weather.components.today.PrecipFormatter;
import weather.forecast.ForecastEntry;
import weather.forecast.ForecastUtils;
import weather.forecast.PrioritizedItem;
import weather.forecast.TimeSpan;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;

/**
 * Holistic representation of the current and upcoming precipitation window and now current conditions.
 */
public final class PrecipitationWindow extends PrioritizedItem implements Summarizable, CardProvider {
    private final String label;
    private final ForecastPeriod source;
    /**
     * Peak probability of precipitation in percent over the range the chosen phase looks at; it
     * stays 0 for Phase.None.
     */
    private final int chance;
    private final Phase phase;
    /**
     * Epoch milliseconds of the rain start (Starting) or end (Ending); 0 for None and Continuing.
     */
    private final long time;
    /**
     * Milliseconds from the last update to time, which describe converts to hours.
     */
    private final long durationMs;
    /**
     * True when the phase rests on rain found in the next hour; build then shows "Now" or "Soon"
     * and times with minutes.
     */
    private final boolean now;
    private final float utcOffset;

    private PrecipitationWindow(String label, ForecastPeriod source, Phase phase, long time, long durationMs, int chance, boolean now, float utcOffset) {
        // A chance above 70 ranks Urgent, 1 to 70 Important and 0 Normal, so a 40% chance ranks
        // Important.
        super(chance > 70 ? Priority.Urgent : chance > 0 ? Priority.Important : Priority.Normal);

        this.label = label;
        this.source = source;
        this.chance = chance;
        this.phase = phase;
        this.time = time;
        this.durationMs = durationMs;
        this.now = now;
        this.utcOffset = utcOffset;
    }

    /**
     * Highest Pop across the entries, via the Statistics accumulator; create calls it over a
     * different range for each phase.
     */
    private static int maxChance(List<ForecastEntry> entries) {
        Statistics.Accumulator val = new Statistics.Accumulator();

        for (ForecastEntry entry : entries) {
            val.add(chanceOf(entry));
        }

        return val.max();
    }

    /**
     * Returns the index of the first entry that has not ended before time and has a nonzero
     * chance, or -1 when no entry qualifies.
     */
    private static int indexOfChanceAfter(List<ForecastEntry> entries, long time) {
        for (int i = 0; i < entries.size(); i++) {
            ForecastEntry entry = entries.get(i);

            if (entry.end >= time && chanceOf(entry) > 0) {
                return i;
            }
        }

        return -1;
    }

    private static int chanceOf(ForecastEntry entry) {
        return entry.conditions.get(WeatherValues.WeatherField.Pop);
    }

    public static PrecipitationWindow create(WeatherState forecast, ForecastPeriod source) {
        long now = forecast.lastUpdate;
        // Start of the local day, so now - offset is the time of day used to choose the
        // twelve-hour Day or Night period for the label.
        long offset = Formatter.startOfDay(now, forecast.utcOffset);
        DayPeriod partition = TimeOfDay.getTimeOfDay(Interval.ByTwelve, now - offset);
        String label = partition == DayPeriod.Day ? "Today" : "Tonight";

        // check for recent precipitation
        long recentRainStart = Long.MAX_VALUE;
        // Long.MAX_VALUE means "no rain found" for every start and end below, and the phase tests
        // compare against it.
        long recentRainEnd = Long.MAX_VALUE;

        // Only the hour after the last update is searched here.
        TimeSpan recent = ForecastUtils.findFirstRainPeriod(forecast.entries, now, now + 3600000L);

        if (recent != null) {
            recentRainStart = recent.start;

            // The end comes from the last rain period in the same hour, so several short showers
            // form one span; without one, the first period's end is used.
            TimeSpan last = ForecastUtils.findLastRainPeriod(forecast.entries, now, now + 3600000L);

            if (last != null) {
                recentRainEnd = last.end;
            } else {
                recentRainEnd = recent.end;
            }
        }

        // check for forecast precipitation
        List<ForecastEntry> allForecastEntries = forecast.timeline.entriesInRange(now, Long.MAX_VALUE);

        long rainStart = Long.MAX_VALUE;
        long rainEnd = Long.MAX_VALUE;

        // Forecast rain begins at the start of the first rainy entry that reaches past now.
        int simpleRainStart = indexOfChanceAfter(allForecastEntries, now);

        if (simpleRainStart >= 0) {
            rainStart = allForecastEntries.get(simpleRainStart).start;

            boolean hadRain = false;
            // The end search begins at that same first rainy entry, so hadRain becomes true on the
            // first pass.
            int simpleRainEnd = indexOfChanceAfter(allForecastEntries, now);

            if (simpleRainEnd >= 0) {
                boolean found = false;

                // Rain ends at a dry entry that follows rain and is followed by two more dry
                // entries (the second index clamped to the last), so a single dry gap does not end
                // it. For chances 40, 0, 20, 0, 0, 0 the end is index 3, not index 1. The loop
                // stops before the last entry so that i + 1 exists.
                for (int i = simpleRainEnd; i < allForecastEntries.size() - 1; i++) {
                    if (chanceOf(allForecastEntries.get(i)) > 0) {
                        hadRain = true;
                    } else if (hadRain && chanceOf(allForecastEntries.get(i + 1)) == 0 && chanceOf(allForecastEntries.get(Math.min(i + 2, allForecastEntries.size() - 1))) == 0) {
                        simpleRainEnd = i;
                        found = true;

                        break;
                    }
                }

                // Without a lasting dry spell the rain runs past the timeline and rainEnd stays
                // MAX_VALUE.
                if (!found) {
                    simpleRainEnd = -1;
                }
            }

            if (simpleRainEnd >= 0) {
                // The end time is the start of the first dry entry.
                rainEnd = allForecastEntries.get(simpleRainEnd).start;
            }
        }

        // determine the current phase
        Phase phase;
        long phaseTime = 0;
        long phaseDuration = 0;
        int chance = 0;

        // No rain from either source means there is no phase.
        boolean phasePast = Math.min(recentRainStart, rainStart) == Long.MAX_VALUE;
        // Rain in the next hour that has not yet begun.
        boolean phaseStarting = recentRainStart > now && recentRainStart < Long.MAX_VALUE;
        boolean phaseStartingSoon = rainStart > now && rainStart < Long.MAX_VALUE;
        // The hourly end counts when it is no earlier than an hour before the forecast end; with
        // rainEnd at MAX_VALUE this is false.
        boolean phaseEnding = recentRainEnd < Long.MAX_VALUE && recentRainEnd > rainEnd - 3600000L;

        // Branch order matters: no rain wins, then any future start, then a known end, then
        // continuing rain. phaseEnding is cleared in branches other than Ending, so the now flag
        // reflects only the chosen phase.
        if (phasePast) {
            phase = Phase.None;
            phaseEnding = false;
        } else if (phaseStarting || phaseStartingSoon) {
            phase = Phase.Starting;
            // A start found in the next hour takes precedence over the timeline start.
            phaseTime = phaseStarting ? recentRainStart : rainStart;
            phaseDuration = phaseTime - now;
            // Chance is the peak over the three hours after the rain begins.
            chance = maxChance(forecast.timeline.entriesInRange(phaseTime, phaseTime + 3 * 3600000L));
            phaseEnding = false;
        } else if (phaseEnding || rainEnd < Long.MAX_VALUE) {
            phase = Phase.Ending;
            phaseTime = phaseEnding ? recentRainEnd : rainEnd;
            phaseDuration = phaseTime - now;
            // Chance is the peak over the next three hours from now.
            chance = maxChance(forecast.timeline.entriesInRange(now, now + 3 * 3600000L));
        } else {
            phase = Phase.Continuing;
            phaseEnding = false;
            // Continuing rain reports now when any rain was found in the next hour.
            phaseStarting = recentRainStart < Long.MAX_VALUE;
            chance = maxChance(forecast.timeline.entriesInRange(now, Long.MAX_VALUE));
        }

        return new PrecipitationWindow(label, source, phase, phaseTime, phaseDuration, chance, phaseEnding || phaseStarting, forecast.utcOffset);
    }

    @Override
    public String describe(Context c) {
        // The chance text also uses the intensity and type of the source period's first entry.
        String chanceStr = PrecipFormatter.formatChannel(Locale.getDefault(), this.chance, this.source.firstEntry().intensity, this.source.firstEntry().type);
        String desc;

        if (this.phase == Phase.Starting) {
            // Converts the duration to hours. 20 min gives "soon", 45 min "this hr", 95 min (1.58
            // h) "in 1 hr", and 100 min (1.67 h) rounds to "in 2 hrs".
            double hours = this.durationMs / 3.6E06;

            if (hours < 0.5) {
                desc = Strings.join(" ", chanceStr, "soon");
            } else if (hours < 1) {
                desc = Strings.join(" ", chanceStr, "this hr");
            } else if (hours < 1.6) {
                desc = Strings.join(" ", chanceStr, "in 1 hr");
            } else {
                desc = Strings.join(" ", chanceStr, String.format(Locale.getDefault(), "in %d hrs", (int) (Math.round(hours))));
            }
        } else if (this.phase == Phase.Ending) {
            // Whole hours, rounded up. 90 min becomes 2, giving "next 2
            // hrs", and anything up to 1 hour gives "this hour".
            int hoursLeft = (int) Math.ceil(this.durationMs / 3.6E06);

            if (hoursLeft >= 2) {
                desc = Strings.join(" ", chanceStr, String.format(Locale.getDefault(), "next %d hrs", hoursLeft));
            } else {
                desc = Strings.join(" ", chanceStr, "this hour");
            }
        } else if (this.phase == Phase.Continuing) {
            // Continuing rain has no time part, only the chance.
            desc = chanceStr;
        } else {
            // Phase.None describes as an empty string.
            desc = "";
        }

        return desc;
    }

    @Override
    public HudItem build(UnitSystem unitSystem) {
        int iconResId;
        String primary;
        String secondary;
        // fr1 shows only the hour and fr2 adds minutes; both are shifted to the forecast's UTC
        // offset so times read in the location's local time.
        SimpleDateFormat fr1 = new SimpleDateFormat("h a", Locale.getDefault());
        SimpleDateFormat fr2 = new SimpleDateFormat("h:mm a", Locale.getDefault());

        DateFormats.applyTimeZone(fr1, this.utcOffset);
        DateFormats.applyTimeZone(fr2, this.utcOffset);

        // Icon tiers: a full drop above 90% or while the now flag is set, the pop icon above 30%,
        // an empty drop above 0%, and otherwise the no-drop icon.
        if (chance > 90 || this.now) {
            iconResId = R.drawable.ic_inline_16_drop_full;
        } else if (chance > 30) {
            iconResId = R.drawable.ic_inline_16_pop;
        } else if (chance > 0) {
            iconResId = R.drawable.ic_inline_16_drop_empty;
        } else {
            iconResId = R.drawable.ic_inline_16_drop_none;
        }

        switch (phase) {
            case Ending: {
                // With the now flag the headline is "Now" instead of the percentage, and the end
                // time below gets minute precision.
                primary = now ? "Now" : PrecipFormatter.formatPercent(chance);

                secondary = "Until " + (this.now ? fr2 : fr1).format(new Date(this.time));

                break;
            }
            case Starting: {
                // Imminent rain from the hourly check shows "Soon" with the exact start minute.
                primary = this.now ? "Soon" : PrecipFormatter.formatPercent(chance);

                secondary = "At " + (this.now ? fr2 : fr1).format(new Date(this.time));

                break;
            }
            default: {
                primary = now ? "Now" : PrecipFormatter.formatPercent(chance);
                // None and Continuing show the Today or Tonight label under the headline.
                secondary = label;

                break;
            }
        }

        return new HudItem(primary, secondary, iconResId);
    }

    public enum Phase {
        None,
        Starting,
        Ending,
        Continuing,
    }
}
