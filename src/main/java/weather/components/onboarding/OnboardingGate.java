package weather.components.onboarding;

import android.support.v7.app.e;

/**
 * showDialog is called only after shouldShow returns true.
 */
interface OnboardingGate {
    void showDialog(e activity);

    boolean shouldShow(e activity);
}
