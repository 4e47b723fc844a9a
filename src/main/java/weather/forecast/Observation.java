/*
 * Holds one forecast period as final fields: title, start and end times, summary texts, a UV index
 * with its category, detail text and a WeatherValues map.
 */
package weather.forecast;

/**
 * One forecast period, such as "Tonight", with its texts, UV reading and values.
 */
public final class Observation {
    // Period name, e.g. "Monday night"
    public final String title;
    public final long start;
    public final long end;
    public final String summary;
    public final String cloudSummary;
    public final String windSummary;
    public final int uvIndex;
    public final String uvCategory;
    public final String detail;
    public final WeatherValues conditions;

    /**
     * Stores every argument as given; conditions is not copied here, so the caller's map is
     * shared.
     */
    public Observation(String title, long start, long end, String summary, String cloudSummary, String windSummary, int uvIndex, String uvCategory, String detail, WeatherValues conditions) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.summary = summary;
        this.cloudSummary = cloudSummary;
        this.windSummary = windSummary;
        this.uvIndex = uvIndex;
        this.uvCategory = uvCategory;
        this.detail = detail;
        this.conditions = conditions;
    }

    /**
     * Same rule as the parser's: the name contains "night", case-sensitive.
     */
    public final boolean isNight() {
        // "Tonight" and "Monday night" give true, while "Night" with a capital N gives false.
        return this.title.contains("night");
    }

    public final Observation copy() {
        // Only conditions is copied, so changes to the copy's values leave this object's map
        // untouched.
        return new Observation(this.title, this.start, this.end, this.summary, this.cloudSummary, this.windSummary, this.uvIndex, this.uvCategory, this.detail, this.conditions.copy());
    }
}
