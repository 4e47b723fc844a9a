/*
 * Text widget provider; all its behaviour comes from BaseWidgetProvider.
 */
package weather.widgets.text;

import weather.widgets.providers.BaseWidgetProvider;

public class TextWidgetProvider extends BaseWidgetProvider {
}
