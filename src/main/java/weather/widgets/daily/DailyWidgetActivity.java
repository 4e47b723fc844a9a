/*
 * Configuration activity for the daily widget: ties WidgetConfigActivity to DailyWidgetProvider
 * and supplies a DailyWidgetType preference fragment.
 */
package weather.widgets.daily;

import android.os.Bundle;
import android.os.PersistableBundle;

import weather.widgets.providers.WidgetConfigActivity;
import weather.widgets.providers.WidgetPreferenceFragment;

public final class DailyWidgetActivity extends WidgetConfigActivity<DailyWidgetProvider> {

    @Override
    protected final Class<DailyWidgetProvider> getProviderClass() {
        return DailyWidgetProvider.class;
    }

    @Override
    protected final WidgetPreferenceFragment getPreferenceFragment() {
        return new DailyWidgetType();
    }

    @Override
    public final void onCreate(Bundle savedState, PersistableBundle persistentState) {
        super.onCreate(savedState, persistentState);
        // Assigned after super.onCreate, so any value the base class sets there is replaced with
        // false.
        this.lockEnabled = false;
    }
}
