/*
 * Prompt for turning on device location, with a shared helper that other callbacks use to store
 * the location flag. The helper keeps the stored preference and the live LocationTracker in step.
 */
package weather.components.onboarding;

import android.app.Activity;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.location.LocationTracker;
import weather.components.preferences.NotificationPreferences;

final class LocationPrompt extends OnboardingPrompt {
    /**
     * Loads, changes and saves the whole NotificationPreferences, so that other fields are kept.
     * Then, only for activities that are LifetimeOwners, it pushes the new value to the
     * LocationTracker that LifetimeModel gives for that owner.
     */
    static void setLocationEnabled(Activity activity, boolean enabled) {
        NotificationPreferences prefs = NotificationPreferences.load(activity);
        prefs.locationEnabled = enabled;
        NotificationPreferences.save(activity, prefs);
        if (activity instanceof LifetimeOwner) {
            LifetimeModel.get((LifetimeOwner) activity, LocationTracker.class).updateEnabled(activity, enabled);
        }
    }

    @Override
    protected final OnboardingDialogFragment newDialog() {
        return new LocationDialogFragment();
    }

    @Override
    protected final boolean isEnabled(NotificationPreferences notificationPreferences) {
        return notificationPreferences.locationEnabled;
    }

    @Override
    protected final String getKey() {
        return "Status.Location";
    }

    @Override
    protected final boolean isLocationOn(NotificationPreferences notificationPreferences) {
        // Always true, so this prompt never waits on its own flag: in showIfDue every call counts
        // (one per 23 hours).
        return true;
    }

    @Override
    protected final int getRepeatLimit() {
        // With a limit of 0, the check count >= 0 always holds, so shouldShow recommends whenever
        // location is off and the user has not yet been asked.
        return 0;
    }
}
