/*
 * Drives the notification settings activity in its two forms and checks its effect on the stored
 * preferences. With location permission and a subscription, it shows the full settings fragment,
 * and every toggle and list writes through to NotificationPreferences. Without them it shows the
 * free fragment and a dialog that links to the app settings or asks for the permission again,
 * depending on the rationale flag. The last test feeds permission answers to the activity's
 * callback directly and checks whether location stays on.
 */
package weather.components.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weather.variants.billing.SubscriptionStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest
{
    /**
     * Permission grants and shared preferences are kept on the application, so changes made
     * through it are seen by every activity the tests build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static DialogFragment shownDialog(NotificationSettingsActivity activity)
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so a dialog posted during setup or resume is attached before the lookup.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog.Support");
    }

    private static void clickButton(DialogFragment dialog)
    {
        ((ViewGroup) dialog.getView()).getChildAt(1).performClick();
    }

    @Test public void screenShowsAndChangesEachNotificationSetting()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SubscriptionStore.save(app, "sku", "token", System.currentTimeMillis() + 86400000L, true);
        // Loading once before the activity starts makes sure stored preferences exist when the
        // fragment reads them.
        NotificationPreferences.load(app);
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("Fragment.Legacy");
        assertTrue(fragment instanceof NotificationSettingsFragment);
        // With permission already granted, no permission dialog appears.
        assertEquals(null, shownDialog(activity));

        for (int key : new int[]{R.string.key_settings_location, R.string.key_notifications_ongoing, R.string.key_notifications_warnings,
                R.string.key_notifications_rain_alerts, R.string.key_notifications_blink, R.string.key_notifications_vibrate})
        {
            TwoStatePreference preference = (TwoStatePreference) fragment.findPreference(activity.getString(key));
            assertTrue(preference.isEnabled());
            // Flipping each toggle shows its starting value: location, ongoing, warnings, rain
            // alerts and vibrate end on, and blink ends off, so blink started on and the rest
            // started off.
            preference.setChecked(!preference.isChecked());
        }
        ((ListPreference) fragment.findPreference(activity.getString(R.string.key_notifications_rain_start))).setValue("30");
        ((ListPreference) fragment.findPreference(activity.getString(R.string.key_notifications_rain_stop))).setValue("5");
        assertEquals("None", fragment.findPreference(activity.getString(R.string.key_notifications_play_sound)).getSummary());

        NotificationPreferences preferences = NotificationPreferences.load(activity);
        assertTrue(preferences.locationEnabled && preferences.ongoingEnabled && preferences.warningsEnabled && preferences.rainAlertsEnabled);
        assertTrue(preferences.vibrateEnabled);
        assertFalse(preferences.blinkEnabled);
        // The list values are minutes, stored as milliseconds: 30 × 60000 = 1 800 000.
        assertEquals(30 * 60000L, preferences.rainStartMillis);
        assertEquals(5 * 60000L, preferences.rainStopMillis);
        // Opening this screen records the incoming-notifications onboarding status as already
        // asked.
        assertEquals("AlreadyAsked", activity.getSharedPreferences("Onboarding.Settings", 0).getString("Status.Notifications.Incoming", ""));

        Preference appSettings = fragment.findPreference(activity.getString(R.string.key_notifications_app_settings));
        // Calling the listener returns true, meaning the click was handled, and starts the system
        // notification settings for this package.
        assertTrue(appSettings.getOnPreferenceClickListener().onPreferenceClick(appSettings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test public void missingPermissionOffersAppSettingsOrAnotherRequest()
    {
        ActivityController<NotificationSettingsActivity> controller = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity activity = controller.get();
        // With no permission and no subscription, the free fragment is shown, together with a
        // dialog.
        assertTrue(activity.getFragmentManager().findFragmentByTag("Fragment.Legacy") instanceof FreeNotificationSettingsFragment);
        DialogFragment dialog = shownDialog(activity);
        // With no rationale to show, the dialog links to the app settings instead of requesting
        // again.
        assertTrue(dialog instanceof NotificationPermissionLinkFragment);
        clickButton(dialog);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), intent.getData());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Restarting and resuming makes the activity check the permission again, now that the
        // rationale flag is set.
        controller.pause().stop().restart().resume();
        dialog = shownDialog(activity);
        assertTrue(dialog instanceof NotificationPermissionRequestFragment);
        clickButton(dialog);
        // Its button requests the permission with the same code, 1001, that the onboarding prompt
        // uses.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test public void permissionAnswerKeepsLocationWhenGrantedAndTurnsItOffWhenDenied()
    {
        ActivityController<NotificationSettingsActivity> controller = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationPreferences preferences = NotificationPreferences.load(app);
        preferences.locationEnabled = true;
        NotificationPreferences.save(app, preferences);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        // The shadow permission state is set to match each answer before the callback, so the
        // activity sees the same result either way.
        shadowOf(app).grantPermissions(permissions);
        controller.get().onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationPreferences.load(app).locationEnabled);

        shadowOf(app).denyPermissions(permissions);
        controller.get().onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A denial turns location off in the stored preferences.
        assertFalse(NotificationPreferences.load(app).locationEnabled);
    }
}
