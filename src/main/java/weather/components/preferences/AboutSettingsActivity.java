/*
 * Hosts the about screen, whose content is defined entirely by the about_activity layout inflated
 * when the activity is created.
 */
package weather.components.preferences;

import android.os.Bundle;

import com.rainbreak.apps.weather.base.R;

public class AboutSettingsActivity extends android.support.v7.app.AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
	}

}
