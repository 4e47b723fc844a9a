/*
 * Onboarding dialog for device location: it stores the user's choice in locationEnabled and also
 * starts the permission request or switches location tracking off.
 */
package weather.components.onboarding;

import com.rainbreak.apps.weather.base.R;

import weather.components.preferences.NotificationPreferences;

public final class LocationDialogFragment extends ToggleDialogFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.onboarding_content_location;
    }

    @Override
    protected final String getPreferenceKey() {
        return "Status.Location";
    }

    @Override
    protected final void setEnabled(NotificationPreferences notificationPreferences, boolean enabled) {
        notificationPreferences.locationEnabled = enabled;
        // Enabling only stores the flag for now. The permission result comes back later through
        // OnboardingManager.dispatchPermissionResult (request code 1001), which may turn the flag
        // back off.
        if (enabled) {
            OnboardingManager.requestLocationPermission(getActivity());
        } else {
            // This saves its own copy of the preferences. applyChoice then saves this object,
            // whose locationEnabled is also false, so both writes agree.
            LocationPrompt.setLocationEnabled(getActivity(), false);
        }
    }
}
