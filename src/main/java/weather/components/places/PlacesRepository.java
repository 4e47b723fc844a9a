/*
 * Stores the saved place list in shared preferences as a JSON array of pipe-separated strings and
 * publishes it through placesLive. init loads it, seeding bundled cities on first run, addPlace
 * edits it in memory, and onPause writes it back. updateLocation records the last location and
 * starts background work whose callback publishes the resolved current place through
 * currentPlaceLive. SearchTask combines matches from the saved list with geocoder results for a
 * query. Every thread touching places, currentPlace or lastLocation goes through the static lock,
 * which every instance shares.
 */
package weather.components.places;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;
import app.util.Pair;
import org.json.JSONArray;
import elrivik.geo.Geo;
import elrivik.geo.GeoPoint;
import elrivik.util.Strings;
import elrivik.backwork.BackWork;
import elrivik.backwork.BackWorkRegistry;

/**
 * Keeps the saved places in the preferences and resolves the place for the current location.
 * Access to the place data is guarded by {@link #lock}.
 */
public final class PlacesRepository extends LifetimeModel {

    /**
     * Static, so all repository instances and the search work serialise on the same monitor.
     */
    public static final Object lock = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-resolves the current place only when a location is known and the current place is missing
     * or has no subtitle or label.
     */
    private final Runnable refreshTask = new Runnable() {

        @Override
        public final void run() {
            synchronized (lock) {
                boolean reverseGeocodeCurrentLocation = (lastLocation != null)
                        && ((currentPlace == null) || !currentPlace.hasName());
                if (reverseGeocodeCurrentLocation) {
                    updateLocation(lastLocation);
                }
            }
        }

    };

    /**
     * Saved places in insertion order; addPlace moves a re-added label to the end.
     */
    public List<Place> places = new ArrayList<>();

    private Place currentPlace = null;

    /**
     * Last location passed to {@link #updateLocation(Location)}.
     */
    Location lastLocation = null;

    /**
     * Receives either the resolved place, an unnamed placeholder at the reported coordinates, or
     * null when the location is cleared.
     */
    public final LiveData<Place> currentPlaceLive = new LiveData<>();

    public final LiveData<List<Place>> placesLive = new LiveData<>();

    private SharedPreferences prefs;

    public interface PlacesCallback {
        void onResult(List<Place> places);
    }

    /**
     * Background search whose doWork result reaches the callback through onResult, or an empty
     * list through onCancel.
     */
    public static final class SearchTask extends BackWork {

        final PlacesRepository repository;
        final String query;

        public SearchTask(PlacesRepository repository, String query, PlacesRepository.PlacesCallback callback) {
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
         * Saved-list matches come first; geocoder results are appended only when their label is
         * not already in the list. The lock is held for the whole call, geocoder lookup included.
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

        @Override
        public final void onCancel() {
            // Cancellation still answers the callback, with an empty list, so a caller waiting for
            // results always hears back.
            this.callback.onResult(new ArrayList());
        }
    }

    /**
     * Reads lastLocation without locking; the caller in SearchTask holds lock. Any
     * exception returns whatever was collected so far, unsorted.
     */
    List<Place> searchPlaces(String substring) {
        // Queries the geocoder for at most five matches, box by box, and stops at the first box
        // that returns any.
        List<Place> places = new ArrayList<>();
        final Geocoder coder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> results = null;
            List<double[]> scope = new ArrayList<>();
            // With a last location at 45.5, -73.6 the first box is 44.5, -74.6 to 46.5, -72.6,
            // clamped to the valid latitude and longitude range.
            if (lastLocation != null) {
                double lat = lastLocation.getLatitude();
                double lng = lastLocation.getLongitude();
                // show local stuff first
                scope.add(new double[] {Math.max(lat - 1, -90), Math.max(lng - 1, -180),
                        Math.min(lat + 1, 90), Math.min(lng + 1, 180)});
            }
            // A fixed bounding box, tried after the local box or alone when no location is known.
            scope.add(new double[] {41, -142, 85, -50});
            for (double[] bound : scope) {
                results = coder.getFromLocationName(substring, 5, bound[0], bound[1], bound[2], bound[3]);
                if ((results != null) && (results.size() > 0)) {
                    break;
                }
            }
            if (results != null) {
                for (Address a : results) {
                    // Search results keep a leading house number, unlike reverse-geocoded places.
                    places.add(toPlace(a, true));
                }
            }
            sortByDistance(places, lastLocation);
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        return places;
    }

    /**
     * Searches in local set of places.
     */
    List<Place> matchingPlaces(String substring) {
        // we split into multiple matchers and use "and" to determine
        List<Place> places = new ArrayList<>();
        // Each whitespace-separated word of the query must occur, literally and ignoring case,
        // somewhere in the display name plus label. A blank query has no words, so tried and
        // matched both stay 0 and every place matches.
        for (Place place : this.places) {
            String composite = place.getDisplayName() + " " + place.label;
            int matched = 0;
            int tried = 0;
            // A leading space yields an empty first token, which the length check below skips.
            String[] parts = substring.split("\\s+"); 
            for (String part: parts) {
                part = part.trim();
                if (part.length() > 0) {
                    // Pattern.quote makes characters such as "." or "(" in the query match
                    // literally.
                    String regex = String.format(".*%s.*", Pattern.quote(part));
                    Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(composite);
                    if (matcher.matches()) {
                        matched += 1;
                    }
                    tried += 1;
                }
            }
            if (matched == tried) {
                places.add(place.copy());
            }
        }
        sortByDistance(places, lastLocation);
        return places;
    }

    /**
     * Scans saved places for the one strictly closer than maxMeters; on equal distances the
     * earlier place wins. A found place is returned as a copy; otherwise the coordinates are
     * reverse geocoded, which can still return null.
     */
    public final Place findNearest(Context context, GeoPoint coordinates, double maxMeters) {
        synchronized (lock) {
            double closestDistance = Double.POSITIVE_INFINITY;
            Place closest = null;
            for (Place state : places) {
                double dist = Geo.distanceMeters(coordinates.latitude, coordinates.longitude,
                        state.coordinates.latitude, state.coordinates.longitude);
                if ((dist < maxMeters) && (dist < closestDistance)) {
                    closestDistance = dist;
                    closest = state;
                }
            }
            if (closest != null) {
                // return a copy
                closest = closest.copy();
            }
            if (closest == null) {
                // Fall back to reverse geocoding the coordinates
                closest = reverseGeocode(context, coordinates);
            }
            return closest;
        }
    }

    /**
     * Asks the geocoder for one address; no result or any exception gives null.
     */
    private static Place reverseGeocode(Context context, GeoPoint coordinates) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> results = coder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
            if (results != null && !results.isEmpty()) {
                return toPlace(results.get(0), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a place from the address lines: each line is cut at commas into label lines, the
     * label is those lines joined by newlines, and the subtitle is the first non-empty one. With
     * no address lines both stay empty, so the place has no name. Altitude is always 0.
     */
    private static Place toPlace(Address address, boolean streetFirst) {
        String display = "";
        StringBuilder labelBuilder = new StringBuilder();
        List<String> lines = new ArrayList<>();
        int maxLine = address.getMaxAddressLineIndex();
        for (int i = 0; i <= maxLine; i++) {
            String line = address.getAddressLine(i);
            if (!streetFirst) {
                // Strips a leading house number such as "12-14 " when streetFirst is false.
                line = line.replaceFirst("^\\d[\\d-]*\\s+", "");
            }
            String[] parts = line.split(",", 3);
            // For "Halifax, NS, Canada" the parts are "Halifax", " NS" and " Canada"; "NS" is at
            // most three characters, so the lines become "Halifax, NS" and "Canada".
            if (parts.length > 2 && parts[1].trim().length() <= 3) {
                // joins a short second part, such as "NS", with the first one
                lines.add(Strings.join(", ", parts[0].trim(), parts[1].trim()));
                for (int j = 2; j < parts.length; j++) {
                    lines.add(parts[j].trim());
                }
            } else {
                // Otherwise only the first comma splits, so "Main St, Springfield, Ohio" gives
                // "Main St" and "Springfield, Ohio".
                parts = line.split(",", 2);
                for (String part: parts) {
                    lines.add(part.trim());
                }
            }
        }
        // Join the non-empty lines; the first one becomes the display name
        for (String line: lines) {
            if (line != null && !line.isEmpty()) {
                if (labelBuilder.length() > 0) {
                    labelBuilder.append("\n");
                }
                labelBuilder.append(line);
                if (display.isEmpty()) {
                    display = line;
                }
            }
        }
        return new Place(new GeoPoint(address.getLatitude(), address.getLongitude(), 0), labelBuilder.toString(), display, false);
    }

    /**
     * Sorts in place by ascending distance from the location; with no location the order is left
     * unchanged.
     */
    private static void sortByDistance(List<Place> places, final Location location) {
        if (location == null) {
            return;
        }
        Collections.sort(places, new Comparator<Place>() {

            @Override
            final public int compare(Place p1, Place p2) {
                float a = Geo.distanceMeters(p1.coordinates.latitude, p1.coordinates.longitude, location.getLatitude(), location.getLongitude());
                float b = Geo.distanceMeters(p2.coordinates.latitude, p2.coordinates.longitude, location.getLatitude(), location.getLongitude());
                return Float.compare(a, b);
            }

        });
    }

    /**
     * Replaces the in-memory list with the stored one; unparsable entries are skipped and the rest
     * are marked saved.
     */
    private void loadPlaces() {
        places.clear();
        try {
            String str = prefs.getString("preference.places", "");
            if (!str.isEmpty()) {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); ++i) {
                    Place place = Place.parse(array.getString(i));
                    if (place != null) {
                        place.saved = true;
                        places.add(place);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even after an error, so observers get whatever was loaded before it.
            notifyPlacesChanged();
        }
    }

    /**
     * Writes every place, saved or not, as a JSON array of serialize strings under the same key
     * that loadPlaces reads.
     */
    private void savePlaces() {
        try {
            JSONArray array = new JSONArray();
            for (Place place : places) {
                array.put(Place.serialize(place));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("preference.places", array.toString());
            editor.apply(); // the operation is finished in the background after this
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before searches or saves, since it opens prefs; onStop sets prefs to null and
     * onStart calls this again.
     */
    public final void init(Context context) {
        synchronized (lock) {
            prefs = context.getSharedPreferences("places.pref", Context.MODE_PRIVATE);
            int version = prefs.getInt("version", 0);
            // The version is raised to 2 before seeding, so the seeding block runs at most once
            // per preferences file.
            if (version < 2) {
                prefs.edit().putInt("version", 2).apply();
                // Seeds only when nothing is in memory and no list has ever been stored, leaving
                // an existing user list alone.
                if (places.isEmpty()) {
                    if (!prefs.contains("preference.places")) {
                        // Seed the list with the bundled places
                        CanadianPlaces source = new CanadianPlaces();
                        final TimeZone systemTz = TimeZone.getDefault();
                        List cities = new ArrayList<>(source.cities);
                        Collections.sort(cities, new ZoneDistanceComparator(source, systemTz));
                        // The comparator's order is reversed, so the cities it ranks last come
                        // first.
                        Collections.reverse(cities);
                        List<Place> orderedCities = new ArrayList<>();
                        for (Pair item : (List<Pair>) cities) {
                            orderedCities.add((Place) item.second);
                        }
                        places.addAll(orderedCities);
                        // apply updates the in-memory preferences at once, so the loadPlaces call
                        // below reads the seeded list back and marks each place saved.
                        savePlaces();
                    }
                }
            }
            // Always reloads, replacing in-memory places with the stored list.
            loadPlaces();
        }
    }

    /**
     * Stores the location under the lock, then hands the nearest-place lookup to background work
     * and returns without waiting for it.
     */
    public final void updateLocation(final Location location) {
        synchronized (lock) {
            lastLocation = location;
            if (location != null) {
                final GeoPoint point = new GeoPoint(location.getLatitude(),
                        location.getLongitude(), location.getAltitude());
                PlacesCallback callback = new PlacesCallback() {
                    @Override
                    public final void onResult(List<Place> places) {
                        synchronized (PlacesRepository.lock) {
                            if (!places.isEmpty()) {
                                // The first result becomes the current place.
                                currentPlace = places.get(0);
                            } else {
                                // With no result, the current place has an empty label and
                                // subtitle, so hasName is false and refreshTask would resolve it
                                // again.
                                currentPlace = new Place(point, "", "", false);
                            }
                            currentPlaceLive.setValue(currentPlace);
                        }
                    }
                };
                // Looks up the nearest place in the background and reports it to the callback
                new NearestPlaceTask(this, point, callback).execute(this);
            } else {
                // A null location clears the current place for observers.
                currentPlaceLive.setValue(null);
            }
        }
    }

    /**
     * Fills the caller's list with copies under the lock, so callers can read or change them
     * without holding it.
     */
    public final void copyPlaces(List<Place> result) {
        synchronized (lock) {
            result.clear();
            for (Place place : this.places) {
                result.add(place.copy());
            }
        }
    }

    public final void notifyPlacesChanged() {
        // Does not take the lock itself; its callers here hold it.
        placesLive.setValue(new ArrayList<>(places)); // publish a copy of the list
    }

    public final void addPlace(Place place) {
        synchronized (lock) {
            // Places without both a subtitle and a label are silently ignored.
            if (!TextUtils.isEmpty(place.getDisplayName()) && !TextUtils.isEmpty(place.label) && place.hasName()) {
                Place existing = null;
                for (Place state: this.places) {
                    // Only the first entry with the same label is replaced; the new copy goes at
                    // the end of the list.
                    if (state.label.equals(place.label)) {
                        existing = state;
                        break;
                    }
                }
                if (existing != null) {
                    this.places.remove(existing);
                }
                // Stored only in memory until onPause calls savePlaces.
                this.places.add(place.copy());
                notifyPlacesChanged();
            }
        }
    }

    @Override
    protected final void onStart() {
        init(getContext());
    }

    @Override
    protected final void onPause() {
        synchronized (lock) {
            // Persisting on pause keeps additions made since the last save.
            savePlaces();
        }
    }

    @Override
    protected final void onStop() {
        // Removes any posted refreshTask so it cannot run after stop.
        handler.removeCallbacks(refreshTask);
        // Cancel pending background work started for this model.
        BackWorkRegistry registry = BackWorkRegistry.getInstance();
        synchronized (registry.pending) {
            List<BackWorkRegistry.Pending> toRemove = new ArrayList<>();
            // Matches are gathered into a separate list before fail is called on each, so the loop
            // over registry.pending ends before any work is failed.
            for (BackWorkRegistry.Pending pending: registry.pending) {
                if (pending.payload != null && pending.payload.equals(this)) {
                    toRemove.add(pending);
                }
            }
            for (BackWorkRegistry.Pending rem: toRemove) {
                rem.work.fail(null);
            }
        }
        // Cleared here; onStart sets it again through init.
        prefs = null;
    }
}
