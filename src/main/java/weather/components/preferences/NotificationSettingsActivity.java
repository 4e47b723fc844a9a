/*
 * Hosts the notification settings and, each time it starts, rebuilds its screen from the current
 * location permission, Play services and subscription state. refreshPlayServicesState removes any
 * previous settings fragment and dialog, shows the free or full settings fragment and, when
 * location access is missing, overlays one of four dialogs. The dialogs' buttons call the click
 * methods here, which open system settings, request the permission or resolve Play services;
 * permission and resolution results go through the onboarding manager and recreate the activity
 * when handled, which runs the refresh again.
 */
package weather.components.preferences;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rainbreak.apps.weather.base.R;

import app.location.LocationTracker;
import weather.components.onboarding.OnboardingManager;
import weather.variants.SubscriptionUtils;

public class NotificationSettingsActivity extends android.support.v7.app.AppCompatActivity {

	private void showFragment(Fragment fragment) {
		// The tag is what refreshPlayServicesState looks up to remove the previous fragment.
		getFragmentManager().beginTransaction().replace(R.id.settings_container, fragment, "Fragment.Legacy").commit();
	}

	private void showDialogFragment(android.support.v4.app.DialogFragment fragment) {
		fragment.show(getSupportFragmentManager(), "Dialog.Support");
	}

	private void refreshPlayServicesState() {
		com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
		int playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(this);
		// A Play services problem only counts when the user can resolve it; a status of 0 means
		// services are available.
		boolean playServicesError = playServicesStatus != 0 && apiAvailability.isUserResolvableError(playServicesStatus);
		boolean locationPermissionGranted;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			locationPermissionGranted = false;
		} else {
			locationPermissionGranted = true;
		}
		boolean shouldShowRationalePermission = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
		// Old fragments and any open dialog are removed first so repeated refreshes, one per
		// onStart, do not stack them.
		Fragment legacyFragment = getFragmentManager().findFragmentByTag("Fragment.Legacy");
		if (legacyFragment != null) {
			getFragmentManager().beginTransaction().remove(legacyFragment).commit();
		}
		android.support.v4.app.Fragment supportFragment = getSupportFragmentManager().findFragmentByTag("Fragment.Support");
		if (supportFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(supportFragment).commit();
		}
		android.support.v4.app.Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("Dialog.Support");
		if (dialogFragment != null) {
			((android.support.v4.app.DialogFragment) dialogFragment).dismiss();
		}

		android.support.v4.app.DialogFragment shownDialogFragment;

		// An expired subscription selects the free settings screen, otherwise the full one.
		showFragment(SubscriptionUtils.isSubscriptionExpired(this) ? new FreeNotificationSettingsFragment() : new NotificationSettingsFragment());

		// Dialog choice when location is unavailable: permission denied with rationale allowed
		// asks again, denied without rationale links to app settings, granted with no resolvable
		// Play services error shows the disabled notice, and granted with a resolvable error
		// offers the Play services fix.
		if (!LocationTracker.hasLocationPermission(this)) {
			if (!locationPermissionGranted && shouldShowRationalePermission) {
				shownDialogFragment = new NotificationPermissionRequestFragment();
			} else if (!locationPermissionGranted && !shouldShowRationalePermission) {
				shownDialogFragment = new NotificationPermissionLinkFragment();
			} else if (!playServicesError) {
				showDialogFragment(new NotificationDisabledFragment());
				return;
			} else {
				shownDialogFragment = new NotificationPlayFragment();
			}

			showDialogFragment(shownDialogFragment);
		}
	}

	public final void clickApplicationSettings(View button) {
		// Opens the system app details page for this package, where the user can grant the
		// permission by hand.
		Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(appSettingsIntent);
	}

	public final void clickRequestPermission(View button) {
		OnboardingManager.requestLocationPermission(this);
	}

	public final void clickRequestUpdatePlayServices(View button) {
		// When the onboarding manager returns false, the screen is refreshed immediately.
		if (!OnboardingManager.handlePlayServicesError(this)) {
			refreshPlayServicesState();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the onboarding manager handles recreate the activity, which reruns onStart and
		// so the refresh; other results get the default handling.
		if (OnboardingManager.dispatchResolution(this, requestCode, resultCode)) {
			recreate();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings_frame);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (OnboardingManager.dispatchPermissionResult(this, requestCode, permissions, grantResults)) {
			recreate();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing in onStart picks up permission or Play services changes made while the user
		// was in another app.
		refreshPlayServicesState();
	}

}
