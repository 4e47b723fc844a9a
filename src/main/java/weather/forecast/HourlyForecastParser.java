/*
 * Turns the first text node of an XML element into a ForecastTimeline of one-hour entries, then
 * reconciles POP with precipitation across neighbouring hours. parse calls parseTimeline, which
 * walks parser events and hands each non-blank line to parseLine. parseLine splits a line on pipes
 * into 19 fields and builds a WeatherValues map with an entry start and end. parse then builds a
 * second timeline from copies of each entry's conditions, and each hour's neighbour search reads
 * only the uncorrected source timeline. Nothing is kept between calls, so one parse does not
 * affect another.
 */
package weather.forecast;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import elrivik.util.Cancellable;
import elrivik.util.Cancellations;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.WeatherValues.WeatherField;

/**
 * Parses hourly forecasts given as pipe-separated lines in the text of an XML document.
 */
public final class HourlyForecastParser {

    /**
     * Returns a corrected copy in which every hour with precipitation has a POP above 0, and every
     * hour with a POP above 0 has a ShadowPrecipitation taken from the nearest hour that has one.
     * Conditions are copied, so the parsed entries are left unchanged. Returns null if no text
     * node was read, or if cancelled once parsing is done.
     */
    public static ForecastTimeline parse(XmlPullParser parser, Cancellable cancellable) {
        // Parsing always runs to completion before the cancel check, so cancellation only discards
        // the finished result.
        final ForecastTimeline src = parseTimeline(parser);

        if (src == null || Cancellations.isCancelled(cancellable)) {
            return null;
        }

        // Fill in orphaned POP or precipitation values from the nearest entries
        final ForecastTimeline crct = new ForecastTimeline();
        // Each iteration reads src and never crct, so a value corrected for one hour never feeds
        // the estimate for a later hour.
        for (int i = 0; i < src.entries.size(); ++i) {
            final ForecastEntry ent = src.getEntry(i);
            // The copy is what gets edited and added to crct, while ent.conditions stays as parsed
            // for the neighbour searches.
            final WeatherValues conds = ent.conditions.copy();
            // parseLine always stores Pop and Precipitation, so every entry read here has both
            // fields.
            int pop = conds.get(WeatherField.Pop);
            Precipitation[] precip = conds.get(WeatherField.Precipitation);
            // Precipitation handed to the timeline; only taken from a neighbour when POP is at least 10
            Precipitation[] fillPrecip = precip;

            // If POP = 0 but there is actual precipitation in the hour, find best estimate POP
            if (pop == 0 && precip.length > 0) {
                // Search radius is large enough to reach both ends of the timeline from i. At d =
                // 0 both candidates are i itself. Indices are clamped, so a side that runs off the
                // end keeps looking at the edge entry.
                final int span = Math.max(src.entries.size() - i, i + 1);
                // Holds the largest estimate found so far and stays 0 until some entry with a POP
                // above 0 is reached.
                int p = 0;
                // Stops at the first distance where either side has a POP above 0. At that
                // distance both sides are checked and the larger estimate wins.
                for (int d = 0; d < span && p == 0; ++d) {
                    // Example with 5 entries and i = 1: span is 4, and d = 2 checks entries 3 and
                    // 0, because 1 - 2 is clamped to 0.
                    final int[] isrcs = {
                            Math.min(src.entries.size() - 1, i + d),
                            Math.max(0, i - d)
                    };
                    for (final int isrc : isrcs) {
                        // At d = 0 both indices are i, whose POP is 0 in this branch, so the first
                        // hit comes at d = 1 or later.
                        final int pop0 = src.getConditions(isrc).get(WeatherField.Pop);
                        if (pop0 > 0) {
                            // The estimate is at least 10 and is pulled halfway toward 10,
                            // rounding down. A POP of 4 gives (10+10)/2 = 10, 15 gives 12, and 60
                            // gives 35.
                            p = Math.max(p, (Math.max(10, pop0) + 10) / 2);
                        }
                    }
                }
                // Stays 0 when no entry in the whole timeline has a POP above 0.
                pop = p;
            } else {
                // If POP > 0 but there is no precipitation... find best estimate
                if (pop > 0 && precip.length == 0) {
                    // Infer precipitation from nearest non-empty entries
                    final int span = Math.max(src.entries.size() - i, i + 1);
                    // The break only leaves the inner loop, and this condition ends the search.
                    // The later entry (i+d) is tried before the earlier one, so it wins a tie.
                    for (int d = 0; d < span && precip.length == 0; ++d) {
                        // Same clamping as in the POP search, so a side past the end keeps
                        // returning the edge entry.
                        final int[] isrcs = {
                                Math.min(src.entries.size() - 1, i + d),
                                Math.max(0, i - d)
                        };
                        for (final int isrc : isrcs) {
                            // Only the source's Precipitation field is read, never a
                            // ShadowPrecipitation filled in for another hour.
                            final Precipitation[] lastPrecip = src.getConditions(isrc).get(WeatherField.Precipitation);
                            if (lastPrecip.length > 0) {
                                // Copied so the new entry does not share the source entry's array.
                                precip = Arrays.copyOf(lastPrecip, lastPrecip.length);
                                // Below 10, the inferred precipitation is only kept as shadow
                                // data, and the timeline still gets the empty array.
                                if (pop >= 10) {
                                    fillPrecip = Arrays.copyOf(lastPrecip, lastPrecip.length);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Always set, even when fillPrecip stays empty, so callers can still see the nearest
            // precipitation for a low POP.
            conds.put(WeatherField.ShadowPrecipitation, precip);
            // Called after ShadowPrecipitation is set and before addEntry, so whatever it sets in
            // conds is in place when the entry is added.
            ForecastTimeline.fillPrecipitation(conds, pop, fillPrecip);
            // Start and end come unchanged from the source entry, so crct has the same hours in
            // the same order as src.
            crct.addEntry(conds, ent.start, ent.end);
        }

        // When src has no entries, this is an empty timeline rather than null.
        return crct;
    }

    /**
     * Reads only the first text node, starting from the parser's current event. It stops at the
     * END_TAG that brings depth back to 0, at end of document, or on any exception. Returns null
     * if no text node was reached.
     */
    private static ForecastTimeline parseTimeline(XmlPullParser parser) {
        // Stays null unless a TEXT event is reached, which parse reports as a null result.
        ForecastTimeline timeline = null;

        // The forecast lines are in the first text node
        int depth = 0;
        // Ensures only the first TEXT event becomes entries; any later text nodes are passed over.
        boolean read = false;
        do {
            try {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Counts START_TAG events this method sees, including the one the parser is on
                    // when the method is entered.
                    depth++;
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    depth--;
                    // Starting on the element's START_TAG, its matching END_TAG brings depth back
                    // to 0; starting on a TEXT event, the first END_TAG takes depth to -1. Either
                    // way the walk ends.
                    if( depth <= 0 ) {
                        break;
                    }
                }
                else if (parser.getEventType() == XmlPullParser.TEXT) {
                    if (!read) {
                        // Created before the lines are read, so a text node holding only blank
                        // lines gives an empty timeline, not null.
                        timeline = new ForecastTimeline();

                        // Splitting on "\n" alone is enough because trim also removes a trailing
                        // "\r".
                        final String[] lines = parser.getText().split("\n");
                        for (final String line : lines) {
                            final String line2 = line.trim();
                            if (line2.isEmpty()) {
                                continue;
                            }
                            final ForecastEntry entry = parseLine(line2);
                            // Lines that fail to parse are skipped; the rest are still added.
                            if (entry != null) {
                                timeline.addEntry(entry.conditions, entry.start, entry.end);
                            }
                        }

                        read = true;
                    }
                }

                // The event the parser is on at entry is handled before the first call to next.
                final int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } catch (final Exception e) {
                // Ends reading but keeps whatever entries were added so far.
                e.printStackTrace();
                break;
            }
        } while( true );

        return timeline;
    }

    /**
     * Returns null if any required field is malformed or missing, including lines with fewer than
     * 19 fields.
     */
    private static ForecastEntry parseLine(String line) {
        // Date/Time|Cloudiness|Ceiling|Precip1.Code|Precip1.Amount|Precip2.Code|Precip2.Amount|Precip3.Code|Precip3.Amount|POP|Amt|Snow|Temp|Dewpt|Wind.Dir|Wind.Spd|Wind.GustSpd|Vis|Obstruction
        try {
            // The -1 limit keeps trailing empty fields, so toks[18] exists even when the
            // obstruction is blank.
            final String[] toks = line.split("\\|", -1);
                // A new formatter per line avoids sharing a SimpleDateFormat, which is not
                // thread-safe. Times are read as UTC, e.g. "20240101 0600".
                final DateFormat fmt = new SimpleDateFormat("yyyyMMdd HHmm", Locale.ENGLISH);
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

                final long start;
                // toks[0] must begin with the full date and time; parse reads from the start of
                // the string and ignores any trailing text.
                start = fmt.parse(toks[0]).getTime();

                // Cloudiness has no empty default, so a blank field rejects the line.
                final int cloudiness = Integer.parseInt(toks[1]);
                final int ceiling;
                {
                    final int i = toks[2].isEmpty() ? 0 : Integer.parseInt(toks[2]);
                    // The field is in hundreds, so 45 becomes 4500. An empty field also gives 0.
                    ceiling = i == 999 ? 0 : i * 100; // 999 -> use 0 to indicate no ceiling
                }
                final Precipitation[] precip;
                {
                    final ArrayList<Precipitation> precipList = new ArrayList<>();
                    // Three code/amount pairs sit at toks[3..8]. An amount is parsed only when its
                    // code is present, and a blank amount next to a code rejects the whole line.
                    for (int i = 0; i < 3; i++) {
                        final String code = toks[3 + i * 2];
                        if (!code.isEmpty()) {
                            final int amount = Integer.parseInt(toks[4 + i * 2]);
                            // An optional sign followed by word characters: "+RW" is Heavy
                            // RainShowers, "-S" is Light Snow, and "R" is Moderate Rain. Unknown
                            // or non-matching codes become None and are dropped below.
                            final Matcher matcher = Pattern.compile("([-+])?(\\w+)").matcher(code);
                            PrecipType precipType = PrecipType.None;
                            Intensity intensity = Intensity.None;
                            // A pattern with two groups always reports groupCount 2, so matches()
                            // alone decides this branch.
                            if (matcher.matches() && matcher.groupCount() == 2) {
                                // Determine intensity
                                final String modifier = matcher.group(1);
                                final String tStr = matcher.group(2);
                                // With no sign, group(1) is null, which equals neither string, so
                                // the intensity is Moderate.
                                intensity = "+".equals(modifier) ? Intensity.Heavy : "-".equals(modifier) ? Intensity.Light : Intensity.Moderate;

                                if (tStr != null) {
                                    // The switch compares the whole code, so "RW" maps to
                                    // RainShowers and is never read as "R".
                                    switch (tStr) {
                                        case "L":
                                            precipType = PrecipType.Drizzle;
                                            break;
                                        case "RW":
                                            precipType = PrecipType.RainShowers;
                                            break;
                                        case "R":
                                            precipType = PrecipType.Rain;
                                            break;
                                        case "ZR":
                                            precipType = PrecipType.FreezingRain;
                                            break;
                                        case "ZL":
                                            precipType = PrecipType.FreezingDrizzle;
                                            break;
                                        case "IPW":
                                            precipType = PrecipType.IcePelletShower;
                                            break;
                                        case "IC":
                                            precipType = PrecipType.IceCrystals;
                                            break;
                                        case "SW":
                                            precipType = PrecipType.SnowShowers;
                                            break;
                                        case "S":
                                            precipType = PrecipType.Snow;
                                            break;
                                        case "IP":
                                            precipType = PrecipType.IcePellet;
                                            break;
                                        case "H":
                                            precipType = PrecipType.Hail;
                                            break;
                                        case "T":
                                            precipType = PrecipType.Thunder;
                                            break;
                                        default:
                                            precipType = PrecipType.None;
                                            break;
                                    }
                                }

                                // Nullify intensity to None if nothing is found for this level
                                if (precipType == PrecipType.None) {
                                    intensity = Intensity.None;
                                }
                            }

                            // The amount is kept exactly as parsed, but only entries with a known
                            // type are added to the list.
                            final Precipitation precipitation = new Precipitation(precipType, intensity, amount);
                            if (precipitation.type != PrecipType.None) {
                                precipList.add(precipitation);
                            }
                        }
                    }
                    // Order follows the three field pairs. A line with no codes gives an empty
                    // array, never null.
                    precip = precipList.toArray(new Precipitation[precipList.size()]);
                }
                final int pop;
                PrecipType precipAmtType;
                float precipAmt;

                // POP has no empty default, so a blank field rejects the line.
                pop = Integer.parseInt(toks[9]);
                // Snow if the field contains "S", Rain if it holds anything else, and None if it
                // is empty. toks[10] has no empty default, so a blank amount rejects the line.
                precipAmtType = toks[11].contains("S") ? PrecipType.Snow : !toks[11].isEmpty() ? PrecipType.Rain : PrecipType.None;
                precipAmt = Float.parseFloat(toks[10]);

                // Empty fields become 0, which cannot be told apart from a real 0.
                float tempC = toks[12].isEmpty() ? 0 : Float.parseFloat(toks[12]);
                float dpC = toks[13].isEmpty() ? 0 : Float.parseFloat(toks[13]);
                int windDir = toks[14].isEmpty() ? 0 : Integer.parseInt(toks[14]);
                float windSpd = toks[15].isEmpty() ? 0 : Float.parseFloat(toks[15]);
                float windGust = toks[16].isEmpty() ? 0 : Float.parseFloat(toks[16]);
                float vis = toks[17].isEmpty() ? 0 : Float.parseFloat(toks[17]);
                String obstruction = toks[18];

                final WeatherValues conditions = new WeatherValues();
                conditions.put(WeatherField.CloudCover, cloudiness);
                conditions.put(WeatherField.Ceiling, ceiling);
                conditions.put(WeatherField.Precipitation, precip);
                conditions.put(WeatherField.Pop, pop);
                // The type read from toks[11] decides which accumulation field receives precipAmt,
                // and the other one gets 0.
                conditions.put(WeatherField.AccumulationRain, precipAmtType.isRain() ? precipAmt : 0);
                // Snow accumulation is stored as 10 times the field, so 1.5 becomes 15.
                conditions.put(WeatherField.AccumulationSnow, precipAmtType.isSnow() ? 10 * precipAmt : 0);
                conditions.put(WeatherField.AirTemperatureC, tempC);
                conditions.put(WeatherField.DewPointC, dpC);
                conditions.put(WeatherField.WindDirection, windDir);
                conditions.put(WeatherField.WindSpeedKmh, windSpd);
                conditions.put(WeatherField.WindGustKmh, windGust);
                conditions.put(WeatherField.VisibilityNmi, vis);
                // The raw obstruction text, blank or not, is handed to Obstruction.fromCode.
                conditions.put(WeatherField.Obstruction, Obstruction.fromCode(obstruction));
                // Each entry covers one hour with an inclusive end: start + 3,599,999 ms.
                return new ForecastEntry(start, start + DateUtils.HOUR_IN_MILLIS - 1, conditions);
        } catch (final Exception e) {
            e.printStackTrace();
            // Every failure ends here, including an index past the end when a line has too few
            // fields, and parseTimeline then skips the line.
            return null;
        }
    }
}
