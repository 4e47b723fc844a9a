package weather.forecast;

/**
 * Whether applying apparent temperature makes the temperature feel cooler (wind chill), hotter (humidex) or is similar
 */
public enum FeelsLikeKind {
    Humidex,
    Windchill,
    /**
     * Reported when neither humidex nor wind chill moves the value by a full degree.
     */
    AirTemperature
}
