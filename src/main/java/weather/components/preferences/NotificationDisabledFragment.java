package weather.components.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Dialog body for notifications staying off without a permission or Play services problem.
 */
public final class NotificationDisabledFragment extends android.support.v4.a.g {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.notification_settings_disabled, parent, false);
	}

}
