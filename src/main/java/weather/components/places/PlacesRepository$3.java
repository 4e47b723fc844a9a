package weather.components.places;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import elrivik.backwork.BackWork;

public final class PlacesRepository$3 extends BackWork {

    final PlacesRepository repository;
    final String query;

    public PlacesRepository$3(PlacesRepository repository, String query, PlacesRepository.PlacesCallback callback) {
        this.repository = repository;
        this.query = query;
        this.callback = callback;
    }

    private final PlacesRepository.PlacesCallback callback;

    @Override
    public final void onResult(Object obj) {
        this.callback.onResult((List<Place>) obj);
    }

    /**
     * Local matches come first, then geocoder results whose label is not among them. Duplicates
     * within the geocoder results are kept. Both searches run under lock.
     */
    @Override
    protected final Object doWork() {
        synchronized (PlacesRepository.lock) {
            List<Place> matchingPlaces = this.repository.matchingPlaces(this.query);
            List<Place> searchResults = this.repository.searchPlaces(this.query);
            List<Place> results = new ArrayList(matchingPlaces);
            HashSet<String> addedLabels = new HashSet();
            for (Place matchedPlace : matchingPlaces) {
                addedLabels.add(matchedPlace.label);
            }
            for (Place searchResult : searchResults) {
                if (!addedLabels.contains(searchResult.label)) {
                    results.add(searchResult);
                }
            }
            return results;
        }
    }

    /**
     * Cancellation reports an empty list, so the callback is always answered.
     */
    @Override
    public final void onCancel() {
        this.callback.onResult(new ArrayList());
    }
}
