/*
 * Base class for timeline widgets. loadData turns a weather state and the widget settings into a
 * TimelineData, and buildViews turns that data into remote views. loadData derives the current
 * condition, picks the card background from the background mode, optionally adds a
 * current-conditions entry, and leaves the remaining entries to a subclass through
 * populateTimeline. buildViews makes one row per entry, choosing between current and plain layouts
 * and between light and normal ones, then wraps the rows in the card background. The two methods
 * share state only through the TimelineData object.
 */
package weather.widgets.background;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

import java.util.Locale;

import weather.components.cards.ConditionState;
import weather.components.preferences.WeatherPreferences;
import weather.components.today.WeatherIcons;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.service.WeatherNotifier;
import weather.widgets.providers.WidgetHandler;

public abstract class TimelineWidgetRenderer extends WidgetHandler {

  public TimelineWidgetRenderer(int providerId) {
    // Passes the config and data types that buildViews and loadData later cast their Object
    // arguments to.
    super(providerId, TimelineWidgetConfig.class, TimelineData.class);
  }

  @Override protected final RemoteViews buildViews(final Context context, Object config, Object seed) {
    TimelineWidgetConfig cfg = (TimelineWidgetConfig) config;
    TimelineData data = (TimelineData) seed;

    // Create container views:
    RemoteViews container = new RemoteViews(context.getPackageName(), R.layout.widget_timeline);
    // Clears any rows already in the timeline before this call adds the fresh ones.
    container.removeAllViews(R.id.widget_timeline);

    // Item layout:
    boolean isTransparentBg = cfg.background.mode == BackgroundMode.Light.ordinal();

    // Populate content:
    for (int itemIdx = 0; itemIdx < data.itemPrecipIds.size(); ++itemIdx) {
      // The entry count comes from itemPrecipIds, so each other list needs at least that many
      // items, or get throws IndexOutOfBoundsException.
      int itemSkyId = data.itemCloudIds.get(itemIdx);
      int precipIconId = data.itemPrecipIds.get(itemIdx);
      String itemLabel = data.itemLabels.get(itemIdx);
      String itemDesc1 = data.itemDescs.get(itemIdx);
      String itemDesc2 = data.itemDescs2.get(itemIdx);

      // Is this current position?
      final boolean isCurrent = 0 == itemIdx && data.showCurrent;

      // For example, with showCurrent set and Light mode, entry 0 uses
      // widget_timeline_current_light and every later entry uses widget_timeline_item_light.
      int layoutId = isCurrent ? (isTransparentBg ?
              R.layout.widget_timeline_current_light :
              R.layout.widget_timeline_current) :
          (isTransparentBg ?
              R.layout.widget_timeline_item_light :
              R.layout.widget_timeline_item);

      RemoteViews entry = new RemoteViews(context.getPackageName(), layoutId);

      // Change icons:
      entry.setImageViewResource(R.id.forecast_icon_sky, itemSkyId);
      entry.setImageViewResource(R.id.forecast_icon_precip, precipIconId);

      // Bind labels:
      String label = (!isCurrent && 0 == itemIdx) ? data.address : itemLabel;
      // When no current entry exists, the first row shows the location address in place of its own
      // label; otherwise the address appears only in the current row.
      entry.setTextViewText(R.id.widget_timeline_item_label, label);
      entry.setTextViewText(R.id.widget_timeline_item_desc, itemDesc1);

      // Display or hide detailed description:
      boolean hasSecondaryDescription = !TextUtils.isEmpty(itemDesc2);
      if (hasSecondaryDescription)
        entry.setTextViewText(R.id.widget_timeline_item_desc_2, itemDesc2);
      // A null or empty second description hides the view as GONE, so it takes no space in the
      // row.
      entry.setViewVisibility(R.id.widget_timeline_item_desc_2,
          hasSecondaryDescription ? View.VISIBLE : View.GONE);

      // Bind address:
      if (isCurrent) {
        // Address and warning are set only on the current entry; the warning shows when loadData
        // found at least one warning.
        entry.setTextViewText(R.id.widget_address, data.address);

        entry.setViewVisibility(R.id.widget_warning,
            data.alerts ? View.VISIBLE : View.GONE);
      }

      container.addView(R.id.widget_timeline, entry);
    }

    // Passing true selects the padded color container whenever the card background is visible.
    return BackgroundRenderer.wrap(context, container, true, data.cardBackground);
  }

  @Override public final Object loadData(final Context context, Object config, WeatherState state) {
    TimelineWidgetConfig cfg = (TimelineWidgetConfig) config;

    // Allocate data object:
    TimelineData data = new TimelineData();
    // This flag decides whether a leading current entry is added and how many items
    // populateTimeline is asked for.
    data.showCurrent = cfg.timelineMode == TimelineMode.WithCurrent.ordinal();

    // Compute condition for current location:
    float dewPoint = (Float) state.conditions.conditions.get(WeatherValues.WeatherField.DewPointC);
    // The casts expect Float, Integer and Precipitation[] values in the conditions map; a missing
    // numeric value would throw NullPointerException when unboxed.
    float airTemp = (Float) state.conditions.conditions.get(WeatherValues.WeatherField.AirTemperatureC);
    // Uses the larger of sustained wind and gusts; for example, 12 km/h with 30 km/h gusts feeds
    // 30 into the feels-like calculation.
    float wind = Math.max(
        (Float) state.conditions.conditions.get(WeatherValues.WeatherField.WindSpeedKmh),
        (Float) state.conditions.conditions.get(WeatherValues.WeatherField.WindGustKmh));
    Precipitation[] precipitation = (Precipitation[]) state.conditions.conditions.get(WeatherValues.WeatherField.Precipitation);
    ConditionState condition = new ConditionState(
        WeatherCalculator.isWithinDay(state.sunrise, state.sunset, state.conditions.start),
        WeatherCalculator.thunderOrDominant(precipitation),
        WeatherCalculator.pickRepresentative(precipitation),
        (Integer) state.conditions.conditions.get(WeatherValues.WeatherField.Pop),
        (Integer) state.conditions.conditions.get(WeatherValues.WeatherField.CloudCover),
        airTemp,
        WeatherCalculator.feelsLike(airTemp, dewPoint, wind, null)
    );

    // This scene icon drives the background overlay and tint choice below when the mode is Color.
    int renderedPrecipIcon = WeatherIcons.landScenePrecip(condition.high.type, condition.value);

    int bgDrawable;
    int bgColor = 0, bgCloudIconId = 0;

    // If we have a tinted background:
    if (cfg.background.mode == BackgroundMode.Color.ordinal()) {

      // Format precipitation icon for background:
      switch (renderedPrecipIcon) {
        // Only the rain and snow scene icons get an overlay; any other value, including 0, maps to
        // no drawable.
        case R.mipmap.land_scene_precip_rain: bgDrawable = R.drawable.widget_bg_rain; break;
        case R.mipmap.land_scene_precip_snow: bgDrawable = R.drawable.widget_bg_snow; break;
        default: bgDrawable = 0; break;
      }

      // Pick cloud background color:
      boolean bgCloud = 0 != renderedPrecipIcon;
      // A nonzero precipitation icon sets the flag passed to backgroundIcon; the result is used as
      // the card's tint color.
      bgColor = WeatherIcons.backgroundIcon(condition.low.type, SkyCoverage.forCloudiness(condition.conditionCode), bgCloud, condition.precise);
      bgCloudIconId = WeatherIcons.widgetCloud(SkyCoverage.forCloudiness(condition.conditionCode), condition.precise);
    }

    // For light and dark themes:
    else if (cfg.background.mode == BackgroundMode.None.ordinal()) {
      // None zeroes every value, and the CardBackground built below is marked invisible, so
      // BackgroundRenderer picks the clear container.
      bgDrawable = bgColor = bgCloudIconId = 0;
    } else {
      bgDrawable = 0;
      // Light and Dark use a fixed near-white or dark gray tint with no cloud or precipitation
      // images.
      bgColor = (cfg.background.mode == BackgroundMode.Light.ordinal()) ? 0xFFFEFEFE : 0xFF333333;
    }

    // Set card background:
    data.cardBackground = new CardBackground(
        cfg.background.mode != BackgroundMode.None.ordinal(), bgColor, bgCloudIconId, bgDrawable);
    data.address = state.locationName;
    // True when WeatherNotifier returns at least one warning for this state.
    data.alerts = !WeatherNotifier.warningsOf(state).isEmpty();

    // Build data records:
    final int weatherItems = data.showCurrent ? 3 : 5;
    // Asks for 3 items when a current entry is shown and 5 otherwise; populateTimeline receives
    // this count.
    WeatherPreferences preferences = WeatherPreferences.load(context);

    if (data.showCurrent) {
      // Format temperature values:
      String textDescription = condition.describe(context, Locale.getDefault());
      String valueString1 = UnitFormatter.formatTemperature(preferences.units, condition.minValue, UnitFormatter.DisplayStyle.Simple);
      String valueString2 = UnitFormatter.formatTemperature(preferences.units, condition.maxValue, UnitFormatter.DisplayStyle.Simple);

      // When the minimum and maximum format to the same text, for example both 18°, the second
      // value is emptied so buildViews hides it.
      if (valueString2.equals(valueString1))
        valueString2 = "";

      data.itemLabels.add(textDescription);
      data.itemDescs.add(valueString1);
      data.itemDescs2.add(valueString2);
      // The current entry carries zero icon ids, not real sky or precipitation icons.
      data.itemCloudIds.add(0);
      data.itemPrecipIds.add(0);
    }

    data.description = condition.describe(context, Locale.getDefault());
    data.timestamp = state.startTime;

    // Runs last, after the background, address, alerts and any current entry are set, so the
    // subclass sees them already in place.
    populateTimeline(preferences, state, weatherItems, data);

    return data;
  }

  /**
   * Implemented per widget type. It receives the data with any current entry already added and
   * must append to all five item lists equally.
   */
  protected abstract void populateTimeline(WeatherPreferences preferences, WeatherState state, int numItems, TimelineData data);
}
