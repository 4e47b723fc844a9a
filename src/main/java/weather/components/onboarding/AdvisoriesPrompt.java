/*
 * Gate for the advisories dialog, keyed on warningsEnabled and sharing its key with
 * AdvisoriesDialogFragment.
 */
package weather.components.onboarding;

import weather.components.preferences.NotificationPreferences;

final class AdvisoriesPrompt extends OnboardingPrompt {
    @Override
    protected final OnboardingDialogFragment newDialog() {
        return new AdvisoriesDialogFragment();
    }

    @Override
    protected final boolean isEnabled(NotificationPreferences notificationPreferences) {
        return notificationPreferences.warningsEnabled;
    }

    @Override
    protected final String getKey() {
        return "Status.Notifications.Advisories";
    }

    @Override
    protected final boolean isLocationOn(NotificationPreferences notificationPreferences) {
        return notificationPreferences.locationEnabled;
    }

    @Override
    protected final int getRepeatLimit() {
        // With a limit of 1, shouldShow recommends once the count reaches 1 while location is on.
        // In showIfDue the bound is 1 - 2 = -1, so the count only grows while location is on.
        return 1;
    }
}
