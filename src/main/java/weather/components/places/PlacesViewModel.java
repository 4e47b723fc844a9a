/*
 * Combines the latest current place and saved-place list, each fed in through a source LiveData,
 * with an optional pinned place. It publishes the chosen current place and a list capped at
 * maxPlaces. Both sources must have emitted at least once before anything is published, and each
 * new value or pin change republishes everything.
 */
package weather.components.places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;
import app.lifecycle.Observer;
import app.util.ValueWrapper;

/**
 * Merges the current place, the pinned place and the saved places into the published place list.
 */
public final class PlacesViewModel extends LifetimeModel {

    /**
     * Inputs fed by the caller; the two Out fields carry the merged results.
     */
    public final LiveData<Place> currentPlaceSource = new LiveData<>();

    public final LiveData<List<Place>> placeListSource = new LiveData<>();

    public final LiveData<Place> currentPlaceOut = new LiveData<>();

    public final LiveData<List<Place>> placeListOut = new LiveData<>();

    /**
     * A wrapper rather than a raw value, so a received null is told apart from nothing yet
     * received.
     */
    private ValueWrapper<Place> currentPlaceCache = null;
    private ValueWrapper<List<Place>> placeListCache = null;
    private Place pinnedPlace = null;
    /**
     * Upper bound on the published list length, counting the current and pinned places.
     */
    private int maxPlaces = 5;

    public final void setPinnedPlace(Place place) {
        // The current output is cleared first, so observers see no stale current place if
        // publishResults has nothing to publish yet.
        currentPlaceOut.clearValue();
        pinnedPlace = place;
        publishResults();
    }

    @Override
    protected final void onAttach() {
        // Both observers only refresh their cache and republish.
        currentPlaceSource.observeForever(lifetime.getOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                Place place = (Place) obj;
                currentPlaceCache = new ValueWrapper<>(place);
                publishResults();
            }
        });
        placeListSource.observeForever(lifetime.getOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                List<Place> places = (List<Place>) obj;
                placeListCache = new ValueWrapper<>(places);
                publishResults();
            }
        });
    }

    public final void publishResults() {
        // Does nothing until both caches are filled.
        if (currentPlaceCache != null && placeListCache != null) {
            Place autoSelected = currentPlaceCache.value;
            Place pinnedPlace = this.pinnedPlace;
            List<Place> placeList = placeListCache.value;
            int maxPlaces = this.maxPlaces;
            List<Place> mergedPlaceList = new ArrayList<>();
            List<Place> sortedPlaces = new ArrayList<>(placeList == null ? new ArrayList<Place>() : placeList);
            // Reversed so the most recently added saved places come first.
            Collections.reverse(sortedPlaces);
            if (autoSelected != null) {
                // Remove if matches
                Iterator<Place> existingIter = sortedPlaces.iterator();
                while (existingIter.hasNext()) {
                    Place place = existingIter.next();
                    // Only the first saved place matching the current place is dropped, so it is
                    // not listed twice.
                    if (place.matches(autoSelected)) {
                        existingIter.remove();
                        break;
                    }
                }
            }
            if (autoSelected != null) {
                mergedPlaceList.add(autoSelected);
            }
            // The pinned place goes second unless it matches the current place; a null current
            // place never matches, so the pin is then added.
            if (pinnedPlace != null && !pinnedPlace.matches(autoSelected)) {
                // Remove if matches
                Iterator<Place> existingIter = sortedPlaces.iterator();
                while (existingIter.hasNext()) {
                    Place place = existingIter.next();
                    if (place.matches(pinnedPlace)) {
                        existingIter.remove();
                        break;
                    }
                }
                mergedPlaceList.add(pinnedPlace);
            }
            if (!sortedPlaces.isEmpty()) {
                // With a current place, a pinned place and ten saved places, three slots remain
                // and the first three reversed saved places fill them.
                int slotsLeft = maxPlaces-mergedPlaceList.size();
                List<Place> resultRange = sortedPlaces.subList(0, Math.min(slotsLeft, sortedPlaces.size()));
                mergedPlaceList.addAll(resultRange);
            }
            // A pinned place takes precedence over the location-derived current place.
            Place currentPlace = (pinnedPlace != null) ? pinnedPlace : autoSelected;
            if (currentPlace != null && !mergedPlaceList.isEmpty()) {
                currentPlaceOut.setValue(currentPlace);
                placeListOut.setValue(mergedPlaceList);
            } else if (!mergedPlaceList.isEmpty()) {
                // No current place: use the first one of the list
                currentPlaceOut.setValue(mergedPlaceList.get(0));
                placeListOut.setValue(mergedPlaceList);
            } else if (currentPlace != null) {
                currentPlaceOut.setValue(currentPlace);
                List<Place> temp = new ArrayList<>();
                temp.add(currentPlace);
                placeListOut.setValue(temp);
            } else {
                // Empty
                currentPlaceOut.setValue(null);
                placeListOut.setValue(new ArrayList<>());
            }
        }
    }

}
