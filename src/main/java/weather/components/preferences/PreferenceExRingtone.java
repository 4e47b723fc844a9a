/*
 * Ringtone preference whose summary shows the title of the chosen sound rather than fixed text.
 */
package weather.components.preferences;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class PreferenceExRingtone extends RingtonePreference {

	@SuppressWarnings("unused")
	public PreferenceExRingtone(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public PreferenceExRingtone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		String uriText = getPersistedString("");
		// An empty stored URI, which is also what is read when nothing is persisted, shows None.
		if (uriText.isEmpty()) {
			return "None";
		}

		Uri uri = Uri.parse(uriText);
		Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
		if (ringtone != null) {
			return ringtone.getTitle(getContext());
		}

		// Reached when RingtoneManager returns no ringtone for the stored URI.
		return "Missing ringtone";
	}
	
}
