/*
 * Provider class for the clock widget, with no behavior beyond its base; WidgetRegistry pairs it
 * with ClockWidgetRenderer.
 */
package weather.widgets.clock;

import weather.widgets.providers.BaseWidgetProvider;

public class ClockWidgetProvider extends BaseWidgetProvider {
}
