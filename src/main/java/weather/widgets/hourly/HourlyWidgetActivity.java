/*
 * Configuration activity for the hourly widget: ties WidgetConfigActivity to HourlyWidgetProvider
 * and supplies a HourlyWidgetType preference fragment.
 */
package weather.widgets.hourly;

import android.os.Bundle;
import android.os.PersistableBundle;

import weather.widgets.providers.WidgetConfigActivity;
import weather.widgets.providers.WidgetPreferenceFragment;

public final class HourlyWidgetActivity extends WidgetConfigActivity<HourlyWidgetProvider> {

    @Override
    protected final Class<HourlyWidgetProvider> getProviderClass() {
        return HourlyWidgetProvider.class;
    }

    @Override
    protected final WidgetPreferenceFragment getPreferenceFragment() {
        return new HourlyWidgetType();
    }

    @Override
    public final void onCreate(Bundle savedState, PersistableBundle persistentState) {
        super.onCreate(savedState, persistentState);
        // Assigned after super.onCreate, so any value the base class sets there is replaced with
        // false.
        this.lockEnabled = false;
    }
}
