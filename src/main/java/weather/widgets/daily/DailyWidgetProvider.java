/*
 * Daily widget provider; all its behaviour comes from BaseWidgetProvider.
 */
package weather.widgets.daily;

import weather.widgets.providers.BaseWidgetProvider;

public class DailyWidgetProvider extends BaseWidgetProvider {
}
