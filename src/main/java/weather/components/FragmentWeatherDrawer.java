/*
 * Builds the navigation drawer menu from the recent places and the selected place that
 * PlaceSearchState publishes, and rebuilds the whole menu whenever either changes. Choosing a
 * place item pins it in PlacesViewModel and adds it to PlacesRepository. The current-location
 * entry carries no place, so choosing it pins null. The units switch changes the global
 * UnitSystem, saves it and emits a MonitorManager tick. The host activity must be both a
 * LifetimeOwner and a DrawerHost, because the code casts the context and the activity to those
 * types.
 */
package weather.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.lifecycle.LifetimeFragment;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.lifecycle.Observer;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weather.components.places.MonitorManager;
import weather.components.places.Place;
import weather.components.places.PlaceSearchState;
import weather.components.places.PlacesRepository;
import weather.components.places.PlacesViewModel;
import weather.components.preferences.AboutSettingsActivity;
import weather.components.preferences.NotificationSettingsActivity;
import weather.components.preferences.WeatherPreferences;
import weather.forecast.UnitSystem;

public final class FragmentWeatherDrawer extends LifetimeFragment {
    /**
     * Ids are handed out in order to place items, so one rebuild can show at most ten places.
     */
    private final int[] recentItemIds = new int[]{
            R.id.nav_item_recent_0,
            R.id.nav_item_recent_1,
            R.id.nav_item_recent_2,
            R.id.nav_item_recent_3,
            R.id.nav_item_recent_4,
            R.id.nav_item_recent_5,
            R.id.nav_item_recent_6,
            R.id.nav_item_recent_7,
            R.id.nav_item_recent_8,
            R.id.nav_item_recent_9
    };
    private final List<Place> recentPlaces = new ArrayList<>();
    private final List<Place> placeList = new ArrayList<>();
    /**
     * Maps each place item to its place, with null for the current-location item; containsKey, not
     * get, is what tells place items apart from the fixed ones.
     */
    private final Map<MenuItem, Place> menuItemPlaces = new LinkedHashMap<>();
    private final CompoundButton.OnCheckedChangeListener unitsCheckListener;
    private final NavigationView.OnNavigationItemSelectedListener navItemListener;

    private Switch unitsSwitch = null;
    private PlacesViewModel homeViewModel;
    private PlacesRepository placesRepository;
    private NavigationView navigationView;
    /**
     * Latest value from placeResults; the item that matches it is checked on rebuild.
     */
    private Place selectedPlace = null;

    private MenuItem addPlaceMenuItem(Place place, String title, int iconRes) {
        // The id is chosen by how many place items already exist: the first item gets
        // nav_item_recent_0 and the third gets nav_item_recent_2.
        MenuItem item = this.navigationView.getMenu().add(R.id.nav_group_places, this.recentItemIds[this.menuItemPlaces.size()], 65537, title);
        item.setIcon(iconRes);
        item.setCheckable(true);
        this.menuItemPlaces.put(item, place);
        return item;
    }

    public FragmentWeatherDrawer() {
        this.unitsCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked maps to metric, which matches refreshMenu, since it checks the switch
                // only when the current system is metric.
                UnitSystem.setCurrent(isChecked ? UnitSystem.Metric : UnitSystem.Imperial);
                WeatherPreferences.save(FragmentWeatherDrawer.this.getContext(), UnitSystem.getCurrent());
                LifetimeModel.get((LifetimeOwner) FragmentWeatherDrawer.this.getContext(), MonitorManager.class).emitTick();
            }
        };
        this.navItemListener = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent;
                int itemId = menuItem.getItemId();

                if (itemId == R.id.nav_item_about) {
                    intent = new Intent(FragmentWeatherDrawer.this.getContext(), AboutSettingsActivity.class);
                    FragmentWeatherDrawer.this.getActivity().startActivity(intent);
                    ((DrawerHost) FragmentWeatherDrawer.this.getActivity()).getDrawer().closeDrawers();
                    return true;
                } else if (itemId == R.id.nav_item_settings) {
                    intent = new Intent(FragmentWeatherDrawer.this.getContext(), NotificationSettingsActivity.class);
                    FragmentWeatherDrawer.this.getActivity().startActivity(intent);
                    ((DrawerHost) FragmentWeatherDrawer.this.getActivity()).getDrawer().closeDrawers();
                    return true;
                } else if (itemId == R.id.nav_item_units) {
                    // Toggling the switch fires unitsCheckListener, so tapping the row and tapping
                    // the switch go through one path.
                    FragmentWeatherDrawer.this.unitsSwitch.toggle();
                    return true;
                } else {
                    // Only items made by addPlaceMenuItem are in the map; any other id returns
                    // false, so the selection is not consumed.
                    if (FragmentWeatherDrawer.this.menuItemPlaces.containsKey(menuItem)) {
                        Place place = FragmentWeatherDrawer.this.menuItemPlaces.get(menuItem);
                        // A null place comes from the current-location item: the pin becomes null
                        // and nothing is added to the repository.
                        FragmentWeatherDrawer.this.homeViewModel.setPinnedPlace(place);
                        if (place != null) {
                            FragmentWeatherDrawer.this.placesRepository.addPlace(place);
                        }
                        ((DrawerHost) FragmentWeatherDrawer.this.getActivity()).getDrawer().closeDrawers();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_weather_drawer, viewGroup, false);
        // The layout's root must be the NavigationView itself, or this cast fails.
        this.navigationView = (NavigationView) view;
        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Models are looked up with the host activity as owner, not with this fragment.
        LifetimeOwner lifetimeOwner = (LifetimeOwner) getContext();
        this.homeViewModel = LifetimeModel.get(lifetimeOwner, PlacesViewModel.class);
        this.placesRepository = LifetimeModel.get(lifetimeOwner, PlacesRepository.class);
        PlaceSearchState placeSearchState = LifetimeModel.get(lifetimeOwner, PlaceSearchState.class);
        placeSearchState.placeListResults.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                List list = (List) obj;
                // The recent list is replaced as a whole, not merged, before the menu is rebuilt.
                FragmentWeatherDrawer.this.recentPlaces.clear();
                FragmentWeatherDrawer.this.recentPlaces.addAll(list);
                FragmentWeatherDrawer.this.refreshMenu();
            }
        });
        placeSearchState.placeResults.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                Place place = (Place) obj;
                FragmentWeatherDrawer.this.selectedPlace = place;
                FragmentWeatherDrawer.this.refreshMenu();
            }
        });
    }

    public final void refreshMenu() {
        // The item listener stays off for the whole rebuild, while menuItemPlaces is emptied and
        // refilled, and is attached again only as the last step.
        this.navigationView.setNavigationItemSelectedListener(null);
        this.menuItemPlaces.clear();
        this.navigationView.getMenu().clear();
        this.navigationView.inflateMenu(R.menu.menu_weather_nav);
        this.unitsSwitch = (Switch) this.navigationView.getMenu().findItem(R.id.nav_item_units).getActionView().findViewById(R.id.view_item_switch);
        // The switch is synced before its listener is set, so a rebuild never saves preferences or
        // emits a tick.
        this.unitsSwitch.setChecked(UnitSystem.getCurrent() == UnitSystem.Metric);
        this.unitsSwitch.setOnCheckedChangeListener(this.unitsCheckListener);
        List<Place> recentCopy = new ArrayList<>(this.recentPlaces);
        Place currentPlace = this.homeViewModel.currentPlaceSource.getValue();
        MenuItem selectedMenuItem = null;

        for (Place place : recentCopy) {
            // Example: recent [A, B], with the current place matching B and the selected place
            // matching A, gives an item "A" and a nearby item with no place, and A's item is
            // checked.
            boolean isCurrent = currentPlace != null && place.matches(currentPlace);
            boolean isSelected = this.selectedPlace != null && place.matches(this.selectedPlace);
            MenuItem placeItem;

            if (isCurrent) {
                String title = place.hasName() ? getString(R.string.title_nearby_named, place.getDisplayName()) : getString(R.string.title_nearby);
                placeItem = addPlaceMenuItem(null, title, R.drawable.ic_action_locate_here);
            } else {
                placeItem = addPlaceMenuItem(place, place.getDisplayName(), R.drawable.ic_action_place);
            }

            if (isSelected) {
                selectedMenuItem = placeItem;
            }
        }
        // With no recent places the places group is removed, leaving only the fixed items from the
        // inflated menu.
        if (this.menuItemPlaces.isEmpty()) {
            this.navigationView.getMenu().removeGroup(R.id.nav_group_places);
        }
        // Nothing is checked when the selected place is null or matches no item.
        if (selectedMenuItem != null) {
            this.navigationView.setCheckedItem(selectedMenuItem.getItemId());
        }
        this.navigationView.setNavigationItemSelectedListener(this.navItemListener);
    }

}
