/*
 * Base class for onboarding dialogs that switch one notification preference. Both buttons go to
 * applyChoice, which stores true or false and then brings the weather scheduling up to date.
 */
package weather.components.onboarding;

import weather.components.preferences.NotificationPreferences;
import weather.service.WeatherScheduler;

public abstract class ToggleDialogFragment extends OnboardingDialogFragment {
    protected abstract void setEnabled(NotificationPreferences notificationPreferences, boolean enabled);

    @Override
    protected final void onConfirm() {
        applyChoice(true);
    }

    @Override
    protected final void onCancel() {
        applyChoice(false);
    }

    /**
     * The full preferences are loaded and saved around the change, so that other fields keep their
     * values.
     */
    private void applyChoice(boolean enabled) {
        NotificationPreferences prefs = NotificationPreferences.load(getContext());
        setEnabled(prefs, enabled);
        NotificationPreferences.save(getContext(), prefs);
        // The scheduler runs after the save, so it sees the new value: it either requests a
        // location update or resyncs the schedules.
        if (WeatherScheduler.shouldUpdate(getContext())) {
            WeatherScheduler.requestLocationUpdate(getContext());
        } else {
            WeatherScheduler.syncSchedules(getContext());
        }
    }
}
