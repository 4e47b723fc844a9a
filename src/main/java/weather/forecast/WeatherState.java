/*
 * Holds what is known about the weather at one location for one fetch: fetch status, place and sun
 * times, current conditions, forecast timelines and radar frames. setStatus keeps the result with
 * the highest enum ordinal seen, while markFinished and resetAt change the phase or start the
 * status afresh. copy gives a separate state that shares some objects and copies others.
 */
package weather.forecast;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.List;

import elrivik.geo.GeoPoint;
import weather.components.forecast3.RadarFrame;
import weather.components.forecast3.RadarTiles;

public final class WeatherState {
    public FetchResult status = new FetchResult();

    public String statusText = "";
    public long startTime = 0, lastUpdate = 0;
    public GeoPoint location;
    public String locationName = "";
    public long sunrise = 0;
    public long sunset = 0;
    public float utcOffset = 0.0f;
    public ForecastEntry conditions;

    public final ForecastTimeline timeline = new ForecastTimeline();

    public long fetchTime = 0;
    public final ArrayList<Long> timestamps = new ArrayList<Long>();
    public RadarFrame primaryComponent;
    public RadarFrame secondaryComponent;
    public ForecastTimeline hourlyForecast;
    public RadarTiles.ComponentType precipType = RadarTiles.ComponentType.Rain;
    public final ArrayList<RadarFrame> rainComponents = new ArrayList<RadarFrame>();
    public final ArrayList<RadarFrame> snowComponents = new ArrayList<RadarFrame>();
    public Timeline precipitationForecast;
    public final List<TimeSpan> entries = new ArrayList<>();

    public final Conditions cache = new Conditions();

    /**
     * Shared load results, each pairing a message string resource with either retryError or
     * noRetryError.
     */
    public static final LoadResult errorNoForecast = LoadResult.noRetryError(R.string.error_weather_no_forecast);
    public static final LoadResult errorNoConnection = LoadResult.retryError(R.string.error_weather_no_conn);
    public static final LoadResult errorBadConnection = LoadResult.retryError(R.string.error_weather_bad_conn);
    public static final LoadResult errorNoLocations = LoadResult.noRetryError(R.string.error_weather_no_locations);
    public static final LoadResult errorUpdateRequired = LoadResult.noRetryError(R.string.error_weather_update_required);
    public static final LoadResult errorMaintenance = LoadResult.retryError(R.string.error_weather_maintenance);

    public static boolean hasRange(WeatherState state, long start, long end) {
        return containsRange(state.timeline, start, end);
    }

    public static boolean containsRange(ForecastTimeline timeline, long start, long end) {
        // True only when indexAt gives a non-negative index for both ends; the points between them
        // are not checked.
        final int p0 = timeline.indexAt(start), p1 = timeline.indexAt(end);
        return p0 >= 0 && p1 >= 0;
    }

    public final void markFinished() {
        // Keeps the status and error, and moves only the phase to Finished.
        status = new FetchResult(status.status, FetchResult.FetchPhase.Finished, status.error);
    }

    public final void resetAt(long time) {
        lastUpdate = time;
        // A default FetchResult drops any earlier status, phase and error.
        status = new FetchResult();
    }

    public final void setStatus(LoadResult newStatus) {
        final FetchResult existing = status;
        // A new result replaces the current one only when its enum ordinal is higher, so ordinal 1
        // over a current 2 is ignored. The phase is kept, and error becomes the LoadResult that
        // set the status.
        if (newStatus.result.ordinal() > existing.status.ordinal()) {
            status = new FetchResult(newStatus.result, existing.phase, newStatus);
        } else {
            // Rebuilds an equal FetchResult, so status is a new object in both branches.
            status = new FetchResult(existing.status, existing.phase, existing.error);
        }
    }

    public final boolean isInProgress() {
        return status.phase == FetchResult.FetchPhase.InProgress;
    }

    public final WeatherState copy() {
        final WeatherState state = new WeatherState();
        // The copy shares status, location, radar frames, hourlyForecast and precipitationForecast.
        // conditions, timeline and cache are copied through their own methods.
        state.status = status;
        state.statusText = statusText;
        state.startTime = startTime;
        state.lastUpdate = lastUpdate;
        state.location = location;
        state.locationName = locationName;
        state.sunrise = sunrise;
        state.sunset = sunset;
        state.utcOffset = utcOffset;
        state.conditions = conditions != null ? conditions.copy() : null;
        state.timeline.replaceWith(timeline);
        state.precipType = precipType;
        state.fetchTime = fetchTime;

        // These lists are new for each state, so adding to a copy's list leaves the original's
        // list untouched, though the elements are shared.
        state.timestamps.clear();
        state.timestamps.addAll(timestamps);

        state.primaryComponent = primaryComponent;
        state.secondaryComponent = secondaryComponent;
        state.hourlyForecast = hourlyForecast;

        state.rainComponents.clear();
        state.rainComponents.addAll(rainComponents);

        state.snowComponents.clear();
        state.snowComponents.addAll(snowComponents);

        state.precipitationForecast = precipitationForecast;

        state.entries.clear();
        state.entries.addAll(entries);
        state.cache.copyFrom(cache);

        return state;
    }

    @Override
    public final Object clone() {
        // Returns copy without going through Object.clone, so no CloneNotSupportedException can
        // arise.
        return copy();
    }
}
