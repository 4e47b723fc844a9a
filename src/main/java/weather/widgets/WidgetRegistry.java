/*
 * Maps each widget provider class to the handler that renders it; the map is filled once in a
 * static block. Questions about placed widgets are answered by asking the system widget manager
 * for the ids of each registered provider. hasWidgets returns as soon as any provider has an id.
 * getWidgets builds a WidgetInstance, including its loaded config, for every id of every provider.
 */
package weather.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weather.widgets.clock.ClockWidgetProvider;
import weather.widgets.clock.ClockWidgetRenderer;
import weather.widgets.daily.DailyWidgetPopulator;
import weather.widgets.daily.DailyWidgetProvider;
import weather.widgets.hourly.HourlyWidgetPopulator;
import weather.widgets.hourly.HourlyWidgetProvider;
import weather.widgets.panel.PanelWidgetBuilder;
import weather.widgets.panel.PanelWidgetProvider;
import weather.widgets.providers.WidgetHandler;
import weather.widgets.text.CompactTextWidget;
import weather.widgets.text.TextWidgetProvider;

public final class WidgetRegistry {

  /**
   * This is a HashMap, so the order in which providers are visited is unspecified, and getWidgets
   * returns its list in no fixed provider order.
   */
  private static final Map<Class<? extends AppWidgetProvider>, WidgetHandler<?, ?>> providers = new HashMap<>();

  static {
    providers.put(PanelWidgetProvider.class, new PanelWidgetBuilder());
    providers.put(HourlyWidgetProvider.class, new HourlyWidgetPopulator());
    providers.put(DailyWidgetProvider.class, new DailyWidgetPopulator());
    providers.put(TextWidgetProvider.class, new CompactTextWidget());
    providers.put(ClockWidgetProvider.class, new ClockWidgetRenderer());
  }

  /**
   * Returns null for a provider class that the static block did not register.
   */
  public static WidgetHandler<?, ?> getHandler(Class<? extends AppWidgetProvider> cls) {
    return providers.get(cls);
  }

  public static boolean hasWidgets(Context context) {
    AppWidgetManager man = AppWidgetManager.getInstance(context);
    if (null != man) {
      for (Class<? extends AppWidgetProvider> cls : providers.keySet()) {
        int[] ids = man.getAppWidgetIds(new ComponentName(context, cls));
        // A null id array is treated the same as no placed widgets.
        if (null != ids && ids.length > 0)
          return true;
      }
    }
    return false;
  }

  /**
   * Collects every placed widget of every registered provider, with its config loaded; empty when
   * none is placed or no widget manager is available.
   */
  public static List<WidgetInstance> getWidgets(Context context) {
    List<WidgetInstance> dstList = new ArrayList<>();
    AppWidgetManager man = AppWidgetManager.getInstance(context);

    // Iterate providers:
    if (null != man) {
      for (Class<? extends AppWidgetProvider> cls : providers.keySet()) {
        // Each placed id yields one instance; for example, a provider with three placed widgets
        // adds three entries.
        for (int appWidgetId : man.getAppWidgetIds(new ComponentName(context, cls))) {
          WidgetHandler<?, ?> handler = getHandler(cls);
          if (null != handler)
            dstList.add(new WidgetInstance(context, handler, appWidgetId));
        }
      }
    }

    return dstList;
  }
}
