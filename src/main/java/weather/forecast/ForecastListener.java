/*
 * Callback interface whose single method receives a WeatherState.
 */
package weather.forecast;

public interface ForecastListener {
    void onUpdate(WeatherState state);
}
