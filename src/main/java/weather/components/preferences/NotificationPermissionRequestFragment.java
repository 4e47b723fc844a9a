/*
 * Dialog whose view is the inflated notification_settings_permission_request layout; the settings
 * activity shows it when location permission was denied but the system still allows asking again.
 */
package weather.components.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

public final class NotificationPermissionRequestFragment extends android.support.v4.app.DialogFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notification_settings_permission_request, parent, false);
	}

}
