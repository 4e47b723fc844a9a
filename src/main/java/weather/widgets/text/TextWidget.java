/*
 * Text weather widget. loadData condenses a WeatherState into a WidgetData holding icons, a
 * full-style temperature, a description line, a summary title and an alert flag. buildViews
 * renders that data through the overridable toRemoteViews. The constructor takes the widget type,
 * so subclasses such as CompactTextWidget supply their own code while sharing the final loadData.
 */
package weather.widgets.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

import weather.components.cards.CardAssembler;
import weather.components.forecast2.ForecastSegment;
import weather.components.forecast2.TimelineText;
import weather.components.preferences.WeatherPreferences;
import weather.components.today.WeatherIcons;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.service.WeatherNotifier;
import weather.widgets.providers.WidgetHandler;

public class TextWidget extends WidgetHandler {

    public TextWidget(int widgetType) {
        super(widgetType, null, WidgetData.class);
    }

    @Override
    protected RemoteViews buildViews(Context appContext, Object config, Object data) {
        return toRemoteViews(appContext, (WidgetData) data);
    }

    /**
     * Subclass hook: sets both icons, the three text fields and the warning visibility on
     * widget_text.
     */
    protected RemoteViews toRemoteViews(Context appContext, WidgetData data) {
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.widget_text);
        views.setImageViewResource(R.id.widget_ic_cloud, data.cloudIconId);
        views.setImageViewResource(R.id.widget_ic_precip, data.precipIconId);
        views.setTextViewText(R.id.widget_title, data.title);
        views.setTextViewText(R.id.widget_description, data.description);
        views.setTextViewText(R.id.widget_temperature, data.temperature);
        views.setViewVisibility(R.id.widget_warning, data.hasAlerts ? View.VISIBLE : View.GONE);
        return views;
    }

    @Override
    public final Object loadData(Context appContext, Object config, WeatherState weatherState) {
        WeatherPreferences prefs = WeatherPreferences.load(appContext);

        // Create the concise prognosis to use for text descriptions

        ForecastSegment period = CardAssembler.buildPeriod(weatherState, 12);

        // The 12-hour segment supplies sky coverage, the description candidates and the title;
        // current conditions supply day or night, precipitation and temperature.
        ForecastEntry condensedForecast = weatherState.conditions;
        boolean isDay = WeatherCalculator.isWithinDay(weatherState.sunrise, weatherState.sunset,
                condensedForecast.start);
        SkyCoverage coverage = SkyCoverage.forCloudiness(period.sky.representativeCover);
        final Precipitation[] precipTypes = (Precipitation[]) condensedForecast.conditions
                .get(WeatherValues.WeatherField.Precipitation);
        // The thunder-or-dominant precipitation picks the cloud icon; the representative one picks
        // the precipitation icon.
        final Precipitation precipGeneral = WeatherCalculator.thunderOrDominant(precipTypes);
        final Precipitation precipSpecific = WeatherCalculator.pickRepresentative(precipTypes);
        int iconCloudId = WeatherIcons.smallCloudIcon(precipGeneral.type, coverage, isDay);
        int iconPrecipId = WeatherIcons.smallWallpaper(precipSpecific.type, precipSpecific.intensity);

        // Add temperature and icons

        WidgetData data = new WidgetData();
        // Uses the Full display style, where the timeline widgets use Simple. The cast needs the
        // stored value to be a Float.
        data.temperature = UnitFormatter.formatTemperature(UnitSystem.getCurrent(),
                (float) condensedForecast.conditions.get(WeatherValues.WeatherField.AirTemperatureC),
                UnitFormatter.DisplayStyle.Full);
        data.cloudIconId = iconCloudId;
        data.precipIconId = iconPrecipId;

        // Description

        String[] descriptions = new String[]{
                TimelineText.describeNextChange(period, weatherState.lastUpdate, weatherState.utcOffset),
                TimelineText.describeTemperatures(UnitSystem.getCurrent(), period), weatherState.locationName};
        // Takes the first non-empty of the next change, the temperature summary and the location
        // name; TextUtils.isEmpty treats null as empty. If the next change is empty but the
        // temperature text is not, the temperature text is used. If all three are empty, the
        // location name is kept as it is.
        data.description = "";
        for (int i = 0; i < descriptions.length && TextUtils.isEmpty(data.description); ++i) {
            data.description = descriptions[i];
        }

        // Today Summary

        data.title = CardAssembler.summarize(appContext, CardAssembler.collectCards(weatherState, period), 33, prefs.units);
        // Any warning from WeatherNotifier makes buildViews show widget_warning. The title above
        // is summarized with 33, where the panel passes 28.
        data.hasAlerts = !WeatherNotifier.warningsOf(weatherState).isEmpty();

        return data;
    }
}
