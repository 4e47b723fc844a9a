/*
 * Drives the onboarding prompts the way a screen would and checks what each button leaves behind.
 * Both helpers idle the main looper after acting, because showing and dismissing a dialog fragment
 * only takes effect once its posted transaction runs. The location test checks the permission
 * request and that the prompt is not offered again the same day. The advisories test checks when
 * that prompt comes due and what its buttons write. The store test checks OnboardingStore's daily
 * counter and the order its states must follow.
 */
package weather.components.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.rainbreak.apps.weather.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weather.components.preferences.NotificationPreferences;
import weather.variants.billing.SubscriptionStore;

@RunWith(RobolectricTestRunner.class)
public class OnboardingPromptTest
{
    /**
     * Asks the manager for whatever prompt is due, then returns the dialog fragment it added, or
     * null when nothing was due.
     */
    private static DialogFragment showNext(AppCompatActivity activity)
    {
        OnboardingManager.showNextPrompt(activity);
        // The fragment is only attached after the looper runs the pending commit; without this the
        // lookup always finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    private static void click(DialogFragment dialog, int id)
    {
        // Clicks through the dialog's own view tree, so the handlers run as they would for a tap,
        // and idling lets the dismissal complete.
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void locationPromptTurnsLocationOnAndAsksForPermissionOncePerDay()
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // On a fresh install with no permission, the location prompt is the first one due.
        DialogFragment dialog = showNext(activity);
        assertTrue(dialog instanceof LocationDialogFragment);

        click(dialog, R.id.onboarding_ok);
        assertTrue(NotificationPreferences.load(activity).locationEnabled);
        // 1001 is the request code the prompt uses, and it is the value the permission result is
        // matched against.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // OK dismisses the dialog as well as asking for the permission.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        // Right after being shown, the location prompt is not offered again, and nothing else is
        // due yet.
        assertNull(showNext(activity));
    }

    @Test public void advisoriesPromptIsDueAfterAnAdvisoryDayAndItsButtonsSetWarnings()
    {
        // Permission, a live subscription (its expiry is one day ahead) and location turned on
        // together remove every reason to ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SubscriptionStore.save(RuntimeEnvironment.getApplication(), "sku", "token", System.currentTimeMillis() + 86400000L, true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationPreferences preferences = NotificationPreferences.load(activity);
        preferences.locationEnabled = true;
        NotificationPreferences.save(activity, preferences);
        // With that setup nothing is due until an advisory has been seen.
        assertNull(showNext(activity));

        // Marks the advisories prompt as due, so the next showNextPrompt picks it.
        new AdvisoriesPrompt().showIfDue(activity);
        DialogFragment dialog = showNext(activity);
        assertTrue(dialog instanceof AdvisoriesDialogFragment);
        click(dialog, R.id.onboarding_ok);
        assertTrue(NotificationPreferences.load(activity).warningsEnabled);

        // A new dialog is shown directly to test the cancel button on its own, because the manager
        // would not offer the prompt a second time.
        dialog = new AdvisoriesDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog, R.id.onboarding_cancel);
        assertFalse(NotificationPreferences.load(activity).warningsEnabled);
    }

    @Test public void storeCountsOncePerDayAndStateOnlyMovesForward()
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The first increment of a day yields 1, and a second call on the same day leaves it at 1.
        assertEquals(1, OnboardingStore.incrementCount(activity, "Status.Notifications.Incoming"));
        assertEquals(1, OnboardingStore.incrementCount(activity, "Status.Notifications.Incoming"));
        // Backdating the stored timestamp by 23 hours and one second makes the next call count as
        // a new day, so the count becomes 2.
        activity.getSharedPreferences("Onboarding.Settings", 0).edit().putLong("Status.Notifications.Incoming.Timestamp", System.currentTimeMillis() - 82801000L).apply();
        assertEquals(2, OnboardingStore.incrementCount(activity, "Status.Notifications.Incoming"));

        // Once a key is marked already asked, a later markRecommended does not move it back, so
        // isRecommended stays false.
        OnboardingStore.markAlreadyAsked(activity, "Status.Location");
        OnboardingStore.markRecommended(activity, "Status.Location");
        assertFalse(OnboardingStore.isRecommended(activity, "Status.Location"));
    }
}
