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
     * Confirm and cancel both save the choice, then make exactly one scheduler call.
     */
    private void applyChoice(boolean enabled) {
        NotificationPreferences load = NotificationPreferences.load(h());
        setEnabled(load, enabled);
        // The choice is saved before either scheduler call runs.
        NotificationPreferences.save(h(), load);
        if (WeatherScheduler.shouldUpdate(h())) {
            WeatherScheduler.requestLocationUpdate(h());
        } else {
            WeatherScheduler.syncSchedules(h());
        }
    }
}
