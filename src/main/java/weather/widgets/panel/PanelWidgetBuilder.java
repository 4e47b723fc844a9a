/*
 * Builds the panel widget in two stages. loadData turns a WeatherState into a PanelWidgetData.
 * Current conditions give the icons, temperature and background style; a 12-hour forecast segment
 * gives sky coverage, the temperature text, the HUD cards and the title; an OutfitPlanner callback
 * gives outfit icons. buildViews maps the stored data onto widget_panel, fills three HUD slots and
 * the outfit row, and wraps the result with BackgroundRenderer using the stored style.
 */
package weather.widgets.panel;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.CollectionUtils;

import weather.components.OutfitPlanner;
import weather.components.cards.CardAssembler;
import weather.components.cards.HudItem;
import weather.components.forecast2.ForecastSegment;
import weather.components.forecast2.TimelineText;
import weather.components.preferences.WeatherPreferences;
import weather.components.today.WeatherIcons;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.PrioritizedItem;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.service.WeatherNotifier;
import weather.widgets.background.BackgroundRenderer;
import weather.widgets.providers.WidgetHandler;

public final class PanelWidgetBuilder extends WidgetHandler {

    public PanelWidgetBuilder() {
        // Type code 102, matching PanelWidgetType, with PanelWidgetData as the stored data class.
        super(102, null, PanelWidgetData.class);
    }

    @Override
    final protected RemoteViews buildViews(Context appContext, Object config, Object data) {
        PanelWidgetData widget = (PanelWidgetData) data;
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.widget_panel);

        // Basic info

        rv.setTextViewText(R.id.widget_address, widget.address);
        rv.setTextViewText(R.id.widget_temperature, widget.temperature);
        rv.setImageViewResource(R.id.widget_ic_cloud, widget.cloudIconId);
        rv.setImageViewResource(R.id.widget_ic_precip, widget.precipIconId);

        // HUD

        List<HudItem> hudItems = new ArrayList<>();
        // Joins the three HUD lists by index, bounded by the size of hudDescs. loadData adds to
        // all three together for each card, so their sizes match.
        for (int i = 0; i < widget.hudDescs.size(); ++i) {
            String title = widget.hudTitles.get(i);
            String description = widget.hudDescs.get(i);
            int iconId = widget.hudIcons.get(i);
            hudItems.add(new HudItem(title, description, iconId));
        }
        final int[] hudContainerIds = new int[]{R.id.widget_hud_0, R.id.widget_hud_1, R.id.widget_hud_2,};
        // There are only three slots. Each is cleared so items from an earlier update don't pile
        // up, then filled if a card exists for it. Cards past the third are dropped; two cards
        // fill hud_0 and hud_1 and leave hud_2 empty.
        for (int i = 0; i < hudContainerIds.length; ++i) {
            final int containerId = hudContainerIds[i];
            rv.removeAllViews(containerId);
            if (i < hudItems.size()) {
                HudItem hudItem = hudItems.get(i);
                RemoteViews itemView = new RemoteViews(appContext.getPackageName(),
                        R.layout.widget_hud_item);
                itemView.setTextViewText(R.id.hud_title, hudItem.title);
                itemView.setTextViewText(R.id.hud_desc, hudItem.description);
                // The icon becomes the title's left compound drawable; the zeros leave the other
                // three sides without a drawable.
                itemView.setTextViewCompoundDrawables(R.id.hud_title, hudItem.iconRes, 0, 0, 0);
                rv.addView(containerId, itemView);
            }
        }

        // Prognosis summary

        rv.setTextViewText(R.id.widget_timestamp, widget.timestamp);
        rv.setTextViewText(R.id.widget_title, widget.title);
        rv.setTextViewText(R.id.widget_description, widget.description);
        rv.setViewVisibility(R.id.widget_warning, widget.hasAlerts ? View.VISIBLE : View.GONE);

        // Outfits

        rv.removeAllViews(R.id.widget_outfits);
        // Stops at the first outfit_plus id, so for ids a, b, plus, c only a and b are shown.
        for (int outfitId : widget.outfitIds) {
            if (outfitId == R.drawable.outfit_plus) {
                break;
            }
            RemoteViews itemView = new RemoteViews(appContext.getPackageName(),
                    R.layout.widget_outfit_item);
            itemView.setImageViewResource(R.id.outfit_item_icon, outfitId);
            rv.addView(R.id.widget_outfits, itemView);
        }

        return BackgroundRenderer.wrap(appContext, rv, widget.style.visible, widget.style);
    }

    @Override
    final public Object loadData(Context appContext, Object config, WeatherState weatherState) {
        WeatherPreferences prefs = WeatherPreferences.load(appContext);

        // Create the concise prognosis to use for text descriptions

        CardAssembler.buildPeriod(weatherState, 6);
        // Sky coverage, the temperature text, the HUD cards and the title come from this 12-hour
        // segment, while the icons and temperature use current conditions.
        ForecastSegment period = CardAssembler.buildPeriod(weatherState, 12);
        List<PrioritizedItem> describedForecast = CardAssembler.collectCards(weatherState, period);

        ForecastEntry condensedForecast = weatherState.conditions;
        // Day or night is judged at the start time of the current conditions.
        boolean isDay = WeatherCalculator.isWithinDay(weatherState.sunrise, weatherState.sunset,
                condensedForecast.start);
        SkyCoverage coverage = SkyCoverage.forCloudiness(period.sky.representativeCover);
        final Precipitation[] precipTypes = (Precipitation[]) condensedForecast.conditions
                .get(WeatherValues.WeatherField.Precipitation);
        // The thunder-or-dominant precipitation drives the cloud icon and background colour; the
        // representative one drives the precipitation icon and the land scene.
        final Precipitation precipGeneral = WeatherCalculator.thunderOrDominant(precipTypes);
        final Precipitation precipSpecific = WeatherCalculator.pickRepresentative(precipTypes);
        // Casting the map's Object value to int requires it to be an Integer; likewise, the float
        // cast of the air temperature below requires a Float.
        final int pop = (int) condensedForecast.conditions.get(WeatherValues.WeatherField.Pop);
        int iconCloudId = WeatherIcons.smallCloudIcon(precipGeneral.type, coverage, isDay);
        int iconPrecipId = WeatherIcons.smallWallpaper(precipSpecific.type, precipSpecific.intensity);

        // Background, temperature and timestamp

        PanelWidgetData data = new PanelWidgetData();
        int landScene = WeatherIcons.landScenePrecip(precipSpecific.type, pop);
        // Only the rain and snow land scenes map to a precipitation background; any other scene,
        // including 0, leaves precipId at 0.
        switch (landScene) {
            case R.mipmap.land_scene_precip_rain:
                data.style.precipId = R.drawable.widget_bg_rain;
                break;
            case R.mipmap.land_scene_precip_snow:
                data.style.precipId = R.drawable.widget_bg_snow;
                break;
            default:
                data.style.precipId = 0;
        }
        // hasOverlay follows the land scene, not precipId, so a nonzero scene other than rain or
        // snow still counts as an overlay.
        boolean hasOverlay = landScene != 0;
        data.style.color = WeatherIcons.backgroundIcon(precipGeneral.type, coverage, hasOverlay, isDay);
        data.style.cloudId = WeatherIcons.widgetCloud(coverage, isDay);

        data.address = weatherState.locationName;
        // Uses UnitSystem.getCurrent() rather than prefs.units, which the HUD cards and the title
        // use.
        data.temperature = UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(),
                (float) condensedForecast.conditions.get(WeatherValues.WeatherField.AirTemperatureC),
                false);
        data.cloudIconId = iconCloudId;
        data.precipIconId = iconPrecipId;
        // No zone is applied to this formatter, so the issue time prints in the device's default
        // time zone.
        data.timestamp = new SimpleDateFormat("'Issued' h:mm a", Locale.getDefault())
                .format(new Date(weatherState.startTime));

        // HUD

        List<HudItem> labels = CardAssembler.buildCards(describedForecast, prefs.units);
        // Each card adds one entry to each of the three HUD lists, keeping them the same length
        // for buildViews.
        for (HudItem label : labels) {
            data.hudTitles.add(label.title);
            data.hudDescs.add(label.description);
            data.hudIcons.add(label.iconRes);
        }

        // Description

        data.description = TimelineText.describeTemperatures(UnitSystem.getCurrent(), period);

        // Today Summary

        data.title = CardAssembler.summarize(appContext, CardAssembler.collectCards(weatherState, period), 28, prefs.units);
        // True when WeatherNotifier reports any warning; buildViews shows widget_warning only
        // then.
        data.hasAlerts = !WeatherNotifier.warningsOf(weatherState).isEmpty();

        // Outfits

        new OutfitPlanner().planOutfit(weatherState, weatherState.lastUpdate, new CollectionUtils.Action<OutfitPlanner.OutfitItem>() {
            @Override
            public void perform(OutfitPlanner.OutfitItem item) {
                // Ids are appended in the order planOutfit reports them, which is the order
                // buildViews lays them out.
                data.outfitIds.add(item.resId);
            }
        });

        return data;
    }
}
