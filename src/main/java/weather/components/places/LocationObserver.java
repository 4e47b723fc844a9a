/*
 * Passes each observed location straight to PlacesRepository.updateLocation, so the repository
 * recomputes its current place on every change.
 */
package weather.components.places;

import android.location.Location;
import app.lifecycle.Observer;

public final class LocationObserver implements Observer {

    final PlacesRepository repository;

    public LocationObserver(PlacesRepository repository) {
        this.repository = repository;
    }

    /**
     * Forwards every location, including null, which makes the repository publish no current
     * place.
     */
    @Override
    public final void onChanged(Object obj) {
        // The cast requires a Location or null; any other value throws ClassCastException.
        repository.updateLocation((Location) obj);
    }
}
