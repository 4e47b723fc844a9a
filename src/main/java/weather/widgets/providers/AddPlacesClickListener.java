/*
 * Preference click handler that opens the add-places dialog with the owning widget preference
 * fragment's fragment manager, and returns true to report the click as handled.
 */
package weather.widgets.providers;

import android.support.v7.preference.Preference;

import weather.components.places2.AddPlacesFragment;

final class AddPlacesClickListener implements Preference.OnPreferenceClickListener
{
    final WidgetPreferenceFragment fragment;

    AddPlacesClickListener(WidgetPreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        AddPlacesFragment.show(fragment.getFragmentManager());
        return true;
    }
}
