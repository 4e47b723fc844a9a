/*
 * Builds one WeatherState for a location. It loads the forecast, optionally adds motion-only
 * radar, then names the location after the nearest stored place within a radius of 200. A failure
 * in the place lookup only sets the name to the unavailable string. A failure in forecast or radar
 * loading marks the state as a bad connection. On every path the state is marked finished and
 * ForecastLoader.synchronize runs before the state is returned.
 */
package weather.service;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import elrivik.geo.GeoPoint;

import weather.components.forecast3.ForecastLoader;
import weather.components.forecast3.RadarMode;
import weather.components.places.Place;
import weather.components.places.PlacesRepository;
import weather.forecast.WeatherState;

final class WeatherFetcher {

    static WeatherState fetchWeather(Context context, GeoPoint location, boolean radar) {
        ForecastLoader loader = new ForecastLoader(context);
        // Starting with an empty state means the outer catch still has an object to mark if
        // fetchForecast throws.
        WeatherState result = new WeatherState();

        try {
            result = loader.fetchForecast(location, false, null);
            // Radar is skipped after an error or when fetchTime is 0, so it is only layered onto a
            // forecast that was fetched.
            if (!result.status.isError() && radar && result.fetchTime != 0) {
                result = loader.loadRadar(result, RadarMode.MotionOnly, null);
            }

            try {
                PlacesRepository places = new PlacesRepository();
                places.init(context);
                Place place = places.findNearest(context, location, 200.0);
                // A missing place and a place without a name both fall back to the unavailable
                // string.
                result.locationName = (place == null || !place.hasName())
                        ? context.getString(R.string.location_unavailable)
                        : place.getDisplayName();
            } catch (Exception e) {
                e.printStackTrace();
                result.locationName = context.getString(R.string.location_unavailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(WeatherState.errorBadConnection);
        }

        result.markFinished();
        ForecastLoader.synchronize();
        return result;
    }
}
