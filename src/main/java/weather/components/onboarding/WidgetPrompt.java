/*
 * Gate for the widget notification dialog, tied to ongoingEnabled and sharing its key with
 * WidgetDialogFragment.
 */
package weather.components.onboarding;

import weather.components.preferences.NotificationPreferences;

final class WidgetPrompt extends OnboardingPrompt {
    @Override
    protected final OnboardingDialogFragment newDialog() {
        return new WidgetDialogFragment();
    }

    @Override
    protected final boolean isEnabled(NotificationPreferences notificationPreferences) {
        return notificationPreferences.ongoingEnabled;
    }

    @Override
    protected final String getKey() {
        return "Status.Notifications.Widget";
    }

    @Override
    protected final boolean isLocationOn(NotificationPreferences notificationPreferences) {
        return notificationPreferences.locationEnabled;
    }

    @Override
    protected final int getRepeatLimit() {
        // A limit of 7 needs seven counted days with location on. Without location, showIfDue
        // counts only while the count is below 5.
        return 7;
    }
}
