package weather.forecast;

import java.util.HashMap;

/**
 * Sparse set of fields. A field absent from the map is distinct from one stored with a null value.
 */
public final class WeatherValues {
    public enum WeatherField {
        CloudCover,
        Ceiling,
        Precipitation,
        ShadowPrecipitation,
        AccumulationRain,
        AccumulationSnow,
        Pop,
        AirTemperatureC,
        DewPointC,
        WindDirection,
        WindSpeedKmh,
        WindGustKmh,
        VisibilityNmi,
        Obstruction
    }

    final HashMap<WeatherField, Object> values = new HashMap<WeatherField, Object>();

    public final WeatherValues copy() {
        final WeatherValues other = new WeatherValues();
        // Shallow copy: the map is new, but value objects are shared with this instance.
        other.values.putAll(values);

        return other;
    }

    public final void put(WeatherField field, Object object) {
        values.put(field, object);
    }

    public final boolean contains(WeatherField field) {
        return values.containsKey(field);
    }

    /**
     * Returns null both for an absent field and for a stored null; use contains to tell the two
     * apart. The value is cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(WeatherField field) {
        return (T) values.get(field);
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
