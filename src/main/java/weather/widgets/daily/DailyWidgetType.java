/*
 * Gives the base preference fragment type 104, the daily populator's code.
 */
package weather.widgets.daily;

import weather.widgets.providers.WidgetPreferenceFragment;

public final class DailyWidgetType extends WidgetPreferenceFragment {

    @Override
    protected final int getWidgetType() {
        return 104;
    }
}
