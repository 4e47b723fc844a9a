// Stand-in for GoogleApiAvailability of Google Play services (play-services-base). The
// Play services this app uses (location, GCM) are stand-ins here that hand on to the platform,
// so they are always available and there is no error to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * ConnectionResult.SUCCESS (0).
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /**
     * Always false, where the library answers true for user-fixable errors such as outdated Play
     * services.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * There is no error dialog to show, so this returns false as the library does for an error it
     * cannot resolve.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
