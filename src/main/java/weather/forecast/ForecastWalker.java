/*
 * Collects the values of one forecast element and turns them into one Observation added to the
 * shared Conditions. Start tags fill the per-period fields. They also set the flags inCloudPrecip,
 * inWinds and inUv, which decide where a textSummary goes, and end tags clear those flags. On the
 * forecast end tag, cloud cover, precipitation and pop are derived from the collected icon code
 * and pop. A start and end time are estimated from the Conditions' updateTime and utcOffset, or
 * from the previous period. Elements must arrive in document order, since state carries from one
 * tag to the next.
 */
package weather.forecast;

import android.text.format.DateUtils;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.AttributeMap;
import elrivik.io.xml.XmlAttributes;
import elrivik.io.xml.XmlNodeWalker;
import elrivik.util.Formatter;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;

/**
 * Builds one Observation per forecast element and appends it to conditions.periods in document
 * order.
 */
final class ForecastWalker extends XmlNodeWalker {
    /**
     * Shared result. Its periods list is read for the previous Observation and then appended to.
     */
    final Conditions conditions;

    /**
     * Per-period state. A period start tag resets the text, pop and uv fields. Temperature and
     * iconCode are not reset: they carry over until the next element of that name overwrites them.
     */
    private String periodName;
    private float temperature;
    private int iconCode;
    private int pop;
    /**
     * Each of these flags is true between the start and end tag of cloudPrecip, winds or uv. They
     * steer textSummary elements to the matching field.
     */
    private boolean inCloudPrecip;
    private boolean inWinds;
    private String summary;
    private String windSummary;
    private String cloudSummary;
    private int uvIndex;
    private String uvCategory;
    private String detail;
    private boolean inUv;

    ForecastWalker(XmlPullParser parser, Conditions conditions) {
        super(parser);
        // Starting from empty strings means the later isEmpty checks on periodName and summary
        // work before any period or textSummary has been read.
        this.periodName = "";
        this.temperature = 0.f;
        this.iconCode = 0;
        this.pop = 0;
        this.inCloudPrecip = false;
        this.inWinds = false;
        this.summary = "";
        this.windSummary = "";
        this.cloudSummary = "";
        this.uvIndex = 0;
        this.uvCategory = "";
        this.detail = "";
        this.inUv = false;
        this.conditions = conditions;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (parser.getName().equalsIgnoreCase("period")) {
                AttributeMap attrs = new AttributeMap();
                XmlAttributes.read(parser, attrs);

                // An empty textForecastName causes the whole period to be dropped on the forecast
                // end tag.
                periodName = attrs.getAttribute("textForecastName");
                summary = "";
                windSummary = "";
                cloudSummary = "";
                pop = 0;
                uvIndex = 0;
                uvCategory = "";
                detail = "";
            } else if (parser.getName().equalsIgnoreCase("iconCode")) {
                // Unlike pop, an empty or non-numeric iconCode throws NumberFormatException here.
                iconCode = Integer.parseInt(ForecastParser.readText(parser));
            } else if (parser.getName().equalsIgnoreCase("pop")) {
                String text = ForecastParser.readText(parser);
                // An empty pop becomes -1. Like 0, it later falls back to a default derived from
                // the intensity.
                pop = !text.isEmpty() ? Integer.parseInt(text) : -1;
            } else if (parser.getName().equalsIgnoreCase("temperature")) {
                // A temperature text that is not a number throws NumberFormatException.
                temperature = Float.parseFloat(ForecastParser.readText(parser));
            } else if (parser.getName().equalsIgnoreCase("cloudPrecip")) {
                inCloudPrecip = true;
            } else if (parser.getName().equalsIgnoreCase("winds")) {
                inWinds = true;
            } else if (parser.getName().equalsIgnoreCase("uv")) {
                inUv = true;

                AttributeMap attrs = new AttributeMap();
                XmlAttributes.read(parser, attrs);

                Locale preferred = Locale.getDefault();
                String origCategory = attrs.getAttribute("category");
                // The builder starts as a copy of the attribute, and only its first character is
                // replaced below.
                StringBuilder categoryBuilder = new StringBuilder(origCategory);

                // Capitalizes the first letter in the default locale, so "moderate" becomes
                // "Moderate". An empty category stays empty.
                if (categoryBuilder.length() > 0) {
                    categoryBuilder.replace(0, 1, origCategory.substring(0, 1).toUpperCase(preferred));
                }

                uvCategory = categoryBuilder.toString();
            } else if (inCloudPrecip && parser.getName().equalsIgnoreCase("textSummary")) {
                cloudSummary = ForecastParser.readText(parser);
            } else if (inWinds && parser.getName().equalsIgnoreCase("textSummary")) {
                windSummary = ForecastParser.readText(parser);
            } else if (summary.isEmpty() && parser.getName().equalsIgnoreCase("textSummary")) {
                    summary = ForecastParser.readText(parser);
            } else if (inUv) {
                if (parser.getName().equalsIgnoreCase("textSummary")) {
                    detail = ForecastParser.readText(parser);
                } else if (parser.getName().equalsIgnoreCase("index")) {
                    // The UV index must be an integer text, or NumberFormatException is thrown.
                    // Other tags inside uv are ignored.
                    uvIndex = Integer.parseInt(ForecastParser.readText(parser));
                }
            }
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            // A period's values are flushed when the forecast element closes. A period without a
            // name is not recorded.
            if (parser.getName().equalsIgnoreCase("forecast")) {
                if (!periodName.isEmpty()) {
                    // Cloud cover per icon code; shower codes depend on the chance of precipitation
                    int showerCover;
                    // Example: pop 55 gives a cover of 6 for the shower codes 6 to 9 and 36 to 39.
                    if (pop < 40) {
                        // These thresholds are used only by the shower entries of the table below.
                        // For example, pop 30 gives 4 and pop 85 gives 10. A pop of -1, from an
                        // empty text, counts as below 40.
                        showerCover = 4;
                    } else if (pop < 70) {
                        showerCover = 6;
                    } else {
                        showerCover = 10;
                    }

                    // The table is built again for each recorded period, because its shower
                    // entries depend on this period's pop. For example, icon code 3 gives 6 and
                    // icon code 13 gives 10.
                    SparseIntArray coverByIcon = new SparseIntArray();
                    coverByIcon.put(0, 1);
                    coverByIcon.put(1, 1);
                    coverByIcon.put(2, 4);
                    coverByIcon.put(3, 6);
                    coverByIcon.put(4, 6);
                    coverByIcon.put(5, 4);
                    coverByIcon.put(6, showerCover);
                    coverByIcon.put(7, showerCover);
                    coverByIcon.put(8, showerCover);
                    coverByIcon.put(9, showerCover);
                    coverByIcon.put(10, 10);
                    coverByIcon.put(11, 4);
                    coverByIcon.put(12, 6);
                    coverByIcon.put(13, 10);
                    coverByIcon.put(14, 10);
                    coverByIcon.put(15, 10);
                    coverByIcon.put(16, 4);
                    coverByIcon.put(17, 6);
                    coverByIcon.put(18, 10);
                    coverByIcon.put(19, 10);
                    coverByIcon.put(20, 10);
                    coverByIcon.put(21, 10);
                    coverByIcon.put(22, 4);
                    coverByIcon.put(23, 6);
                    coverByIcon.put(24, 6);
                    coverByIcon.put(25, 6);
                    coverByIcon.put(26, 6);
                    coverByIcon.put(27, 10);
                    coverByIcon.put(28, 10);

                    coverByIcon.put(30, 1);
                    coverByIcon.put(31, 1);
                    coverByIcon.put(32, 4);
                    coverByIcon.put(33, 6);
                    coverByIcon.put(34, 6);
                    coverByIcon.put(35, 4);
                    coverByIcon.put(36, showerCover);
                    coverByIcon.put(37, showerCover);
                    coverByIcon.put(38, showerCover);
                    coverByIcon.put(39, showerCover);
                    coverByIcon.put(40, 6);
                    coverByIcon.put(41, 6);
                    coverByIcon.put(42, 6);
                    coverByIcon.put(43, 6);
                    coverByIcon.put(44, 6);
                    coverByIcon.put(45, 6);
                    coverByIcon.put(46, 6);
                    coverByIcon.put(47, 6);
                    coverByIcon.put(48, 6);

                    // SparseIntArray.get returns 0 for codes not in the map, such as 29 or
                    // anything above 48.
                    int cloudCover = coverByIcon.get(iconCode);

                    // The same code is looked up in both ForecastParser tables. A null from either
                    // is handled like None below.
                    PrecipType precipType = ForecastParser.precipTypeFor(iconCode);
                    Intensity intensity = ForecastParser.intensityFor(iconCode);

                    WeatherValues values = new WeatherValues();
                    values.put(WeatherValues.WeatherField.CloudCover, cloudCover);
                    // Stores the last temperature this walker read, or 0 if it read none.
                    values.put(WeatherValues.WeatherField.AirTemperatureC, temperature);

                    // If either table gives None, the period records no precipitation and Pop 0,
                    // and the parsed pop is ignored.
                    if (precipType == null || intensity == null || precipType == PrecipType.None || intensity == Intensity.None) {
                        values.put(WeatherValues.WeatherField.Precipitation, new Precipitation[0]);

                        values.put(WeatherValues.WeatherField.Pop, 0);
                    } else {
                        // The single type takes the whole share, 100.
                        Precipitation precip = new Precipitation(precipType, intensity, 100);
                        values.put(WeatherValues.WeatherField.Precipitation, new Precipitation[] { precip });

                        // Without a positive pop, light or sparse precipitation assumes 25 and
                        // anything heavier assumes 80.
                        int derivedPop = pop > 0 ? pop : (intensity == Intensity.Light || intensity == Intensity.Sparse ? 25 : 80);
                        values.put(WeatherValues.WeatherField.Pop, derivedPop);
                    }

                    // Estimate a time
                    Date start;
                    Date end;
                    // Times depend on updateTime and utcOffset as they stand when this forecast
                    // element is reached.
                    if (conditions.periods.isEmpty()) {
                        // The match on "night" is case-sensitive. Let D be the day start for the
                        // update time minus 7 hours. The period then runs from D+18h to D+30h-1ms.
                        // An update at or after D+24h-1ms moves the start to D+24h-1ms but leaves
                        // the end unchanged.
                        if (periodName.contains("night")) {
                            // Before 7 AM the night still belongs to the previous day
                            long dayStart = Formatter.startOfDay(conditions.updateTime - 7 * DateUtils.HOUR_IN_MILLIS, conditions.utcOffset);
                            // Example with utcOffset 0 and an update at 02:00. Subtracting 7 hours
                            // gives 19:00 of the previous day, so D is that day's start. The
                            // candidate start is 18:00 of that day, and the latest start is
                            // 23:59:59.999. The update is past the latest start, so the period
                            // starts at 23:59:59.999 and ends at 05:59:59.999 on the update day.
                            long startTime = dayStart + 18 * DateUtils.HOUR_IN_MILLIS;
                            long latestStart = dayStart + 24 * DateUtils.HOUR_IN_MILLIS - 1;
                            start = new Date(conditions.updateTime < latestStart ? startTime : latestStart);
                            end = new Date(startTime + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                        } else {
                            // Let D be the day start of the update time. The start is D+6h, or
                            // D+12h once the update is at or past noon. The end stays D+18h-1ms
                            // either way.
                            long dayStart = Formatter.startOfDay(conditions.updateTime, conditions.utcOffset);
                            // Example with utcOffset 0. An update at 09:00 gives 06:00 to
                            // 17:59:59.999 of the same day. An update at 15:00 starts at 12:00 but
                            // still ends at 17:59:59.999.
                            long startTime = dayStart + 6 * DateUtils.HOUR_IN_MILLIS;
                            long latestStart = dayStart + 12 * DateUtils.HOUR_IN_MILLIS;
                            start = new Date(conditions.updateTime < latestStart ? startTime : latestStart);
                            end = new Date(startTime + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                        }
                    } else {
                        // Later periods start 1 ms after the previous end and last 12 hours, so
                        // they depend on document order and on the first period's estimate.
                        Observation last = conditions.periods.get(conditions.periods.size() - 1);
                        // For example, a previous end of 17:59:59.999 gives a start of
                        // 18:00:00.000 and an end of 05:59:59.999 the next day.
                        start = new Date(last.end + 1);
                        end = new Date(start.getTime() + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                    }

                    // The Observation takes the strings collected for this period, together with
                    // the values holding cloud cover, temperature, precipitation and pop.
                    conditions.periods.add(new Observation(periodName, start.getTime(), end.getTime(), summary, cloudSummary, windSummary, uvIndex, uvCategory, detail, values));
                }
                return true;
            } else if (parser.getName().equalsIgnoreCase("cloudPrecip")) {
                // Cleared so that a later textSummary outside cloudPrecip is not taken as the
                // cloud summary.
                inCloudPrecip = false;
            } else if (parser.getName().equalsIgnoreCase("winds")) {
                inWinds = false;
            } else if (parser.getName().equalsIgnoreCase("uv")) {
                inUv = false;
            }
        }
        return true;
    }
}
