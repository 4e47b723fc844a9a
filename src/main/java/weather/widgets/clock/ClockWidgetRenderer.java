/*
 * Renders the clock widget from text-widget data. buildViews ignores the config and hands the seed
 * to toRemoteViews. toRemoteViews fills the clock layout's cloud and precipitation icons,
 * description and temperature, and shows the warning only when alerts exist.
 */
package weather.widgets.clock;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

import weather.widgets.text.TextWidget;
import weather.widgets.text.WidgetData;

public final class ClockWidgetRenderer extends TextWidget {

  public ClockWidgetRenderer() { super(106); }

  @Override protected final RemoteViews buildViews(Context context, Object config, Object seed) {
    // The seed must be a WidgetData, or this cast throws ClassCastException.
    return toRemoteViews(context, (WidgetData) seed);
  }

  @Override protected final RemoteViews toRemoteViews(Context context, WidgetData data) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);

    views.setImageViewResource(R.id.widget_ic_cloud, data.cloudIconId);
    views.setImageViewResource(R.id.widget_ic_precip, data.precipIconId);
    views.setTextViewText(R.id.widget_description, data.description);
    views.setTextViewText(R.id.widget_temperature, data.temperature);
    // Visibility is set in both cases, so a refresh with no alerts hides a warning that an earlier
    // update showed.
    views.setViewVisibility(R.id.widget_warning, data.hasAlerts ? View.VISIBLE : View.GONE);

    return views;
  }
}
