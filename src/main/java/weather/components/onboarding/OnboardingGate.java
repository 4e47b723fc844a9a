package weather.components.onboarding;

import android.support.v7.app.AppCompatActivity;

/**
 * A prompt that can decide whether it is due and then show itself.
 */
interface OnboardingGate {
    void showDialog(AppCompatActivity activity);

    boolean shouldShow(AppCompatActivity activity);
}
