/*
 * Immutable value holding one forecast period's bounds and aggregated conditions; every field is
 * final and set once by the constructor, which stores its arguments unchecked.
 */
package weather.components;

import weather.forecast.Precipitation;

/**
 * One fixed-length period of the forecast timeline with its aggregated conditions, as built by
 * ForecastPeriodBuilder. summary holds the period's precipitation entries.
 */
public final class ForecastPeriod
{
    public final long start;
    public final long end;
    public final int cloudiness;
    /**
     * Fully qualified because this class shares its simple name with the forecast2 type.
     */
    public final weather.components.forecast2.ForecastPeriod summary;
    public final Precipitation.Intensity intensity;
    public final int pop;
    public final float rainAmount;
    public final float rainRate;
    public final float snowAmount;
    public final float snowRate;
    public final float temperature;
    public final float tempHigh;
    public final float tempLow;
    public final float dewPoint;
    public final float windSpeed;
    public final float windGust;

    /**
     * Arguments map to fields in declaration order; ten of them are adjacent floats, so the
     * compiler cannot catch two swapped values.
     */
    public ForecastPeriod(long start, long end, int cloudiness, weather.components.forecast2.ForecastPeriod summary,
            Precipitation.Intensity intensity, int pop, float rainAmount, float rainRate, float snowAmount,
            float snowRate, float temperature, float tempHigh, float tempLow, float dewPoint, float windSpeed,
            float windGust)
    {
        this.start = start;
        this.end = end;
        this.cloudiness = cloudiness;
        this.summary = summary;
        this.intensity = intensity;
        this.pop = pop;
        this.rainAmount = rainAmount;
        this.rainRate = rainRate;
        this.snowAmount = snowAmount;
        this.snowRate = snowRate;
        this.temperature = temperature;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.dewPoint = dewPoint;
        this.windSpeed = windSpeed;
        this.windGust = windGust;
    }
}
