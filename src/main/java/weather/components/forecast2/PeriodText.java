/*
 * Builds English precipitation phrases for a forecast2 ForecastPeriod. buildDescription is the
 * entry point: it takes a title from describeSide on the lead side, a time phrase chosen by the
 * element flags from timeRangeText or six-hour slots, pattern text from periodsText and block text
 * from describeBlock, then packs them into a WeatherSummary. describeAt and qualifyPhrase add
 * chance wording through PrecipFormatter, and joinWithAnd lists items as a sentence, lowercasing
 * all but the first. Every lowercasing uses the default locale, and no state is kept between
 * calls.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import elrivik.util.Strings;
import weather.components.today.PrecipFormatter;
import weather.forecast.Precipitation;

public final class PeriodText
{
    // ************** TEXT GENERATION ***********************************************************************************
    private static String qualifyPhrase(final int percent, final String description)
    {
        // Follows the same rule as the verbose branch of describeAt, but for a ready-made phrase
        // such as a Periodic one: below Expected the percent words lead and the chance text is
        // lowercased, while at Expected only applyChance is applied.
        if (PrecipFormatter.ChanceLevel.fromPercent(percent) != PrecipFormatter.ChanceLevel.Expected)
            return Strings.join(" ", PrecipFormatter.formatPercentWords(percent), PrecipFormatter.applyChance(percent, description).toLowerCase(Locale.getDefault()));
        else
            return PrecipFormatter.applyChance(percent, description);
    }

    /**
     * If the span has more than two day slots, the text becomes a range from the slot holding
     * start to the slot holding end. Two or fewer slots are listed by name.
     */
    public static String timeRangeText(final long start, final long end)
    {
        // An end of Long.MAX_VALUE marks an open-ended span. Slots are then taken over 46,800,000
        // ms, which is 13 hours.
        final long e = (end < Long.MAX_VALUE) ? end : start + 46800000L; // If open-ended, assume a 13-hour span
        // The number of slots covering the span decides between a range and a list.
        final DayPeriod[] slots = TimeOfDay.getSlots(start, e);
        if (slots.length > 2)
        {
            // getSlots on a zero-length span gives the slot holding that instant, and its first
            // element names each end.
            final DayPeriod s = TimeOfDay.getSlots(start, start)[0];
            final DayPeriod e2 = TimeOfDay.getSlots(e, e)[0];
            // The first label keeps its case and the second is lowercased, joined by " to ".
            return DayPeriod.formatLabel(Locale.getDefault(), s) + " to " + DayPeriod.formatLabel(Locale.getDefault(), e2).toLowerCase(Locale.getDefault());
        }
        else
            return joinTimes(slots);
    }

    /**
     * Falls back to the first entry's type label when periodsText gives nothing. This covers
     * Uniform periods and periods with no entries.
     */
    public static String summaryText(final ForecastPeriod period)
    {
        final String periodsText = periodsText(period);
        return (!periodsText.isEmpty()) ? periodsText : period.firstEntry().type.label;
    }

    /**
     * Verbose output puts the percent in words in front of the concise text, unless the chance
     * level is Expected. The recursive call uses Concise, so it recurses at most once.
     */
    private static String describeAt(final Verbosity detail, final int percent, final Precipitation.Intensity intensity, final Precipitation.PrecipType type)
    {
        if (detail == Verbosity.Verbose && PrecipFormatter.ChanceLevel.fromPercent(percent) != PrecipFormatter.ChanceLevel.Expected)
        {
            // The concise phrase is lowercased after the percent words so the two read as one
            // phrase.
            return Strings.join(" ", PrecipFormatter.formatPercentWords(percent), describeAt(Verbosity.Concise, percent, intensity, type).toLowerCase(Locale.getDefault()));
        }
        // The concise text is the type-and-intensity phrase passed through applyChance with the
        // same percent.
        return PrecipFormatter.applyChance(percent, PrecipFormatter.formatIntensity(type, intensity));
    }

    /**
     * Uniform periods describe only the first entry. Several entries name the first, then the rest
     * joined by a pattern word. A single entry or no entries gives "Periodic" plus the peak type
     * and intensity.
     */
    public static String describeBlock(final Verbosity detail, final ForecastPeriod period)
    {
        // Uniform calls describeSide with front false, so the total chance and the first entry
        // drive the phrase.
        if (period.pattern == ForecastPeriod.Pattern.Uniform)
            return describeSide(detail, period, false);
        else if (period.entries.size() > 1)
        {
            final String primary = describeSide(detail, period, false);
            final String desc;
            // Any pattern other than Periods or Changing falls through to "mixed with".
            if (period.pattern == ForecastPeriod.Pattern.Periods)
                desc = "with periods of";
            else if (period.pattern == ForecastPeriod.Pattern.Changing)
                desc = "then";
            else
                desc = "mixed with";
            // Skips the first entry, because the primary phrase already names it.
            final List<Precipitation> es = period.entries.subList(1, period.entries.size());
            List<String> ls = new ArrayList<>();
            for (Precipitation e : es)
                ls.add(e.type.label);
            // With Changing and labels Rain, Snow, Hail this gives the primary phrase plus " then
            // snow and hail": every later entry is listed, unlike periodsText, which names only
            // the last.
            return primary + " " + desc + " " + joinWithAnd(ls.toArray(new String[ls.size()])).toLowerCase(Locale.getDefault());
        }
        else
        {
            // One entry or none lands here even under a non-Uniform pattern, and the phrase uses
            // the period's peak type and intensity with the total chance.
            final String s = "Periodic " + PrecipFormatter.formatIntensity(period.peakPrecipType(), period.peakIntensity());
            if (detail == Verbosity.Verbose)
                return qualifyPhrase(period.popTotal, s);
            else
                return PrecipFormatter.applyChance(period.popTotal, s);
        }
    }

    /**
     * When front is true, the lead chance, type and intensity are used. Otherwise the total chance
     * and the first entry are used.
     */
    public static String describeSide(final Verbosity detail, final ForecastPeriod period, final boolean front)
    {
        // The front side describes the lead precipitation with its own chance; the other side
        // pairs the total chance with the first entry.
        final int percent = front ? period.leadChance : period.popTotal;
        final Precipitation.Intensity intensity = front ? period.leadIntensity : period.firstEntry().intensity;
        final Precipitation.PrecipType type = front ? period.leadType : period.firstEntry().type;
        return describeAt(detail, percent, intensity, type);
    }

    /**
     * The first item keeps its case and every later item is lowercased. For example, {"Rain",
     * "Snow", "Hail"} gives "Rain, snow and hail".
     */
    private static String joinWithAnd(final String... objects)
    {
        if (objects.length == 0)
            return "";
        else if (objects.length == 1)
            return objects[0];
        else
        {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // remove would throw.
            final List<String> objs = new ArrayList<String>(Arrays.asList(objects));
            final String last = objs.remove(objs.size() - 1);
            StringBuilder sb = new StringBuilder();
            for (String obj : objs)
            {
                // sb is empty only before the first non-empty item, so an empty first item lets
                // the second item keep its case too.
                if (sb.length() > 0)
                {
                    sb.append(", ");
                    obj = obj.toLowerCase(Locale.getDefault());
                }
                sb.append(obj);
            }
            // Strings.join drops an empty side, so two items give "Rain and snow", and no comma
            // ever comes before "and".
            return Strings.join(" and ", sb.toString(), last.toLowerCase(Locale.getDefault()));
        }
    }

    /**
     * Labels each slot in the default locale, so one slot gives its label and two give the first
     * label, " and ", then the second lowercased.
     */
    private static String joinTimes(final DayPeriod... periods)
    {
        final List<String> ps = new ArrayList<String>();
        for (DayPeriod p : periods)
            ps.add(DayPeriod.formatLabel(Locale.getDefault(), p));
        return joinWithAnd(ps.toArray(new String[ps.size()]));
    }

    // *************** Public API ***************************************************************************************
    public static WeatherSummary buildDescription(final Verbosity detail, final ForecastPeriod period, final boolean element, final boolean lastElement)
    {
        WeatherSummary summary = null;

        // The title always describes the lead precipitation, whatever the element flags are.
        final String title = describeSide(detail, period, true);

        // element with lastElement gives the full span, element alone a Beginning phrase,
        // lastElement alone an Ending phrase, and neither gives no time text.
        final String blockTime;
        if (element && lastElement)
        {
            // Full span times
            blockTime = timeRangeText(period.start, period.end);
        }
        else if (element)
        {
            // Starting times of period
            final String times;
            // If the lead chance sits at a lower level than the whole period, the start is named
            // by its six-hour slot. Otherwise it uses the regular slot label.
            if (PrecipFormatter.ChanceLevel.fromPercent(period.leadChance).ordinal() < PrecipFormatter.ChanceLevel.fromPercent(period.popTotal).ordinal())
                times = joinTimes(TimeOfDay.getTimeOfDay(Interval.BySix, period.start));
            else
                times = timeRangeText(period.start, period.start);
            // The whole time text is lowercased after "Beginning ", its first label included.
            blockTime = "Beginning " + times.toLowerCase(Locale.getDefault());
        }
        else if (lastElement)
        {
            // Ending times of period
            final String times = timeRangeText(period.end + 1, period.end + 1);
            // The slot is taken one millisecond past end, so an end on a slot's last millisecond
            // is named by the following slot.
            blockTime = "Ending " + times.toLowerCase(Locale.getDefault());
        }
        else
        {
            // No times
            blockTime = "";
        }

        final String s = periodsText(period);
        // The panel text keeps only the time phrase when the period has no pattern text.
        final String panelBasis = !s.isEmpty() ? Strings.join(" ", s, blockTime.toLowerCase(Locale.getDefault())) : blockTime;
        // Strings.join drops an empty blockTime, so no trailing space is left.
        final String upper = Strings.join(" ", describeBlock(detail, period), blockTime.toLowerCase(Locale.getDefault()));
        // title describes the lead side, upper the whole block, and panelBasis the pattern text
        // with its time.
        summary = new WeatherSummary(period.start, period.end, upper, title, panelBasis);

        return summary;
    }

    /**
     * Uniform periods and periods with no entries give an empty string. Changing names only the
     * first and last entry types.
     */
    private static String periodsText(final ForecastPeriod period)
    {
        if (period.pattern != ForecastPeriod.Pattern.Uniform)
        {
            // A single entry gives "Periods of" that type under every non-Uniform pattern,
            // Changing included.
            if (period.entries.size() == 1)
                return "Periods of " + period.firstEntry().type.label.toLowerCase(Locale.getDefault());
            else if (period.entries.size() > 1)
            {
                final List<String> types = new ArrayList<String>();
                for (Precipitation pp : period.entries)
                    types.add(pp.type.label);
                final String s = joinWithAnd(types.toArray(new String[types.size()]));
                // For example, labels Rain, Snow, Hail give "Periods of rain, snow and hail",
                // "Rain then hail" under Changing, or "A mix of rain, snow and hail" under any
                // other pattern.
                if (period.pattern == ForecastPeriod.Pattern.Periods)
                    return "Periods of " + s.toLowerCase(Locale.getDefault());
                else if (period.pattern == ForecastPeriod.Pattern.Changing)
                    return period.firstEntry().type.label + " then " + period.entries.get(period.entries.size() - 1).type.label.toLowerCase(Locale.getDefault());
                else
                    return "A mix of " + s.toLowerCase(Locale.getDefault());
            }
            else
                return "";
        }
        else
            return "";
    }
}
