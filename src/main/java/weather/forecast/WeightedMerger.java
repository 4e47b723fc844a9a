/*
 * Blends the current and new value of one weather field by a weight. Numeric fields are
 * interpolated with field-specific rules, and precipitation arrays are handed to
 * PrecipitationMerger. Any field not listed keeps its current value.
 */
package weather.forecast;

import elrivik.util.Statistics;
import weather.forecast.WeatherValues.WeatherField;

/**
 * Merge with a rule specific to each weather field, using a weight
 */
public final class WeightedMerger implements Merger {
    private final float weight;
    private final PrecipitationMerger precipitationMerger = new PrecipitationMerger();

    public WeightedMerger(float weight) {
        // The weight is stored squared, so the new value gains influence slowly: an input of 0.5
        // gives 0.25.
        this.weight = weight * weight;
    }

    @Override
    public Object merge(WeatherField field, Object curentValue, Object newValue) {
        // Exact 0 or 1 skips blending. Because of the squaring, inputs of 1 and -1 both pick the
        // new value.
        if(weight == 0) {
            return curentValue;
        }
        if(weight == 1) {
            return newValue;
        }
        // When only one side is null, the other side is returned unchanged.
        if(curentValue == null || newValue == null) {
            return (newValue == null)? curentValue: newValue;
        }

        switch(field) {
            case Ceiling:
                int ceiling1 = (Integer)curentValue;
                int ceiling2 = (Integer)newValue;
                // A ceiling of zero or less counts as absent. If only one ceiling is present it is
                // kept, and if neither is present the result is 0.
                return (ceiling1 > 0 && ceiling2 > 0)? Statistics.interpolate(ceiling1, ceiling2, weight): (ceiling1 > 0)? ceiling1: (ceiling2 > 0)? ceiling2: 0;
            case Precipitation:
            case ShadowPrecipitation:
                return precipitationMerger.merge(field, curentValue, newValue);
            case WindSpeedKmh:
            case WindGustKmh:
            case AirTemperatureC:
            case DewPointC:
                float temperature1 = (Float)curentValue;
                float temperature2 = (Float)newValue;
                return (float)elrivik.util.Statistics.interpolate(temperature1, temperature2, weight);
            case VisibilityNmi:
                // Squared weight keeps the current value dominant for longer
                float distance1 = (Float)curentValue;
                float distance2 = (Float)newValue;
                // Squaring the stored weight gives the input to the fourth power: 0.5 becomes
                // 0.0625.
                return (float)elrivik.util.Statistics.interpolate(distance1, distance2, weight * weight);
            case Pop:
                int pop1 = (Integer)curentValue;
                int pop2 = (Integer)newValue;
                float popWeight = weight;
                // When either probability is zero or less, the weight is squared again: 0.25
                // becomes 0.0625, so precipitation appears or fades more gradually.
                if(pop1 <= 0 || pop2 <= 0) {
                    popWeight *= popWeight;
                }
                return elrivik.util.Statistics.interpolate(pop1, pop2, popWeight);
            case AccumulationRain:
            case AccumulationSnow:
                float rain1 = (Float)curentValue;
                float rain2 = (Float)newValue;
                // When only one side is positive, that amount is scaled instead of interpolated.
                // With a weight of 0.25, a current 2.0 gives 1.5, and a new-only 2.0 gives 0.5.
                if(rain1 > 0 && rain2 > 0) {
                    return (float) elrivik.util.Statistics.interpolate(rain1, rain2, weight);
                } else if(rain1 > 0) {
                    return (rain1 * (1 - weight));
                } else if(rain2 > 0) {
                    return (rain2 * weight);
                }
                return 0.0f;
            case CloudCover:
                return elrivik.util.Statistics.interpolate((Integer)curentValue, (Integer)newValue, weight);
        }
        return curentValue;
    }
}
