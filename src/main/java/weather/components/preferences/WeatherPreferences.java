/*
 * Loads and saves the unit system in the Settings.Weather shared preferences, storing it as the
 * enum ordinal. load also pushes the loaded units into UnitSystem's current value, so reading the
 * preferences updates the global unit setting.
 */
package weather.components.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.rainbreak.apps.weather.base.R;

import weather.forecast.UnitSystem;

public final class WeatherPreferences {

	private static final Object LOCK = new Object();

	/**
	 * Starts as whatever UnitSystem holds as current when the object is created.
	 */
	public UnitSystem units = UnitSystem.getCurrent();

	private WeatherPreferences() { }

	public static WeatherPreferences load(Context context) {
		synchronized (LOCK) {
			SharedPreferences preferences = context.getSharedPreferences("Settings.Weather", Context.MODE_PRIVATE);

			int preferencesVersion = preferences.getInt("Settings.Weather.Version", -1);
			// Any version other than 2, including a missing one, wipes the file and stamps version
			// 2, so a stored unit from another version is dropped and the default is read.
			if (preferencesVersion != 2) {
				preferences.edit().clear().apply();
				preferences.edit().putInt("Settings.Weather.Version", 2).apply();
			}

			WeatherPreferences weatherPreferences = new WeatherPreferences();
			try {
				int unitId = preferences.getInt(context.getResources().getString(R.string.key_weather_units), weatherPreferences.units.ordinal());
				// An ordinal outside the enum throws and is caught, leaving the default units and
				// skipping the update of UnitSystem's current value.
				weatherPreferences.units = UnitSystem.values()[unitId];
				UnitSystem.setCurrent(weatherPreferences.units);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			return weatherPreferences;
		}
	}

	public static void save(Context context, UnitSystem units) {
		synchronized (LOCK) {
			SharedPreferences.Editor edit = context.getSharedPreferences("Settings.Weather", Context.MODE_PRIVATE).edit();
			edit.putInt(context.getResources().getString(R.string.key_weather_units), units.ordinal());
			edit.apply();
		}
	}

}
