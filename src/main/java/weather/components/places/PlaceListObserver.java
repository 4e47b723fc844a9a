/*
 * Keeps a WeatherUpdater's tracked places in step with each new place list, matching places by
 * their coordinates. The updater's trackedPlaces map is both read and changed here. The observer
 * relies on track and untrack to keep that map current, because it reads the map again while it
 * untracks.
 */
package weather.components.places;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.lifecycle.Observer;
import elrivik.geo.GeoPoint;

public final class PlaceListObserver implements Observer {

    final WeatherUpdater updater;

    public PlaceListObserver(WeatherUpdater weatherUpdater) {
        this.updater = weatherUpdater;
    }

    /**
     * Reconciles the tracked places with the new list by coordinates. Points found in the list are
     * removed from fresh, so whatever remains is untracked. Untracking runs before new places are
     * tracked, and one update is scheduled for all changes.
     */
    @Override
    public final void onChanged(Object obj) {
        List<Place> places = (List<Place>) obj;
        // A copy of the keys, so removing from it leaves the tracked map untouched.
        Set<GeoPoint> fresh = new HashSet(this.updater.trackedPlaces.keySet());
        List<Place> toAdd = new ArrayList<>();
        for (Place place : places) {
            // A coordinate that appears twice in the list reaches toAdd on its second appearance,
            // because the first appearance already removed it from fresh.
            if (!fresh.contains(place.coordinates)) {
                toAdd.add(place);
            } else {
                // An existing entry only receives the new Place value; it is not tracked again.
                this.updater.trackedPlaces.get(place.coordinates).subscription.updatePlace(place);
                fresh.remove(place.coordinates);
            }
        }
        for (GeoPoint point : fresh) {
            WeatherUpdater.TrackedPlace instance = this.updater.trackedPlaces.get(point);
            // A point with no entry in the map is skipped.
            if (instance != null) {
                this.updater.untrack(instance);
            }
        }
        for (Place place : toAdd) {
            // TrackedPlace is an inner class, so it is created on this updater instance.
            WeatherUpdater.TrackedPlace trackedPlace = this.updater.new TrackedPlace(place.coordinates);
            this.updater.track(trackedPlace);
            // The place is handed to the subscription only after track has run.
            trackedPlace.subscription.updatePlace(place);
        }
        // Called on every change notification, even when the list added or removed nothing.
        this.updater.scheduleUpdate();
    }
}
