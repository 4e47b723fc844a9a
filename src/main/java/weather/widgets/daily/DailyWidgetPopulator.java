/*
 * Fills the daily timeline widget's rows. For each daily forecast that ForecastBuilder builds for
 * the given size, it formats the high and low temperatures. It then appends one label, two
 * temperature lines and two icon ids to TimelineData's parallel lists, so index i in each list
 * refers to the same day.
 */
package weather.widgets.daily;

import weather.components.forecast.ForecastBuilder;
import weather.components.preferences.WeatherPreferences;
import weather.forecast.UnitFormatter;
import weather.forecast.WeatherState;
import weather.widgets.background.TimelineData;
import weather.widgets.background.TimelineWidgetRenderer;

public final class DailyWidgetPopulator extends TimelineWidgetRenderer {

    public DailyWidgetPopulator() {
        // 104 is the same type code that DailyWidgetType returns.
        super(104);
    }

    @Override
    protected final void populateTimeline(WeatherPreferences prefs, WeatherState weatherState, int size,
                                          TimelineData data) {

        for (weather.components.forecast.DailyForecast forecast :
                ForecastBuilder.buildDailyForecasts(weatherState, size)) {

            String temperatureHigh = UnitFormatter.formatTemperature(prefs.units,
                    forecast.high, UnitFormatter.DisplayStyle.Simple);
            String temperatureLow = UnitFormatter.formatTemperature(prefs.units,
                    forecast.low, UnitFormatter.DisplayStyle.Simple);
            // Falls back to the low when there is no high, and shows the low on the second line
            // only when both exist. With hasHigh false and hasLow true, the rows are the low, then
            // empty.
            String temperatureHighShown = forecast.hasHigh ? temperatureHigh : temperatureLow;
            String temperatureLowShown = forecast.hasHigh && forecast.hasLow ? temperatureLow : "";

            data.itemLabels.add(forecast.title);
            data.itemDescs.add(temperatureHighShown);
            data.itemDescs2.add(temperatureLowShown);
            data.itemCloudIds.add(forecast.summaryIcon.first);
            data.itemPrecipIds.add(forecast.summaryIcon.second);
        }
    }
}
