package weather.forecast;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import elrivik.util.Formatter;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.WeatherValues.WeatherField;

/**
 * Weather related calculations
 */
public final class WeatherCalculator {
    /**
     * Magnus-type approximation: the ratio of saturation vapour pressure at the dew point to that
     * at the air temperature, times 100. Equal inputs give 100, and a dew point above the
     * temperature gives more than 100.
     */
    public static float humidityFromDewPoint(float currentTemperature, float dewPoint) {
        // Calculate relative humidity from temperature and dew point
        double temperatureCalculator = 17.625 * dewPoint / (dewPoint + 243.04);
        double baseTemperatureCalculator = 17.625 * currentTemperature / (currentTemperature + 243.04);
        return (float)(100.0 * (Math.exp(temperatureCalculator) / Math.exp(baseTemperatureCalculator)));
    }

    /**
     * Humidex takes precedence over wind chill, and either one is used only when it differs from
     * the air temperature by at least one degree. When feelsLikeKind is non-null, element 0
     * receives the kind chosen, so the array needs length 1 or more.
     */
    public static float feelsLike(float temperature, float dewPoint, float windSpeedKmh, FeelsLikeKind[] feelsLikeKind) {
        float humidexFeel = temperature;

        // Humidex applies from 20C or when it reaches 23
        double humidex = 0.5555 * (6.11 * Math.exp(5417.7530 * ((1 / 273.16) - (1 / (dewPoint + 273.15)))) - 10.0) + temperature;
        // For example, 25C with a 20C dew point gives a humidex of about 32.6.
        if(temperature >= 20 || humidex >= 23) {
            humidexFeel = (float)(humidex);
        }

        // Check if it would feel colder because of wind chill
        float windchillFeel = temperature;
        // Wind chill applies only below 10C with wind above 4.8 km/h.
        if(temperature < 10 && windSpeedKmh > 4.8) {
            windchillFeel = (float)(13.12 + (0.6215 * temperature) - (11.37 * Math.pow(windSpeedKmh, 0.16)) + (0.3965 * temperature * Math.pow(windSpeedKmh, 0.16)));
        }
        if(Math.abs(temperature - humidexFeel) >= 1) {
            if(feelsLikeKind != null) {
                feelsLikeKind[0] = FeelsLikeKind.Humidex;
            }
            return humidexFeel;
        }
        if(Math.abs(temperature - windchillFeel) >= 1) {
            if(feelsLikeKind != null) {
                feelsLikeKind[0] = FeelsLikeKind.Windchill;
            }
            return windchillFeel;
        }
        if(feelsLikeKind != null) {
            feelsLikeKind[0] = FeelsLikeKind.AirTemperature;
        }
        return temperature;
    }

    private static long julianToMillis(double TJD) {
        // 2440587.5 is the Julian date of the Unix epoch, and a day has 86400000 ms.
        return (long)((TJD - 2440587.5) * DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Get a description for a given wind speed
     * @param windSpeedKmh wind speed in kilometers per hour
     */
    public static String windDescription(float windSpeedKmh) {
        // Upper bounds are exclusive and index 0 is never read. 5 km/h gives "Light air", negative
        // speeds give "Calm air" and NaN falls through to the empty string.
        float[] values = new float[]{0, 1, 6, 12, 20, 29, 39, 50, 62, 75, 89, Float.POSITIVE_INFINITY};
        String[] descriptions = new String[] {"", "Calm air", "Light air", "Light breeze", "Breezy", "Light wind", "Windy", "Very windy", "High winds", "Strong winds", "Severe winds", "Wind advisory"};
        for(int i = 1; i < values.length; i++) {
            if(windSpeedKmh < values[i]) {
                return descriptions[i];
            }
        }
        return "";
    }

    public static String compassPoint(int angle) {
        String[] items = new String[] {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // Adding half a sector (11.25 degrees) centres each of the 16 sectors on its point, and
        // adding 360 keeps angles from -360 upward non-negative. 350 gives "N" and 100 gives "E".
        return items[(int)((angle + 11.25f + 360.0f) / 360.0f * 16.0f % 16.0f)];
    }

    public static String intensityLabel(Resources resources, float ratePerHour) {
        return resources.getString(Intensity.fromRate(ratePerHour).labelResId);
    }

    /**
     * Get a label for a humidity level
     * @param humidity humidity level
     */
    public static String humidityLabel(HumidityLevel humidity) {
        String[] items = new String[]{"Dry", "Comfortable", "Mildly humid", "Humid", "Very humid", "Advisory"};
        // Indexed by ordinal, so labels must stay in HumidityLevel declaration order.
        return items[humidity.ordinal()];
    }

    public static Precipitation dominantPrecipitation(ForecastTimeline forecastTimeline, long timestamp) {
        Precipitation dominant = null;
        Precipitation[] conditions;
        Precipitation readCondition;
        // The timestamp must be covered by an entry. Scans forward and stops at the first entry
        // holding any precipitation, returning that entry's dominant one. Later entries are not
        // compared.
        int index = forecastTimeline.indexAt(timestamp);
        while(index < forecastTimeline.entries.size() && dominant == null) {
            conditions = (Precipitation[])forecastTimeline.getConditions(index).get(WeatherField.Precipitation);
            if(conditions != null) {
                readCondition = dominantOf(conditions);
                if(readCondition != null) {
                    if(dominant == null || (readCondition.type.ordinal() > dominant.type.ordinal()) ||
                        (readCondition.type == dominant.type && readCondition.intensity.ordinal() > dominant.intensity.ordinal())) {
                        dominant = readCondition;
                    }
                }
            }
            index++;
        }
        return dominant;
    }

    public static Precipitation dominantOf(Precipitation[] conditions) {
        Precipitation dominant = null;
        if(conditions != null) {
            for (Precipitation conditionsEntry : conditions) { // Find precipitation of the day
                // Highest type ordinal wins and ties keep the earliest element. Null or empty
                // input gives null.
                if (dominant == null || (conditionsEntry.type.ordinal() > dominant.type.ordinal())) {
                    dominant = conditionsEntry;
                }
            }
        }
        return dominant;
    }

    /**
     * Tests if a timestamp falls on a day starting firstDayTimestamp and lasting day
     * @param firstDayTimestamp timestamp representing day start
     * @param day time to test for day
     * @return true if event falls before day length from day
     */
    public static boolean isWithinDay(long firstDayTimestamp, long lastDayTimestamp, long day) {
        // No gap, so the window matches the bounds exactly.
        return isWithinDayOffset(firstDayTimestamp, lastDayTimestamp, day, 0);
    }

    /**
     * Tests if a timestamp falls on a day starting firstDayTimestamp and lasting day with tolerance for event time for hours in advance or behind day
     * @param firstDayTimestamp timestamp representing day start
     * @param lastDayTimestamp timestamp representing day end
     * @param day time to test for day
     * @param gap margin by which both day bounds are moved inwards
     * @return true if event falls before day length from day
     */
    public static boolean isWithinDayOffset(long firstDayTimestamp, long lastDayTimestamp, long day, long gap) {
        // These sentinels match those returned by daylightBounds for polar day and night.
        if(firstDayTimestamp == Long.MIN_VALUE) { // Sun never sets
            return true;
        }
        if(firstDayTimestamp == Long.MAX_VALUE) {
            return false;
        }
        // Times are compared within a day. An event before the window start and an end before the
        // start are both moved a day later, so windows crossing midnight work. For a window from
        // 22:00 to 02:00, an event at 01:00 compares as 25:00 against 22:00 to 26:00. The gap
        // shrinks both ends.
        long firstDay = Formatter.timeOfDay(firstDayTimestamp + gap);
        long eventDay = Formatter.timeOfDay(day);
        if(eventDay < firstDay) {
            eventDay += DateUtils.DAY_IN_MILLIS;
        }
        long lastDay = Formatter.timeOfDay(lastDayTimestamp - gap);
        if(lastDay < firstDay) {
            lastDay += DateUtils.DAY_IN_MILLIS;
        }
        return eventDay >= firstDay && eventDay <= lastDay;
    }

    /**
     * Test if there is any precipitation bucket within a time interval from timeline
     * @param timeline forecast to check
     * @param beginTime initial time to check from
     * @param endTime ending time to check up to
     * @return true if there is a chance of precipitation within the time range
     */
    public static boolean hasPrecipitationBetween(ForecastTimeline timeline, long beginTime, long endTime) {
        int indexBegin = timeline.indexAt(beginTime);
        int indexEnd = timeline.indexAt(endTime);
        // An uncovered begin starts at the first entry and an uncovered end runs to the last. An
        // empty timeline returns false.
        indexBegin = indexBegin < 0? 0: indexBegin;
        indexEnd = indexEnd < 0? timeline.entries.size(): indexEnd + 1;
        indexBegin = Math.max(0, Math.min(timeline.entries.size() - 1, indexBegin));
        indexEnd = Math.max(0, Math.min(timeline.entries.size(), indexEnd));

        boolean hasPrecipitation = false;
        Integer pop;
        Precipitation[] precipitationSamples;
        while(indexBegin < indexEnd && !hasPrecipitation) {
            pop = (Integer)timeline.getConditions(indexBegin).get(WeatherField.Pop);
            hasPrecipitation |= pop != null && pop > 0;
            precipitationSamples = (Precipitation[])timeline.getConditions(indexBegin).get(WeatherField.ShadowPrecipitation);
            // Counts either a positive pop or a shadow series of more than one sample whose first
            // sample has an intensity.
            hasPrecipitation |= precipitationSamples != null && precipitationSamples.length > 1 && precipitationSamples[0].intensity != Precipitation.Intensity.None;
            indexBegin++;
        }
        return hasPrecipitation;
    }

    /**
     * Calculates UTC time for sunlight
     * @param latitude Latitude in degrees North
     * @param longitude Longitude in degrees East
     * @param altitude Altitude above sea level
     * @param timestamp user time to calculate for
     * @return sunrise time as [0] and sunset at [1], or {Long.MIN_VALUE, Long.MIN_VALUE} if sun never sets, or {Long.MAX_VALUE, Long.MAX_VALUE} if sun never rises
     */
    public static long[] daylightBounds(double latitude, double longitude, double altitude, long timestamp) {
        // Non-finite altitude falls back to sea level, and a place below it sees the sea-level
        // horizon.
        altitude = Double.isNaN(altitude) || Double.isInfinite(altitude)? 0: Math.max(0, altitude);
        // The solar formulas below take longitude positive westward.
        double westLongitude = -longitude;

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        double day = calendar.get(Calendar.DATE);
        double month = calendar.get(Calendar.MONTH) + 1;
        double year = calendar.get(Calendar.YEAR);
        // Only hour and minute of the UTC time are used, and seconds are dropped.
        double hour = calendar.get(Calendar.HOUR_OF_DAY);
        double minute = calendar.get(Calendar.MINUTE);
        double alpha = Math.floor((14 - month) / 12.0);
        double Y = year + 4800 - alpha;
        double M = month + 12 * alpha - 3;
        // Julian day number of the Gregorian date.
        double JDN = day + Math.floor(((153 * M) + 2) / 5.0) + (365 * Y) + Math.floor(Y / 4.0) - Math.floor(Y / 100.0) + Math.floor(Y / 400.0) - 32045;
        double t2 = JDN + ((hour - 12) / 24.0) + (minute / 1440.0);
        // 2451545 is the J2000 epoch, and n counts solar days from it at this longitude.
        double n = Math.floor(t2 - 2451545.0009 - (westLongitude / 360.0) + 0.5);
        double Jstar = 2451545.0009 + (westLongitude / 360.0) + n;
        double M2 = (357.5291 + (0.98560028 * (Jstar - 2451545))) % 360;
        double v = (1.9148 * Math.sin(Math.toRadians(M2)) + 0.02 * Math.sin(Math.toRadians(2 * M2)) + 0.0003 * Math.sin(Math.toRadians(3 * M2)));
        double lambda = (M2 + v + 180 + 102.9372) % 360;
        double jTransit = Jstar + (0.0053 * Math.sin(Math.toRadians(M2))) - (0.0069 * Math.sin(Math.toRadians(2 * lambda)));
        // delta is the sine of the sun's declination, using 23.45 degrees of axial tilt.
        double delta = Math.sin(Math.toRadians(lambda)) * Math.sin(Math.toRadians(23.45));
        // Adjust by sun rise depression and observation altitude
        double cosOmega = (Math.sin(Math.toRadians(-0.83 - (2.076 * Math.sqrt(altitude) / 60))) -
            (Math.sin(Math.toRadians(latitude)) * delta)) / (Math.cos(Math.toRadians(latitude)) * Math.cos(Math.asin(delta)));
        // -0.83 degrees allows for refraction and the sun's disc, and 2.076 * sqrt(altitude)
        // arcminutes lowers the horizon for a raised observer. A value outside -1 to 1 means the
        // sun does not cross the horizon that day.
        if(cosOmega < -1) {
            return new long[]{Long.MIN_VALUE, Long.MIN_VALUE}; // Sun never sets this day
        } else if(cosOmega > 1) {
            return new long[]{Long.MAX_VALUE, Long.MAX_VALUE}; // Sun never rises this day
        }
        double omega = Math.toDegrees(Math.acos(cosOmega));
        double sunRise = jTransit - (omega / 360.0);
        double sunDown = jTransit + (omega / 360.0);
        // Both times are UTC milliseconds.
        return new long[]{julianToMillis(sunRise), julianToMillis(sunDown)};
    }

    /**
     * Round probability to nearest value that would be better recognized by readers
     * @param probability 0-100 value
     */
    public static int roundPercent(int probability) {
        // Values within 9 of 50 snap to 40 or 60, so 45 gives 40 and 50 gives 60. Others round to
        // the nearest ten within 10 to 90, so 1 gives 10, 35 gives 40 and 99 gives 90.
        if(probability == 0 || probability == 100) { // Don't adjust if 0 or 100
            return probability;
        }
        if(Math.abs(50 - probability) < 10) { // Use 40 or 60 for values in the 40-60 range
            return (probability < 50)? 40: 60;
        } else {
            return Math.max(10, Math.min(90, Math.round(probability / 10.0f) * 10));
        }
    }

    public static ComfortLevel comfortLevel(float spreadCToGndCover) {
        // At the boundaries, 0.5 is Poor, 9 is Good and 15 is Excellent.
        if(spreadCToGndCover <= 0.5) {
            return ComfortLevel.Poor;
        } else if(spreadCToGndCover < 9) {
            return ComfortLevel.Average;
        } else if(spreadCToGndCover < 15) {
            return ComfortLevel.Good;
        }
        return ComfortLevel.Excellent;
    }

    /**
     * Get thunderstorm or a representative of the precipitations
     * @param conditions conditions to search for dominant precipitation
     * @return thunderstorm if present or dominant or an empty condition if conditions is empty or null
     */
    public static Precipitation thunderOrDominant(Precipitation[] conditions) {
        // The first thunder entry wins over any other. Otherwise the first element is returned, or
        // a None placeholder for null or empty input.
        for(int i = 0; conditions != null && i < conditions.length; i++) {
            if(conditions[i].type == PrecipType.Thunder) {
                return conditions[i];
            }
        }
        return firstOrNone(conditions); // Any first means dominant
    }

    /**
     * Pick the strongest precipitation of the same kind (rain, snow or other) as the first one
     * @return representative condition
     */
    public static Precipitation pickRepresentative(Precipitation[] precipitations) {
        // The first element decides the kind. Within that kind the highest type ordinal wins, with
        // ties going to the later element. The None placeholder means the result is never null.
        Precipitation dominantCondition = firstOrNone(precipitations);
        Precipitation averagePrecipitation = new Precipitation(PrecipType.None, Intensity.None, 0);
        Precipitation maxRain = null;
        Precipitation maxSnow = null;
        for(int i = 0; precipitations != null && i < precipitations.length; i++) {
            Precipitation precipitation = precipitations[i];

            if(precipitation.type.isRain() && (maxRain == null || (maxRain.type.ordinal() <= precipitation.type.ordinal()))) {
                maxRain = precipitation;
            }
            if(precipitation.type.isSnow() && (maxSnow == null || (maxSnow.type.ordinal() <= precipitation.type.ordinal()))) {
                maxSnow = precipitation;
            }
            if(!precipitation.type.isSnow() && !precipitation.type.isRain() && (averagePrecipitation == null || averagePrecipitation.type.ordinal() <= precipitation.type.ordinal())) {
                averagePrecipitation = precipitation;
            }
        }
        if(dominantCondition.type.isRain()) {
            return maxRain;
        } else if(dominantCondition.type.isSnow()) {
            return maxSnow;
        }
        return averagePrecipitation;
    }

    /**
     * Builds a new placeholder on each call.
     */
    private static Precipitation firstOrNone(Precipitation[] conditions) {
        return (conditions == null || conditions.length <= 0)? new Precipitation(PrecipType.None, Intensity.None, 0): conditions[0];
    }

    /**
     * Order must match the labels in humidityLabel.
     */
    public enum HumidityLevel {
        Dry,
        Comfortable,
        Mild,
        Humid,
        Very,
        Advisory
    }

    public enum ComfortLevel {
        Poor,
        Average,
        Good,
        Excellent
    }
}
