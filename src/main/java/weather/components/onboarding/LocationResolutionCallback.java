/*
 * Receives the result for request code 900, sent either by the Play services error dialog or
 * straight from LocationPermissionCallback with RESULT_OK, and sets the location flag to match.
 */
package weather.components.onboarding;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import weather.components.ActivityResultListener;
import weather.components.preferences.NotificationPreferences;

final class LocationResolutionCallback implements ActivityResultListener {
    @Override
    public final void onActivityResult(AppCompatActivity activity, int resultCode) {
        // Any result code other than RESULT_OK turns location off.
        if (resultCode == Activity.RESULT_OK) {
            // The user may have turned location off while the resolution was pending. In that case
            // RESULT_OK leaves the flag off and makes no call to the tracker.
            if (NotificationPreferences.load(activity).locationEnabled) {
                LocationPrompt.setLocationEnabled(activity, true);
                return;
            }
            return;
        }
        Toast.makeText(activity, "Device location is unavailable. See Settings for more information", Toast.LENGTH_LONG).show();
        LocationPrompt.setLocationEnabled(activity, false);
    }
}
