package weather.components.places;

/**
 * Declares no members; PlacesHelper$1 to $3 are separate top-level classes.
 */
public final class PlacesHelper {
}
