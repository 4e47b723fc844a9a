/*
 * Gives the base preference fragment type 103, the hourly populator's code.
 */
package weather.widgets.hourly;

import weather.widgets.providers.WidgetPreferenceFragment;

public final class HourlyWidgetType extends WidgetPreferenceFragment {

    @Override
    protected final int getWidgetType() {
        return 103;
    }
}
