package weather.components.onboarding;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import weather.components.ActivityResultListener;
import weather.components.preferences.NotificationPreferences;

final class LocationResolutionCallback implements ActivityResultListener {
    @Override
    public final void onActivityResult(AppCompatActivity activity, int resultCode) {
        // -1 is Activity.RESULT_OK; any other result code turns location off.
        if (resultCode == -1) {
            if (NotificationPreferences.load(activity).locationEnabled) {
                LocationPrompt.setLocationEnabled(activity, true);
                return;
            }
            return;
        }
        Toast.makeText(activity, "Device location is unavailable. See Settings for more information", 1).show();
        LocationPrompt.setLocationEnabled(activity, false);
    }
}
