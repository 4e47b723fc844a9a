package weather.components.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Dialog body pointing to app settings when the permission cannot be requested again.
 */
public final class NotificationPermissionLinkFragment extends android.support.v4.a.g {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.notification_settings_permission_link, parent, false);
	}

}
