/*
 * Configuration activity for the panel widget: ties WidgetConfigActivity to PanelWidgetProvider
 * and supplies a PanelWidgetType preference fragment.
 */
package weather.widgets.panel;

import android.os.Bundle;
import android.os.PersistableBundle;

import weather.widgets.providers.WidgetConfigActivity;
import weather.widgets.providers.WidgetPreferenceFragment;

public final class PanelWidgetActivity extends WidgetConfigActivity<PanelWidgetProvider> {

    @Override
    protected final Class<PanelWidgetProvider> getProviderClass() {
        return PanelWidgetProvider.class;
    }

    @Override
    protected final WidgetPreferenceFragment getPreferenceFragment() {
        return new PanelWidgetType();
    }

    @Override
    public final void onCreate(Bundle savedState, PersistableBundle persistentState) {
        super.onCreate(savedState, persistentState);
        // Assigned after super.onCreate, so any value the base class sets there is replaced with
        // false.
        this.lockEnabled = false;
    }
}
