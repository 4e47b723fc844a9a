/*
 * Opens the about screen with a subscription in force and a mail app registered, then checks the
 * version and subscription summaries and the intent each about item starts. The lookup by
 * R.id.about_fragment needs the fragment to be attached, which setup guarantees.
 */
package weather.components.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.preference.Preference;

import com.rainbreak.apps.weather.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weather.variants.billing.SubscriptionStore;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest
{
    @Test public void itemsStartTheirIntentsAndSummariesShowBuildAndSubscription()
    {
        // Expiry one day from now, so the subscription is in force and its summary shows a
        // renewal.
        SubscriptionStore.save(RuntimeEnvironment.getApplication(), "sku", "token", System.currentTimeMillis() + 86400000L, true);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // Registers a handler for mailto intents so the contact item has an activity to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        AboutSettingsActivity activity = Robolectric.buildActivity(AboutSettingsActivity.class).setup().get();
        AboutSettingsFragment fragment = (AboutSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.about_fragment);

        // The version summary puts the app name and the build string on separate lines.
        assertEquals(activity.getString(R.string.app_name) + "\nBuild 5.01.02-ES", fragment.findPreference(activity.getString(R.string.key_prefs_general_version)).getSummary().toString());
        assertTrue(fragment.findPreference(activity.getString(R.string.key_prefs_general_subscription)).getSummary().toString().startsWith("Premium: Renews "));

        // The updates and rate items both lead to the app's store details page; contact leads to
        // mailto and privacy to the privacy page.
        String[] expected = {"details?id=" + activity.getPackageName(), "details?id=" + activity.getPackageName(), "mailto:", "http://www.weather-dev.example/apps/rainbreak/privacy.htm"};
        int[] keys = {R.string.key_prefs_about_updates, R.string.key_prefs_about_rate, R.string.key_prefs_about_contact, R.string.key_prefs_about_privacy};
        for (int i = 0; i < keys.length; i++)
        {
            Preference preference = fragment.findPreference(activity.getString(keys[i]));
            // Each click is expected to start exactly one activity, which getNextStartedActivity
            // takes from the queue so the next pass sees only its own intent.
            preference.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The data string is the failure message, so a mismatch shows the address that was
            // actually started.
            assertTrue(intent.getDataString(), intent.getDataString().endsWith(expected[i]));
        }
    }
}
