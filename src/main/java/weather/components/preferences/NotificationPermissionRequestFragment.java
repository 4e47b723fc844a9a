package weather.components.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Dialog body asking again for location permission when a rationale may be shown.
 */
public final class NotificationPermissionRequestFragment extends android.support.v4.a.g {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.notification_settings_permission_request, parent, false);
	}

}
