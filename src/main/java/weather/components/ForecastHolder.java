/*
 * Holds one ForecastTimeline, created empty at construction, in a final hourly field.
 */
package weather.components;

import weather.forecast.ForecastTimeline;

public final class ForecastHolder {

    public final ForecastTimeline hourly;

    public ForecastHolder() {
        this.hourly = new ForecastTimeline();
    }

}
