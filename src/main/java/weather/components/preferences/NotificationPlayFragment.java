package weather.components.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Dialog body for a Play services problem the user may resolve.
 */
public final class NotificationPlayFragment extends android.support.v4.a.g {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.notification_settings_play, parent, false);
	}

}
