/*
 * Fills the hourly timeline widget's rows from forecast periods spaced two hours apart.
 * ForecastPeriodBuilder fills a list of periods, given size as the count, from a chosen first
 * time. Each period then becomes a local-hour label, its temperature, an optional feels-like
 * temperature, and cloud and precipitation icons. These are appended to TimelineData's parallel
 * lists.
 */
package weather.widgets.hourly;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elrivik.util.DateFormats;

import weather.components.ForecastPeriod;
import weather.components.forecast3.ForecastPeriodBuilder;
import weather.components.preferences.WeatherPreferences;
import weather.components.today.WeatherIcons;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.widgets.background.TimelineData;
import weather.widgets.background.TimelineWidgetRenderer;

public final class HourlyWidgetPopulator extends TimelineWidgetRenderer {

    public HourlyWidgetPopulator() {
        // 103 matches the type that HourlyWidgetType returns.
        super(103);
    }

    @Override
    final protected void populateTimeline(WeatherPreferences prefs, WeatherState weatherState, int size,
                                          TimelineData data) {

        // Build forecast periods two hours apart

        final long idealFirstUpdate = weatherState.lastUpdate + (data.showCurrent ? DateUtils.HOUR_IN_MILLIS : 0);
        List<ForecastPeriod> updates = new ArrayList<>();
        // With showCurrent set, the first period starts an hour after lastUpdate; otherwise it
        // starts at lastUpdate. For lastUpdate 12:00 with showCurrent, periods start at 13:00,
        // 15:00, 17:00 and so on.
        ForecastPeriodBuilder.buildPeriods(weatherState, idealFirstUpdate, 2 * DateUtils.HOUR_IN_MILLIS, updates, size);

        // Generate the forecast descriptions

        SimpleDateFormat formatHour = new SimpleDateFormat("h a", Locale.getDefault());
        // Hour labels such as "3 PM" use the zone applied from weatherState.utcOffset, not the device
        // default.
        DateFormats.applyTimeZone(formatHour, weatherState.utcOffset);
        for (ForecastPeriod update : updates) {
            // Each period's start is checked against the one sunrise and sunset in weatherState to
            // pick the day or night cloud icon.
            boolean isDay = WeatherCalculator.isWithinDay(weatherState.sunrise, weatherState.sunset,
                    update.start);
            int iconCloudId = WeatherIcons.smallCloudIcon(update.summary.firstEntry().type,
                    SkyCoverage.forCloudiness(update.cloudiness), isDay);
            int iconPrecipId = WeatherIcons.smallWallpaper(update.summary.firstEntry().type, update.summary.firstEntry().intensity);

            String timeString = formatHour.format(new Date(update.start));
            String temperatureString = UnitFormatter.formatTemperature(prefs.units,
                    update.temperature, UnitFormatter.DisplayStyle.Simple);
            // The wind input is the stronger of sustained speed and gust.
            float feelTemperature = WeatherCalculator.feelsLike(update.temperature, update.dewPoint,
                    Math.max(update.windSpeed, update.windGust), null);
            String feelTemperatureStr = UnitFormatter.formatTemperature(prefs.units,
                    feelTemperature, UnitFormatter.DisplayStyle.Simple);

            data.itemLabels.add(timeString);
            data.itemDescs.add(temperatureString);
            // The values are compared as formatted text, so the second line stays empty whenever
            // both temperatures print the same.
            data.itemDescs2.add(temperatureString.equals(feelTemperatureStr) ? "" : feelTemperatureStr);
            data.itemCloudIds.add(iconCloudId);
            data.itemPrecipIds.add(iconPrecipId);
        }
    }
}
