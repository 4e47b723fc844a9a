/*
 * Turns a radar precipitation series into forecast summaries: wording for an intensity range,
 * merged rain and clear periods, hourly entries with accumulation, and five-minute maxima.
 * findPeriods splits samples into alternating runs, and getPeriods merges those runs.
 * findFirstRainPeriod and findLastRainPeriod then clip the merged periods to a window.
 * describeRange and buildHourlyForecast both read rates through getRainRange. All methods are
 * static and keep no state.
 */
package weather.forecast;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weather.components.forecast3.RadarTiles;

public final class ForecastUtils {
    
    /**
     * Returns null when nothing dominates at start. Otherwise the lowest and highest positive
     * rates in [start, end) become intensity labels, joined as '<low> <type>' when equal or '<low>
     * to <high> <type>' when not.
     */
    public static String describeRange(Context context, WeatherState state, long start, long end, boolean max) {
        
        float[] range = getRainRange(state.precipitationForecast, start, end);
        
        Precipitation dom = WeatherCalculator.dominantPrecipitation(state.timeline, start);
        
        if (dom != null) {
            
            Resources res = context.getResources();
            
            // With max set, both ends use the top rate, so the labels match and one intensity is
            // returned.
            float min = max ? range[1] : range[0];
            float max2 = range[1];
            
            String v = dom.type.localizedLabel(res).toLowerCase(Locale.getDefault());
            String imin = WeatherCalculator.intensityLabel(res, min);
            String imax = WeatherCalculator.intensityLabel(res, max2);

            String.format(Locale.getDefault(), "%f - %f, %s - %s", min, max2, imin, imax);
            
            if (imin.equals(imax))
                return String.format("%s %s", imin, v);
            else
                return String.format("%s to %s %s", imin, imax.toLowerCase(Locale.getDefault()), v);
            
        } else return null;
        
    }
    
    public static List<TimeSpan> getPeriods(Timeline timeline) {
        
        ArrayList<TimeSpan> result = new ArrayList<>();
        List<TimeSpan> found = findPeriods(timeline);
        
        for (int i = 0; i < found.size(); i++) {
            
            TimeSpan current = found.get(i);
            long end;

            i++;
            
            // a period ends at the first following period of another kind that lasts long enough
            while (true) {
                if (i >= found.size()) {
                    end = Long.MAX_VALUE;
                    break;
                }
                TimeSpan next = found.get(i);
                // A rain period ends only at a clear run longer than 600000 ms (ten minutes), so
                // short dry gaps are absorbed. A clear period ends at any rain run of positive
                // duration. Example: rain, 5-minute clear, rain, 30-minute clear gives one rain
                // period that ends 1 ms before the 30-minute run.
                long requiredDuration = 0;
                if (current.kind == TimeSpan.PeriodKind.Rain)
                    requiredDuration = 600L * 1000L;
                if (next.kind != current.kind && next.duration() > requiredDuration) {
                    end = next.start - 1;
                    break;
                }
                i++;
            }
            
            // Steps back so the outer i++ lands on the run that ended this period, which starts
            // the next one. When the list is used up, this makes the outer loop exit.
            i--;
            
            TimeSpan merged = new TimeSpan(current.kind, current.start, end);
            result.add(merged);
            
        }
        
        return result;
    }
    
    /**
     * Walks the coarse entries from the one holding notBefore, with a negative index clamped to 0,
     * to the one holding the last radar sample. Each kept entry gets an intensity from the peak
     * radar rate in its window and a type. In Rain or Snow mode it also gets an accumulation.
     */
    public static ForecastTimeline buildHourlyForecast(RadarTiles.ComponentType mode, Timeline timeline, ForecastTimeline coarse, float t2m, long notBefore) {
        
        ForecastTimeline forecast = new ForecastTimeline();
        
        int start = Math.max(0, coarse.indexAt(notBefore));
        int end = Math.min(coarse.entries.size() - 1, coarse.indexAt(timeline.timeAt(timeline.size() - 1)));
        
        for (int i = start; i <= end; i++) {

            ForecastEntry entry = coarse.getEntry(i);
            
            float[] range = getRainRange(timeline, Math.max(notBefore, entry.start), entry.end);
            
            Precipitation dom = WeatherCalculator.dominantPrecipitation(coarse, entry.start);
            Precipitation.Intensity intensity = Precipitation.Intensity.fromRate(range[1]);
            Precipitation.PrecipType type = dom != null ? dom.type : Precipitation.PrecipType.None;
            
            Timeline amounts = timeline;
            
            long start2 = Math.max(notBefore, entry.start);
            long end2 = entry.end;
            
            int start3 = (int)((start2 - amounts.timeAt(0)) / amounts.step);
            int end3 = (int)((end2 - amounts.timeAt(0)) / amounts.step);
            
            start3 = Math.max(0, start3);
            end3 = Math.min(amounts.size(), end3 + 1);
            
            double sum = 0.0;
            
            for (int j = start3; j < end3; j++) {
                long ts4 = amounts.timeAt(j);
                if (ts4 >= start2 && ts4 < end2) {
                    float dbz = amounts.values[j];
                    if (dbz > 0) {
                        // Marshall-Palmer: reflectivity Z = 200 * R^1.6, R in mm/h
                        double Z = Math.pow(10.0, dbz * 70.0f / 10.0);
                        // Inverting Z = 200 * R^1.6 gives R = (Z / 200)^0.625 mm/h, and R times
                        // the step in hours, halved, is added per sample. Example: Z / 200 = 1
                        // gives 1 mm/h, and a 300000 ms step adds 1 * 300000 / 3600000 * 0.5,
                        // about 0.042.
                        double Z1 = Z / 200.0;
                        double mm = Math.pow(Z1, 0.625);
                        sum += mm * amounts.step / (3600.0 * 1000.0) * 0.5;
                    }
                }
            }
            
            float amount = (float)sum;
            
            WeatherValues values = new WeatherValues();
            
            if (amount > 0.0f) {
                if (mode == RadarTiles.ComponentType.Rain)
                    values.put(WeatherValues.WeatherField.AccumulationRain, Float.valueOf(amount));
                else if (mode == RadarTiles.ComponentType.Snow)
                    values.put(WeatherValues.WeatherField.AccumulationSnow, Float.valueOf(amount));
            }
            
            if (intensity != Precipitation.Intensity.None) {

                // If the coarse forecast names no type, the shadow precipitation's dominant type
                // is tried next. Failing that, t2m chooses snow below 0 and rain otherwise.
                if (type == Precipitation.PrecipType.None) {
                    Precipitation[] s = (Precipitation[])entry.conditions.get(WeatherValues.WeatherField.ShadowPrecipitation);
                    if (s != null) {
                        Precipitation p = WeatherCalculator.dominantOf(s);
                        if (p != null)
                            type = p.type;
                    }
                }

                if (type == Precipitation.PrecipType.None)
                    type = t2m < 0.0f ? Precipitation.PrecipType.Snow : Precipitation.PrecipType.Rain;
                
                Precipitation[] pp = new Precipitation[] { new Precipitation(type, intensity, 100) };
                values.put(WeatherValues.WeatherField.Precipitation, pp);
                values.put(WeatherValues.WeatherField.Pop, Integer.valueOf(100));
                
            } else if (entry.end < timeline.timeAt(timeline.size() - 1)) {
                // No radar precipitation: an entry ending before the last radar sample is marked
                // dry with Pop 0, while one reaching past it gets nothing.
                values.put(WeatherValues.WeatherField.Precipitation, new Precipitation[0]);
                values.put(WeatherValues.WeatherField.Pop, Integer.valueOf(0));                  
            }
            
            // Entries without a Precipitation value are skipped, so rain-free entries beyond radar
            // coverage are left out.
            if (values.get(WeatherValues.WeatherField.Precipitation) != null) {
                forecast.addEntry(values, entry.start, entry.end);
            } 
                       

        }
        
        return forecast;
        
    }
    
    /**
     * Returns the earliest Rain period overlapping [start, end], or null. An end lying outside the
     * window becomes Long.MIN_VALUE or Long.MAX_VALUE, marking rain that began before start or
     * lasts past end.
     */
    public static TimeSpan findFirstRainPeriod(List<TimeSpan> periods, long start, long end) {
        if (periods != null) {
            for (TimeSpan s : periods) {
                if (s.kind == TimeSpan.PeriodKind.Rain && s.start <= end && s.end >= start) {
                    long s4 = s.start <= start ? Long.MIN_VALUE : s.start;
                    long e4 = s.end >= end ? Long.MAX_VALUE : s.end;
                    return new TimeSpan(s.kind, s4, e4);
                }
            }
        }
        return null;
    }
    
    /**
     * Like findFirstRainPeriod, but scans backwards and returns the latest overlapping Rain
     * period.
     */
    public static TimeSpan findLastRainPeriod(List<TimeSpan> periods, long start, long end) {
        if (periods != null) {
            for (int i = periods.size() - 1; i >= 0; i--) {
                TimeSpan s = periods.get(i);
                if (s.kind == TimeSpan.PeriodKind.Rain && s.start <= end && s.end >= start) {
                    long s4 = s.start <= start ? Long.MIN_VALUE : s.start;
                    long e4 = s.end >= end ? Long.MAX_VALUE : s.end;
                    return new TimeSpan(s.kind, s4, e4);
                }
            }
        }
        return null;
    }

    /**
     * Output has ceil((end - start) / 300000) buckets, so 12 minutes gives 3. Samples before start
     * are skipped. From a sample at or after start, the inner loop puts samples into that sample's
     * bucket until five minutes of steps are used, for example five 60000 ms samples. Buckets
     * start at 0, so none holds less than 0.
     */
    public static Timeline resampleMaxPerInterval(Timeline input, long start, long end) {
        
        // buckets of five minutes, each holding the maximum of its samples
        float[] output = new float[(int)Math.ceil((double)(end - start) / (5.0 * 60.0 * 1000.0))];
        int inputIx = 0;
        while (inputIx < input.size() && input.timeAt(inputIx) < end) {
            int bucket = (int)((input.timeAt(inputIx) - start) / (5 * 60 * 1000));
            if(bucket >= 0) {
                long timeForBucket = 0L;
                while (timeForBucket < (5 * 60 * 1000) && inputIx < input.size()) {
                    timeForBucket += input.step;
                    output[bucket] = Math.max(output[bucket], input.values[inputIx]);
                    inputIx++;
                }
            } else {
                inputIx++;
            }
        }
        return new Timeline(output, start, (5 * 60 * 1000));
    }

    // splits the series into alternating runs with and without precipitation
    private static List<TimeSpan> findPeriods(Timeline input) {
        // A value above 0 counts as precipitation. Each run ends at its last sample's time. The
        // first run starts at 0 and the last ends at Long.MAX_VALUE, so the runs are open at both
        // ends.
        ArrayList<TimeSpan> result = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            long start = i == 0 ? 0L : input.timeAt(i);
            boolean isWeather = input.values[i] > 0.0f;
            do {
                i++;
            } while (i < input.size() && (input.values[i] > 0.0f) == isWeather);
            long end = i == input.size() ? Long.MAX_VALUE : input.timeAt(i - 1);
            TimeSpan.PeriodKind kind = isWeather ? TimeSpan.PeriodKind.Rain : TimeSpan.PeriodKind.Clear;
            result.add(new TimeSpan(kind, start, end));
            // Undoes the do-while's extra step so the outer i++ lands on the first sample of the
            // next run.
            i--;
        }
        return result;
    }

    /**
     * Returns {lowest, highest} of the positive values timed in [start, end), or {0, 0} when there
     * are none; for example, 0, 0.2 and 0.5 give {0.2, 0.5}. Only indices from the floored offset
     * of start through that of end are scanned.
     */
    private static float[] getRainRange(Timeline timeline, long start, long end) {
        int min = (int)((start - timeline.timeAt(0)) / timeline.step);
        int max = (int)((end - timeline.timeAt(0)) / timeline.step);
        float f1 = Float.NEGATIVE_INFINITY;
        float f2 = Float.POSITIVE_INFINITY;
        min = Math.max(0, min);
        max = Math.min(timeline.size(), max + 1);
        for (int pos = min; pos < max; pos++) {
            long ts = timeline.timeAt(pos);
            if (ts >= start && ts < end) {
                if (timeline.values[pos] > 0.0f) {
                    f1 = Math.max(f1, timeline.values[pos]);
                    f2 = Math.min(f2, timeline.values[pos]);
                }
            }
        }
        if (Float.isInfinite(f1) && Float.isInfinite(f2)) {
            f1 = 0.0f;
            f2 = 0.0f;
        } else if (Float.isInfinite(f1)) {
            f1 = f2;
        } else if (Float.isInfinite(f2)) {
            f2 = f1;
        }
        return new float[] { f2, f1 };
    }    

}
