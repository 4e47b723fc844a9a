/*
 * Gate for the incoming-rain dialog, tied to rainAlertsEnabled and sharing its key with
 * IncomingDialogFragment.
 */
package weather.components.onboarding;

import weather.components.preferences.NotificationPreferences;

final class IncomingPrompt extends OnboardingPrompt {
    @Override
    protected final OnboardingDialogFragment newDialog() {
        return new IncomingDialogFragment();
    }

    @Override
    protected final boolean isEnabled(NotificationPreferences notificationPreferences) {
        return notificationPreferences.rainAlertsEnabled;
    }

    @Override
    protected final String getKey() {
        return "Status.Notifications.Incoming";
    }

    @Override
    protected final boolean isLocationOn(NotificationPreferences notificationPreferences) {
        return notificationPreferences.locationEnabled;
    }

    @Override
    protected final int getRepeatLimit() {
        // With a limit of 3, shouldShow needs a count of at least 3 while location is on. Without
        // location, showIfDue counts only while the count is below 3 - 2 = 1, which means just
        // once.
        return 3;
    }
}
