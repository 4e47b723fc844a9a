/*
 * Holds one reading of current conditions: a precise flag, low and high precipitation, a value, a
 * condition code and a min/max pair. describe turns it into text in one of two ways. A positive
 * value makes it a precipitation phrase built from the high end's intensity and type. Otherwise it
 * is the label of the sky coverage bucket for conditionCode.
 */
package weather.components.cards;

import android.content.Context;

import java.util.Locale;

import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.components.today.PrecipFormatter;

/**
 * A detailed summary of the current conditions.
 *
 */
public final class ConditionState {

    /**
     * Stores the low end of the precipitation spectrum.
     */
    public final Precipitation low, high;

    /**
     * value decides whether describe reports precipitation or sky cover; conditionCode is the
     * cloudiness figure passed to SkyCoverage.forCloudiness.
     */
    public final int value, conditionCode;

    public final float minValue, maxValue;

    public final boolean precise;

    public ConditionState(boolean precise,
                          Precipitation low,
                          Precipitation high,
                          int value,
                          int conditionCode,
                          float minValue,
                          float maxValue) {
        this.precise = precise;
        this.low = low;
        this.high = high;
        this.value = value;
        this.conditionCode = conditionCode;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Any value of zero or below, such as 0, falls to the sky label. A positive value reads
     * high.intensity and high.type, so high must be non-null whenever value > 0.
     */
    public String describe(Context context, Locale locale) {
        if (value > 0) {
            return PrecipFormatter.formatChannel(locale, value, high.intensity, high.type);
        }
        else {
            return SkyCoverage.forCloudiness(conditionCode).getLabel(context.getResources());
        }
    }
}
