package weather.components.onboarding;

import android.support.v7.app.e;
import android.widget.Toast;

import com.google.android.gms.common.f;

import weather.components.ActivityLifecycleListener;
import weather.components.preferences.NotificationSettingsActivity;

final class LocationPermissionCallback implements ActivityLifecycleListener {
    @Override
    public final void onActivityAttached(e activity) {
        f playServices = f.a();
        boolean available;
        int status = playServices.a(activity);
        // As in OnboardingManager.handlePlayServicesError, status 0 is treated as available.
        if (status == 0) {
            available = true;
        } else {
            available = false;
        }
        if (available) {
            // -1 is Activity.RESULT_OK, so location is re-enabled only if the preference is still
            // on.
            new LocationResolutionCallback().onItemSelected(activity, -1);
            return;
        } else if (playServices.a(status)) {
            playServices.a(activity, status);
            return;
        } else {
            // The settings screen gets no toast, but location is still turned off.
            if (!(activity instanceof NotificationSettingsActivity)) {
                Toast.makeText(activity, "Device location unavailable. See Settings for more information", 1).show();
            }
            LocationPrompt.setLocationEnabled(activity, false);
            return;
        }
    }

    @Override
    public final void onActivityDetached(e activity) {
        // Permission denied: location is always turned off.
        if (!(activity instanceof NotificationSettingsActivity)) {
            Toast.makeText(activity, "Device location unavailable. See Settings for more information", 1).show();
        }
        LocationPrompt.setLocationEnabled(activity, false);
    }
}
