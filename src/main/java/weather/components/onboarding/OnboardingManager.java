/*
 * Coordinates onboarding prompts and the location permission flow. showPrompts adds to the usage
 * counters for prompts that fit the current weather, and showNextPrompt then shows at most one
 * recommended dialog at a time, no more than once per 23 hours. The static tables send permission
 * results (code 1001) and activity results (code 900) to their callbacks, so the host activity
 * must pass its onRequestPermissionsResult and onActivityResult calls to the dispatch methods.
 */
package weather.components.onboarding;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.google.android.gms.common.GoogleApiAvailability;

import app.location.LocationTracker;
import weather.components.ActivityResultListener;
import weather.components.PermissionResultListener;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.variants.SubscriptionUtils;

public final class OnboardingManager {
    /**
     * The gate list used when the subscription has expired: then only the location prompt may
     * appear.
     */
    private static final OnboardingGate[] locationPrompts = new OnboardingGate[]{new LocationPrompt()};
    private static final SparseArray<ActivityResultListener> resolutionCallbacks = new SparseArray<>();
    /**
     * Array order sets priority: the first gate whose shouldShow is true is the one shown.
     */
    private static final OnboardingGate[] prompts = new OnboardingGate[]{new LocationPrompt(), new AdvisoriesPrompt(), new IncomingPrompt(), new WidgetPrompt()};
    private static final SparseArray<PermissionResultListener> permissionCallbacks = new SparseArray<>();

    /**
     * Returns true when Play services are not usable and an error dialog was shown. That dialog
     * reuses code 900, so its result reaches LocationResolutionCallback.
     */
    public static boolean handlePlayServicesError(Activity activity) {
        boolean handled;
        GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
        int status = playServices.isGooglePlayServicesAvailable(activity);
        if (status != 0) {
            playServices.showErrorDialogFragment(activity, status, 900);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    static {
        // These codes must match the ones passed to requestPermissions (1001) and
        // showErrorDialogFragment (900).
        for (PermissionResultListener callback : new PermissionResultListener[]{new LocationPermissionCallback()}) {
            permissionCallbacks.put(1001, callback);
        }
        for (ActivityResultListener callback : new ActivityResultListener[]{new LocationResolutionCallback()}) {
            resolutionCallbacks.put(900, callback);
        }
    }

    /**
     * Turns the stored flag off when permission has been revoked outside the app. It never turns
     * the flag on.
     */
    public static void checkLocationState(Activity activity) {
        if (!LocationTracker.hasLocationPermission(activity)) {
            LocationPrompt.setLocationEnabled(activity, false);
        }
    }

    public static void showPrompts(AppCompatActivity activity, WeatherState weatherState) {
        // This expects the Pop entry to hold an Integer. A value above 50 counts toward the
        // rain-alert prompt.
        if (((Integer) weatherState.conditions.conditions.get(WeatherValues.WeatherField.Pop)).intValue() > 50) {
            new IncomingPrompt().showIfDue(activity);
        }
        if (!weatherState.cache.warnings.isEmpty()) {
            new AdvisoriesPrompt().showIfDue(activity);
        }
        new WidgetPrompt().showIfDue(activity);
        // The counters are updated first, so that showNextPrompt judges due-ness on the counts
        // from this call.
        showNextPrompt(activity);
    }

    public static void showNextPrompt(AppCompatActivity activity) {
        boolean hasDayPassed = OnboardingStore.hasDayPassed(activity);
        // The day check is read once before the loop. When it is false, the short-circuit in the
        // loop skips shouldShow, together with the state changes that shouldShow makes.
        OnboardingGate[] onboardingGateArr = SubscriptionUtils.isSubscriptionExpired(activity) ? locationPrompts : prompts;
        for (OnboardingGate onboardingGate : onboardingGateArr) {
            if (hasDayPassed && onboardingGate.shouldShow(activity)) {
                // The timestamp is saved before the dialog is shown. This starts a new 23-hour
                // wait even if the dialog is dismissed at once.
                OnboardingStore.saveLastTimestamp(activity);
                onboardingGate.showDialog(activity);
                return;
            }
        }
    }

    public static boolean dispatchResolution(AppCompatActivity activity, int requestCode, int resultCode) {
        ActivityResultListener activityResultListener = resolutionCallbacks.get(requestCode);
        if (activityResultListener == null) {
            return false;
        }
        activityResultListener.onActivityResult(activity, resultCode);
        return true;
    }

    /**
     * Returns false for codes that are not registered, so that the caller can handle them. The
     * listener is called once for each permission entry, and since only one is requested, that
     * means one call. An empty result array causes no call but still returns true.
     */
    public static boolean dispatchPermissionResult(AppCompatActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultListener permissionResultListener = permissionCallbacks.get(requestCode);
        if (permissionResultListener == null) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionResultListener.onPermissionGranted(activity);
            } else {
                permissionResultListener.onPermissionDenied(activity);
            }
        }
        return true;
    }

    public static void requestLocationPermission(Activity activity) {
        // The request code 1001 ties the answer to LocationPermissionCallback through
        // dispatchPermissionResult.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1001);
    }
}
