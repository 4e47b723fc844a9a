/*
 * Panel widget provider; all its behaviour comes from BaseWidgetProvider.
 */
package weather.widgets.panel;

import weather.widgets.providers.BaseWidgetProvider;

public class PanelWidgetProvider extends BaseWidgetProvider {
}
