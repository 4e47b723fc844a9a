/*
 * Dialog whose view is the inflated notification_settings_play layout; the settings activity shows
 * it when Play services report an error the user can resolve.
 */
package weather.components.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

public final class NotificationPlayFragment extends android.support.v4.app.DialogFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notification_settings_play, parent, false);
	}

}
