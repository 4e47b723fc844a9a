package weather.forecast;

import java.util.ArrayList;

import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;

public final class Conditions {
    // Name of the station
    public String station;
    // Time zone and offset reported with the forecast
    public float utcOffset;
    public String zone;
    /**
     * 0 means no UTC creation time has been read yet. ConditionsParser parses a timeStamp only
     * while this is 0.
     */
    public long updateTime;
    // Forecast periods
    public final ArrayList<Observation> periods;
    // Warnings
    public final ArrayList<Alert> warnings;
    // Current conditions
    public float pressure;
    public Precipitation currentPrecip;

    public Conditions() {
        this.station = "";
        this.utcOffset = 0;
        this.zone = "UTC";
        this.updateTime = 0;
        this.periods = new ArrayList<>();
        this.warnings = new ArrayList<>();
        this.pressure = 0;
        // Starts as no precipitation with amount 0 rather than null.
        this.currentPrecip = new Precipitation(PrecipType.None, Intensity.None, 0);
    }

    /**
     * Periods are copied through Observation.copy. Warnings get a cleared list refilled with the
     * same Alert objects. currentPrecip is shared by reference.
     */
    public final void copyFrom(Conditions source) {
        this.station = source.station;
        this.utcOffset = source.utcOffset;
        this.zone = source.zone;
        this.updateTime = source.updateTime;
        this.periods.clear();

        for (Observation day : source.periods) {
            this.periods.add(day.copy());
        }

        this.warnings.clear();
        this.warnings.addAll(source.warnings);
        this.pressure = source.pressure;
        this.currentPrecip = source.currentPrecip;
    }
}
