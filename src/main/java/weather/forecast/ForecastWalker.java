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
    final Conditions conditions;

    /**
     * Per-period state. A period start tag resets the text, pop and uv fields. Temperature and
     * iconCode are not reset: they carry over until the next element of that name overwrites them.
     */
    private String periodName;
    private float temperature;
    private int iconCode;
    private int pop;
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

                periodName = attrs.getAttribute("textForecastName");
                summary = "";
                windSummary = "";
                cloudSummary = "";
                pop = 0;
                uvIndex = 0;
                uvCategory = "";
                detail = "";
            } else if (parser.getName().equalsIgnoreCase("iconCode")) {
                iconCode = Integer.parseInt(ForecastParser.readText(parser));
            } else if (parser.getName().equalsIgnoreCase("pop")) {
                String text = ForecastParser.readText(parser);
                // An empty pop becomes -1. Like 0, it later falls back to a default derived from
                // the intensity.
                pop = !text.isEmpty() ? Integer.parseInt(text) : -1;
            } else if (parser.getName().equalsIgnoreCase("temperature")) {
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
                    uvIndex = Integer.parseInt(ForecastParser.readText(parser));
                }
            }
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            // A period's values are flushed when the forecast element closes. A period without a
            // name is not recorded.
            if (parser.getName().equalsIgnoreCase("forecast")) {
                if (!periodName.isEmpty()) {
                    // Cloud cover per icon code; shower codes depend on the chance of precipitation
                    int horizonHours;
                    // Example: pop 55 gives 6 hours for the shower codes 6 to 9 and 36 to 39.
                    if (pop < 40) {
                        horizonHours = 4;
                    } else if (pop < 70) {
                        horizonHours = 6;
                    } else {
                        horizonHours = 10;
                    }

                    SparseIntArray horizonHourMap = new SparseIntArray();
                    horizonHourMap.put(0, 1);
                    horizonHourMap.put(1, 1);
                    horizonHourMap.put(2, 4);
                    horizonHourMap.put(3, 6);
                    horizonHourMap.put(4, 6);
                    horizonHourMap.put(5, 4);
                    horizonHourMap.put(6, horizonHours);
                    horizonHourMap.put(7, horizonHours);
                    horizonHourMap.put(8, horizonHours);
                    horizonHourMap.put(9, horizonHours);
                    horizonHourMap.put(10, 10);
                    horizonHourMap.put(11, 4);
                    horizonHourMap.put(12, 6);
                    horizonHourMap.put(13, 10);
                    horizonHourMap.put(14, 10);
                    horizonHourMap.put(15, 10);
                    horizonHourMap.put(16, 4);
                    horizonHourMap.put(17, 6);
                    horizonHourMap.put(18, 10);
                    horizonHourMap.put(19, 10);
                    horizonHourMap.put(20, 10);
                    horizonHourMap.put(21, 10);
                    horizonHourMap.put(22, 4);
                    horizonHourMap.put(23, 6);
                    horizonHourMap.put(24, 6);
                    horizonHourMap.put(25, 6);
                    horizonHourMap.put(26, 6);
                    horizonHourMap.put(27, 10);
                    horizonHourMap.put(28, 10);

                    horizonHourMap.put(30, 1);
                    horizonHourMap.put(31, 1);
                    horizonHourMap.put(32, 4);
                    horizonHourMap.put(33, 6);
                    horizonHourMap.put(34, 6);
                    horizonHourMap.put(35, 4);
                    horizonHourMap.put(36, horizonHours);
                    horizonHourMap.put(37, horizonHours);
                    horizonHourMap.put(38, horizonHours);
                    horizonHourMap.put(39, horizonHours);
                    horizonHourMap.put(40, 6);
                    horizonHourMap.put(41, 6);
                    horizonHourMap.put(42, 6);
                    horizonHourMap.put(43, 6);
                    horizonHourMap.put(44, 6);
                    horizonHourMap.put(45, 6);
                    horizonHourMap.put(46, 6);
                    horizonHourMap.put(47, 6);
                    horizonHourMap.put(48, 6);

                    // SparseIntArray.get returns 0 for codes not in the map, such as 29 or
                    // anything above 48.
                    int horizon = horizonHourMap.get(iconCode);

                    PrecipType precipType = ForecastParser.precipTypeFor(iconCode);
                    Intensity intensity = ForecastParser.intensityFor(iconCode);

                    WeatherValues values = new WeatherValues();
                    values.put(WeatherValues.WeatherField.CloudCover, horizon);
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
                            long startTime = dayStart + 18 * DateUtils.HOUR_IN_MILLIS;
                            long latestStart = dayStart + 24 * DateUtils.HOUR_IN_MILLIS - 1;
                            start = new Date(conditions.updateTime < latestStart ? startTime : latestStart);
                            end = new Date(startTime + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                        } else {
                            // Let D be the day start of the update time. The start is D+6h, or
                            // D+12h once the update is at or past noon. The end stays D+18h-1ms
                            // either way.
                            long dayStart = Formatter.startOfDay(conditions.updateTime, conditions.utcOffset);
                            long startTime = dayStart + 6 * DateUtils.HOUR_IN_MILLIS;
                            long latestStart = dayStart + 12 * DateUtils.HOUR_IN_MILLIS;
                            start = new Date(conditions.updateTime < latestStart ? startTime : latestStart);
                            end = new Date(startTime + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                        }
                    } else {
                        // Later periods start 1 ms after the previous end and last 12 hours, so
                        // they depend on document order and on the first period's estimate.
                        Observation last = conditions.periods.get(conditions.periods.size() - 1);
                        start = new Date(last.end + 1);
                        end = new Date(start.getTime() + 12 * DateUtils.HOUR_IN_MILLIS - 1);
                    }

                    conditions.periods.add(new Observation(periodName, start.getTime(), end.getTime(), summary, cloudSummary, windSummary, uvIndex, uvCategory, detail, values));
                }
                return true;
            } else if (parser.getName().equalsIgnoreCase("cloudPrecip")) {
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
