/*
 * Picks the temperatures worth showing from a forecast: the current sample plus the high and low
 * in time order, each with air and apparent temperature. fromSample derives the apparent
 * temperature for one entry, and findExtremes scans a list of entries. findExtremesFrom applies
 * that scan from a given time onward. withoutRedundant drops today's extremes that add nothing to
 * the daily range.
 */
package weather.forecast;

import java.util.ArrayList;
import java.util.List;

public final class TemperatureExtremes {
    
    public static enum TemperatureKind {
        Current,
        High,
        Low
    }
    
    private TemperatureExtremes(long time, TemperatureKind kind, float t2m, float appTemperature, FeelsLikeKind detail) {
        this.time = time;
        this.kind = kind;
        this.temperature = t2m;
        this.apparentTemperature = appTemperature;
        this.detail = detail;
    }
    
    /**
     * Each entry must hold all four Float fields, because unboxing a missing one throws
     * NullPointerException. Apparent temperature uses the stronger of wind and gust, and feelsLike
     * fills the one-element array with its detail.
     */
    private static TemperatureExtremes fromSample(ForecastEntry entry) {
        float t2m = (Float)entry.conditions.get(WeatherValues.WeatherField.AirTemperatureC);
        float d2m = (Float)entry.conditions.get(WeatherValues.WeatherField.DewPointC);
        float w10m = (Float)entry.conditions.get(WeatherValues.WeatherField.WindSpeedKmh);
        float ws10m = (Float)entry.conditions.get(WeatherValues.WeatherField.WindGustKmh);
        FeelsLikeKind[] detail = new FeelsLikeKind[1];
        float apparent = WeatherCalculator.feelsLike(t2m, d2m, Math.max(w10m, ws10m), detail);
        return new TemperatureExtremes(entry.start, TemperatureKind.Current, t2m, apparent, detail[0]);
    }
    
    /**
     * Comparisons use rounded whole degrees, air temperature when metric and apparent otherwise.
     * They are strict, so ties keep the earliest entry. Example: rounded 10, 12, 8 at rising times
     * gives Current 10, High 12, Low 8. An extreme never replaced keeps time 0 and is left out
     * when the first entry starts later. An empty series throws from get(0).
     */
    public static TemperatureExtremes[] findExtremes(List<ForecastEntry> series, boolean metric) {
        TemperatureExtremes first = fromSample(series.get(0));
        TemperatureExtremes highest = new TemperatureExtremes(0, TemperatureKind.High, first.temperature, first.apparentTemperature, first.detail);
        TemperatureExtremes lowest = new TemperatureExtremes(0, TemperatureKind.Low, first.temperature, first.apparentTemperature, first.detail);
        
        for (ForecastEntry se : series) {
            TemperatureExtremes thisPeriod = fromSample(se);
            float highestT = Math.round(metric ? highest.temperature : highest.apparentTemperature);
            float lowestT = Math.round(metric ? lowest.temperature : lowest.apparentTemperature);
            float thisT = Math.round(metric ? thisPeriod.temperature : thisPeriod.apparentTemperature);
            if (thisT > highestT) {
                highest = new TemperatureExtremes(se.start, TemperatureKind.High, thisPeriod.temperature, thisPeriod.apparentTemperature, thisPeriod.detail);
            }
            if (thisT < lowestT) {
                lowest = new TemperatureExtremes(se.start, TemperatureKind.Low, thisPeriod.temperature, thisPeriod.apparentTemperature, thisPeriod.detail);
            }
        }
        
        ArrayList<TemperatureExtremes> result = new ArrayList<>();
        result.add(first);
        // Extremes are added in time order, and only when later than the current sample.
        if (highest.time < lowest.time) {
            if (highest.time > first.time)
                result.add(highest);
            if (lowest.time > first.time)
                result.add(lowest);
        } else if (highest.time > lowest.time) {
            if (lowest.time > first.time)
                result.add(lowest);
            if (highest.time > first.time)
                result.add(highest);
        }
        return result.toArray(new TemperatureExtremes[result.size()]);
    }
    
    public static TemperatureExtremes[] findExtremesFrom(ForecastTimeline timeline, long start, boolean metric) {
        int indexFrom = timeline.indexAt(start);
        int indexTo = timeline.entries.size();
        List<ForecastEntry> subrange = timeline.subEntries(indexFrom, indexTo);
        return findExtremes(subrange, metric);
    }
    
    /**
     * Drops a today High whose rounded apparent temperature is not above the rounded daily highest
     * air temperature, and a Low that is not below the rounded daily lowest. Other kinds are kept.
     * Example: daily 8.4 and 15.6 round to 8 and 16, so a High of 15.7 is dropped and a Low of 7.2
     * stays.
     */
    public static TemperatureExtremes[] withoutRedundant(TemperatureExtremes[] dailyExtremes, TemperatureExtremes[] todayExtremes) {
        ArrayList<TemperatureExtremes> remaining = new ArrayList<>();
        float lowest = Float.POSITIVE_INFINITY;
        float highest = Float.NEGATIVE_INFINITY;
        for (TemperatureExtremes e : dailyExtremes) {
            float t = e.temperature;
            lowest = Math.min(lowest, t);
            highest = Math.max(highest, t);
        }
        for (TemperatureExtremes e2 : todayExtremes) {
            float t2 = Math.round(e2.apparentTemperature);
            float tHigh = Math.round(highest);
            if (e2.kind == TemperatureKind.High && t2 <= tHigh)
                continue;
            float tLow = Math.round(lowest);
            if (e2.kind == TemperatureKind.Low && t2 >= tLow)
                continue;
            remaining.add(e2);
        }
        return remaining.toArray(new TemperatureExtremes[remaining.size()]);
    }
    
    public final long time;
    public final TemperatureKind kind;
    public final float temperature;
    public final float apparentTemperature;
    public final FeelsLikeKind detail;
    
}
