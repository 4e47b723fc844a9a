/*
 * Preference screen inside WidgetConfigActivity that lists a device-location entry and up to three
 * places as mutually exclusive checkboxes, and reports the chosen one back to the activity.
 * populateLocations rebuilds the list from the activity's locations and locationState and
 * preselects a default. A click unchecks the other entries and maps the clicked key to a Place
 * through locationsByKey. Preferences are kept in a file named from a prefix and the widget type,
 * and the host must be a WidgetConfigActivity because the fragment casts to it.
 */
package weather.widgets.providers;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weather.components.places.Place;

abstract public class WidgetPreferenceFragment extends PreferenceFragmentCompat
{
    /**
     * There is one key for each listed place, and their count of three caps the list in the same
     * way maxLocations does in the activity.
     */
    private static final int[] locationKeyIds = new int[]
            {
                    R.string.key_widget_location_1,
                    R.string.key_widget_location_2,
                    R.string.key_widget_location_3,
            };

    /**
     * Only place entries are mapped here; the device-location key is absent, and
     * onLocationSelected handles that case separately.
     */
    private final Map<String, Place> locationsByKey = new HashMap<>();

    private final Preference.OnPreferenceClickListener locationClickListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(final Preference preference)
        {
            final PreferenceCategory locationCategory = (PreferenceCategory) WidgetPreferenceFragment.this.findPreference(WidgetPreferenceFragment.this.getString(R.string.key_widget_locations));
            if (locationCategory != null)
            {
                final int count = locationCategory.getPreferenceCount();
                for (int i = 0; i < count; i++)
                {
                    final Preference item = locationCategory.getPreference(i);
                    if (item instanceof CheckBoxPreference)
                    {
                        // The entries act as a radio group, so only the clicked checkbox stays
                        // checked.
                        final boolean checked = item == preference;
                        ((CheckBoxPreference) item).setChecked(checked);
                    }
                }
            }

            onLocationSelected(preference);
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener openSettingsListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            WidgetConfigActivity.openAppSettings(preference.getContext());
            return true;
        }
    };

    abstract protected int getWidgetType();

    @Override
    final public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String prefsName = getString(R.string.weather_widget_prefs_prefix) + getWidgetType();
        // The preferences on this screen read and write this named file instead of the default
        // one.
        getPreferenceManager().setSharedPreferencesName(prefsName);
    }

    final protected void populateLocations()
    {
        // Fill the location selector with the device location entry and the first N locations.
        final PreferenceCategory locationCategory = (PreferenceCategory) findPreference(getString(R.string.key_widget_locations));
        if (locationCategory != null)
        {
            // The list is emptied first because this runs again whenever the activity's place list
            // changes.
            locationCategory.removeAll();
            locationsByKey.clear();

            CheckBoxPreference defaultCheckBox = null;
            final WidgetConfigActivity activity = (WidgetConfigActivity) getActivity();

            // Without permission, the device entry is a plain preference that opens the app
            // settings instead of a selectable checkbox.
            if (activity.locationState == WidgetConfigActivity.LocationState.Enabled)
            {
                final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(locationCategory.getContext());
                checkBoxPreference.setKey(getString(R.string.key_widget_location_0));
                checkBoxPreference.setTitle("Device location");
                checkBoxPreference.setOnPreferenceClickListener(locationClickListener);
                locationCategory.addPreference(checkBoxPreference);
                defaultCheckBox = checkBoxPreference;
            }
            else
            {
                final Preference pref = new Preference(locationCategory.getContext());
                pref.setTitle("Device location");
                pref.setSummary("To create widgets that follow the device location the Location permission is required. Go to App Info > Permissions > Turn on Location");
                pref.setOnPreferenceClickListener(openSettingsListener);
                locationCategory.addPreference(pref);
            }

            final List<Place> locations = new ArrayList<>(activity.locations);
            for (int i = 0; i < Math.min(locationKeyIds.length, locations.size()); i++)
            {
                final Place location = locations.get(i);
                final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(locationCategory.getContext());
                checkBoxPreference.setTitle(location.getDisplayName());
                checkBoxPreference.setKey(getString(locationKeyIds[i]));
                checkBoxPreference.setOnPreferenceClickListener(locationClickListener);

                locationsByKey.put(checkBoxPreference.getKey(), location);

                locationCategory.addPreference(checkBoxPreference);

                // The first place replaces the device entry as the default, so device location is
                // preselected only when there are no places.
                if (i == 0)
                {
                    defaultCheckBox = checkBoxPreference;
                }
            }

            if (defaultCheckBox != null)
            {
                // Calling the listener directly checks the default entry and informs the activity
                // as a real click would.
                locationClickListener.onPreferenceClick(defaultCheckBox);
            }
            else
            {
                // With no permission and no places, the activity gets null and the create button
                // is disabled.
                onLocationSelected(null);
            }
        }
    }

    @Override
    final public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey)
    {
        addPreferencesFromResource(R.xml.prefs_widget_location);

        // This must follow addPreferencesFromResource because it looks up the locations category
        // created there.
        populateLocations();

        final Preference findLocation = findPreference(getString(R.string.key_widget_location_find));
        if (findLocation != null)
        {
            findLocation.setOnPreferenceClickListener(new AddPlacesClickListener(this));
        }
    }

    private void onLocationSelected(Preference preference)
    {
        final WidgetConfigActivity activity = ((WidgetConfigActivity) getActivity());

        if (preference == null)
        {
            activity.selectLocation(null);
        }
        else
        {
            final String locationKey = preference.getKey();
            final Place locationModel = locationsByKey.get(locationKey);
            if (locationModel != null)
            {
                activity.selectLocation(locationModel);
            }
            else
            {
                // An unmapped key, such as the device entry's, becomes a placeholder Place built
                // from null, two empty strings and false.
                activity.selectLocation(new Place(null, "", "", false));
            }
        }
    }
}
