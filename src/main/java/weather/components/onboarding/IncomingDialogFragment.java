/*
 * Onboarding dialog for incoming-rain alerts: it shows the rain layout, and through
 * ToggleDialogFragment it stores the user's OK or cancel choice in rainAlertsEnabled.
 */
package weather.components.onboarding;

import com.rainbreak.apps.weather.base.R;

import weather.components.preferences.NotificationPreferences;

public final class IncomingDialogFragment extends ToggleDialogFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.onboarding_content_rain;
    }

    @Override
    protected final String getPreferenceKey() {
        // This must equal IncomingPrompt.getKey(), because onStart marks this key as already
        // asked.
        return "Status.Notifications.Incoming";
    }

    @Override
    protected final void setEnabled(NotificationPreferences notificationPreferences, boolean enabled) {
        notificationPreferences.rainAlertsEnabled = enabled;
    }
}
