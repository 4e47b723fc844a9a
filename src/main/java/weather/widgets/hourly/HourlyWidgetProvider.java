/*
 * Hourly widget provider; all its behaviour comes from BaseWidgetProvider.
 */
package weather.widgets.hourly;

import weather.widgets.providers.BaseWidgetProvider;

public class HourlyWidgetProvider extends BaseWidgetProvider {
}
