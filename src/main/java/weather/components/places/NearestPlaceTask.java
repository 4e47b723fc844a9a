/*
 * Background work that finds the stored place nearest a point within a fixed radius and reports
 * the outcome as a list through a PlacesRepository.PlacesCallback. doWork asks the repository, and
 * onResult or onCancel wraps whatever came back, so both the found and the cancelled paths end in
 * a call to the callback with a list.
 */
package weather.components.places;

import java.util.ArrayList;
import java.util.List;

import elrivik.geo.GeoPoint;
import elrivik.backwork.BackWork;

final class NearestPlaceTask extends BackWork {

    final PlacesRepository repository;
    final GeoPoint point;
    final double maxMeters;

    NearestPlaceTask(PlacesRepository repository, GeoPoint point, PlacesRepository.PlacesCallback callback) {
        this.repository = repository;
        this.point = point;
        // Stored places within 200 meters are preferred before reverse geocoding.
        this.maxMeters = 200.0;
        this.callback = callback;
    }

    private final PlacesRepository.PlacesCallback callback;

    /**
     * A found place becomes a one-element list. Null or cancellation gives an empty list, which
     * the caller turns into an unnamed placeholder.
     */
    @Override
    public final void onResult(Object obj) {
        List<Place> results = new ArrayList();
        if (obj != null) {
            results.add((Place) obj);
        }
        this.callback.onResult(results);
    }

    @Override
    public final Object doWork() {
        // Runs the repository's findNearest with its own context and the 200 meter radius;
        // onResult casts the returned object to Place, so it must be a Place or null.
        return this.repository.findNearest(this.repository.getContext(), this.point, this.maxMeters);
    }

    @Override
    public final void onCancel() {
        // A fresh empty list, so a cancelled lookup looks to the callback the same as one that
        // found nothing.
        this.callback.onResult(new ArrayList());
    }
}
