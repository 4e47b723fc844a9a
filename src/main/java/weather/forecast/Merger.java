/*
 * Combines two values for the same weather field into one result.
 */
package weather.forecast;

public interface Merger {
    Object merge(WeatherValues.WeatherField key, Object value1, Object value2);
}
