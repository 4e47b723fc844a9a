/*
 * Gives the base preference fragment type 102, the panel builder's code.
 */
package weather.widgets.panel;

import weather.widgets.providers.WidgetPreferenceFragment;

public final class PanelWidgetType extends WidgetPreferenceFragment {

    @Override
    protected final int getWidgetType() {
        return 102;
    }
}
