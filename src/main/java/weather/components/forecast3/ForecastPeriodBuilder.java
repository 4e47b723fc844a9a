/*
 * Splits the forecast timeline into at most count ForecastPeriods, starting from the entry at
 * startTime. Each period takes whole consecutive entries until their summed durations reach
 * interval or the timeline ends. It then scans those entries once to derive cloud cover, strongest
 * precipitation intensity, highest probability, rain and snow totals and peaks, temperature
 * extremes, dew point and wind maxima. The periods list is cleared first and filled in time order.
 */
package weather.components.forecast3;

import java.util.List;

import elrivik.util.Formatter;
import elrivik.util.Statistics;
import weather.forecast.ForecastEntry;
import weather.forecast.ForecastTimeline;
import weather.forecast.Precipitation;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues.WeatherField;
import weather.components.ForecastHolder;
import weather.components.ForecastPeriod;

public final class ForecastPeriodBuilder {
  /** Fills the given list with forecast periods built from the forecast timeline. */
  public static void buildPeriods(WeatherState state, long startTime, long interval,
      List<ForecastPeriod> periods, int count) {
    ForecastTimeline timeline = state.timeline;
    periods.clear();
    int index = timeline.indexAt(startTime);
    // Stops when count periods exist or entries run out, so the last period may be shorter than
    // interval.
    while (index < timeline.entries.size() && periods.size() < count) {
      ForecastHolder thisForecast = new ForecastHolder();
      long thisInterval = 0;
      // Entries are taken whole, so a period can exceed interval: with interval 2 h and 3 h
      // entries, each period holds one 3 h entry. A positive interval ensures every period holds
      // at least one entry.
      while (thisInterval < interval && index < timeline.entries.size()) {
        ForecastEntry entry = timeline.getEntry(index);
        // End times are inclusive milliseconds, so an entry from 0 to 3,599,999 lasts 3,600,000
        // ms.
        long duration = entry.end - entry.start + 1;
        thisInterval += duration;
        index += 1;

        for (ForecastEntry hourlyCondition : new ForecastEntry[]{entry}) {
          thisForecast.hourly.addEntry(hourlyCondition.conditions,
              hourlyCondition.start, hourlyCondition.end);
        }
      }

      weather.components.forecast2.ForecastPeriod.PeriodBuilder cloudCoverSpanBuilder =
          new weather.components.forecast2.ForecastPeriod.PeriodBuilder();
      Precipitation.PrecipType precipType = Precipitation.PrecipType.None;
      Precipitation.Intensity precipIntensity = Precipitation.Intensity.None;
      float avgCloudCover = 0;
      // These sentinels are replaced by the first temperature read; maxDewPoint keeps its sentinel
      // if no entry has DewPointC.
      float maxTemp = -2.1474836E9F, minTemp = 2.1474836E9F;
      Statistics.Accumulator pop = new Statistics.Accumulator();
      float accumulatedRain = 0, maxRain = 0, accumulatedSnow = 0, maxSnow = 0;
      float maxDewPoint = -2.1474836E9F;
      long minStartTime = Long.MAX_VALUE;
      long maxEndTime = Long.MIN_VALUE;
      float maxWindSpeed = 0;
      float maxWindGust = 0;

      // The span builder receives every entry collected for this period.
      cloudCoverSpanBuilder.addObservations(
          thisForecast.hourly.subEntries(0, thisForecast.hourly.entries.size())
              .toArray(new ForecastEntry[thisForecast.hourly.entries.size()]));

      for (ForecastEntry hour : thisForecast.hourly) {
        long startMs = hour.start;
        long endMs = hour.end;
        // Both start and end feed each bound, so the period covers its entries' full extent.
        minStartTime = Math.min(Math.min(minStartTime, startMs), endMs);
        maxEndTime = Math.max(Math.max(maxEndTime, startMs), endMs);

        Precipitation[] precipitations =
            (Precipitation[]) hour.conditions.get(WeatherField.Precipitation);
        if (precipitations != null) {
          for (Precipitation precipitation : precipitations) {
            // The precipitation with the highest enum ordinal wins, so the result depends on the
            // declaration order of the types and intensities.
            if (precipitation.type.ordinal() > precipType.ordinal()) {
              precipType = precipitation.type;
            }
            if (precipitation.intensity.ordinal() > precipIntensity.ordinal()) {
              precipIntensity = precipitation.intensity;
            }
          }
        }
        // The average builds up by adding each value divided by the entry count. Unlike the other
        // fields, CloudCover and AirTemperatureC are read without a contains check.
        avgCloudCover += (float) ((Integer) hour.conditions.get(WeatherField.CloudCover)).intValue()
            / thisForecast.hourly.entries.size();

        float temperature = (Float) hour.conditions.get(WeatherField.AirTemperatureC);
        maxTemp = Math.max(temperature, maxTemp);
        minTemp = Math.min(temperature, minTemp);

        if (hour.conditions.contains(WeatherField.Pop)) {
          int newPop = (Integer) hour.conditions.get(WeatherField.Pop);
          pop.add(newPop);
        }
        maxDewPoint = hour.conditions.contains(WeatherField.DewPointC)
            ? Math.max(maxDewPoint, ((Float) hour.conditions.get(WeatherField.DewPointC)).floatValue())
            : maxDewPoint;
        // Wind counts only for entries that carry both speed and gust.
        if (hour.conditions.contains(WeatherField.WindSpeedKmh) &&
            hour.conditions.contains(WeatherField.WindGustKmh)) {
          float windSpeed = (Float) hour.conditions.get(WeatherField.WindSpeedKmh);
          float windGust = (Float) hour.conditions.get(WeatherField.WindGustKmh);
          maxWindSpeed = Math.max(maxWindSpeed, windSpeed);
          maxWindGust = Math.max(maxWindGust, windGust);
        }

        // Missing accumulation counts as 0 toward both total and peak.
        float hourlyRain = hour.conditions.contains(WeatherField.AccumulationRain)
            ? (Float) hour.conditions.get(WeatherField.AccumulationRain)
            : 0;
        float hourlySnow = hour.conditions.contains(WeatherField.AccumulationSnow)
            ? (Float) hour.conditions.get(WeatherField.AccumulationSnow)
            : 0;

        accumulatedRain += hourlyRain;
        accumulatedSnow += hourlySnow;
        maxRain = Math.max(maxRain, hourlyRain);
        maxSnow = Math.max(maxSnow, hourlySnow);
      }
      // This is the midpoint of the extremes, not a mean: a max of 20 and a min of 10 give 15.
      float averageTemp = (maxTemp + minTemp) / 2;

      // Cloud cover is rounded up, so 42.3 becomes 43.
      ForecastPeriod period = new ForecastPeriod(minStartTime, maxEndTime, (int) Math.ceil(avgCloudCover),
          cloudCoverSpanBuilder.build(), precipIntensity, pop.max(), accumulatedRain, maxRain,
          accumulatedSnow, maxSnow, averageTemp, maxTemp, minTemp, maxDewPoint, maxWindSpeed,
          maxWindGust);
      // The formatted text is not used.
      String.format("%s - %s: %d", Formatter.formatTime(period.start),
          Formatter.formatTime(period.end), period.pop);
      periods.add(period);
    }
  }
}
