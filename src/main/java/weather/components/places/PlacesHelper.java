package weather.components.places;

/**
 * Declares no members; LocationObserver, PlaceListObserver and ConnectivityObserver are separate
 * top-level classes.
 */
public final class PlacesHelper {
}
