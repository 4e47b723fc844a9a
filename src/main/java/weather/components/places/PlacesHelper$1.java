package weather.components.places;

import android.location.Location;
import app.lifecycle.Observer;

public final class PlacesHelper$1 implements Observer {

    final PlacesRepository repository;

    public PlacesHelper$1(PlacesRepository repository) {
        this.repository = repository;
    }

    /**
     * Forwards every location, including null, which makes the repository publish no current
     * place.
     */
    @Override
    public final void onChanged(Object obj) {
        Location mLocation = (Location) obj;
        repository.updateLocation(mLocation);
    }
}
