/*
 * Handles the answer to the location permission request that OnboardingManager registers under
 * code 1001. When permission is granted, it checks Google Play services: if they are available,
 * location is kept on as after a successful resolution; if the error can be fixed by the user, an
 * error dialog is shown whose result returns under code 900; otherwise location is turned off. A
 * denial also turns location off.
 */
package weather.components.onboarding;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;

import weather.components.PermissionResultListener;
import weather.components.preferences.NotificationSettingsActivity;

final class LocationPermissionCallback implements PermissionResultListener {
    @Override
    public final void onPermissionGranted(AppCompatActivity activity) {
        GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
        boolean available;
        int status = playServices.isGooglePlayServicesAvailable(activity);
        // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) when the services are
        // usable.
        if (status == 0) {
            available = true;
        } else {
            available = false;
        }
        if (available) {
            // Location is re-enabled only if the preference is still on.
            new LocationResolutionCallback().onActivityResult(activity, Activity.RESULT_OK);
            return;
        } else if (playServices.isUserResolvableError(status)) {
            // Request code 900 routes the dialog's result through
            // OnboardingManager.dispatchResolution to LocationResolutionCallback.
            playServices.showErrorDialogFragment(activity, status, 900);
            return;
        } else {
            // The toast is suppressed inside NotificationSettingsActivity, where the settings
            // screen itself shows the state.
            if (!(activity instanceof NotificationSettingsActivity)) {
                Toast.makeText(activity, "Device location unavailable. See Settings for more information", Toast.LENGTH_LONG).show();
            }
            LocationPrompt.setLocationEnabled(activity, false);
            return;
        }
    }

    @Override
    public final void onPermissionDenied(AppCompatActivity activity) {
        // As with the unavailable case above, the preference is cleared so that the stored flag
        // never claims location without permission.
        if (!(activity instanceof NotificationSettingsActivity)) {
            Toast.makeText(activity, "Device location unavailable. See Settings for more information", Toast.LENGTH_LONG).show();
        }
        LocationPrompt.setLocationEnabled(activity, false);
    }
}
