/*
 * Shared logic for each onboarding prompt. Subclasses give a preference flag, a key, a location
 * condition, a repeat limit and a dialog. showIfDue adds to a per-key counter, and shouldShow uses
 * that counter with the flags to move the key's stored state in OnboardingStore, then reports
 * whether it is in Recommend.
 */
package weather.components.onboarding;

import android.support.v7.app.AppCompatActivity;

import weather.components.preferences.NotificationPreferences;

public abstract class OnboardingPrompt implements OnboardingGate {
    protected abstract boolean isEnabled(NotificationPreferences notificationPreferences);

    protected abstract String getKey();

    protected abstract boolean isLocationOn(NotificationPreferences notificationPreferences);

    protected abstract int getRepeatLimit();

    protected abstract OnboardingDialogFragment newDialog();

    @Override
    public final boolean shouldShow(AppCompatActivity activity) {
        String key = getKey();
        NotificationPreferences prefs = NotificationPreferences.load(activity);
        boolean isLocationOn;
        // If the feature is already on, asking is pointless, so the key is moved to AlreadyAsked
        // and will not be recommended again.
        if (isEnabled(prefs)) {
            OnboardingStore.markAlreadyAsked(activity, key);
        } else {
            isLocationOn = isLocationOn(prefs);
            // Recommend is reached only when the location condition holds and the count has
            // reached the limit. Since states never move back, a key that was marked AlreadyAsked
            // stays there.
            if (isLocationOn && OnboardingStore.getCount(activity, key) >= getRepeatLimit()) {
                OnboardingStore.markRecommended(activity, key);
            }
        }
        // The result depends on the stored state and not only on this call, so a key recommended
        // earlier stays due until its dialog is shown.
        return OnboardingStore.isRecommended(activity, key);
    }

    @Override
    public final void showDialog(AppCompatActivity activity) {
        newDialog().show(activity.getSupportFragmentManager(), "");
    }

    public final void showIfDue(AppCompatActivity activity) {
        NotificationPreferences prefs = NotificationPreferences.load(activity);
        // The counter grows whenever the location condition holds. Without it, the counter grows
        // only while it is below the limit minus 2; for WidgetPrompt (limit 7) that means while it
        // is below 5.
        if (isLocationOn(prefs) || OnboardingStore.getCount(activity, getKey()) < getRepeatLimit() - 2) {
            OnboardingStore.incrementCount(activity, getKey());
        }
    }
}
