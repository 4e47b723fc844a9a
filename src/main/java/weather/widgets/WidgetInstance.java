/*
 * Pairs a placed widget's id with the handler that renders it. The widget's config is loaded once,
 * in the constructor, from the handler's per-widget preferences.
 */
package weather.widgets;

import android.content.Context;

import weather.widgets.providers.WidgetConfig;
import weather.widgets.providers.WidgetHandler;

public final class WidgetInstance {

  public final WidgetHandler<?, ?> handler;
  public final int appWidgetId;
  public final WidgetConfig state;

  public WidgetInstance(Context context, WidgetHandler<?, ?> handler, int appWidgetId) {
    this.handler = handler;
    this.appWidgetId = appWidgetId;
    this.state = WidgetHandler.loadConfig(handler.getPreferences(context, appWidgetId));
  }
}
