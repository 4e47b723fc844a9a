/*
 * A lifetime-scoped holder for place search results, as a single place and as a list.
 */
package weather.components.places;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;
import java.util.List;

public final class PlaceSearchState extends LifetimeModel {

    public final LiveData<Place> placeResults = new LiveData<>();

    public final LiveData<List<Place>> placeListResults = new LiveData<>();

}
