/*
 * Immutable text summary of a forecast stretch: a headline, a detail and a footer, with the time
 * span they cover.
 */
package weather.components.forecast2;

import elrivik.util.Strings;

public final class WeatherSummary {
    public final long startTime;
    public final long endTime;
    public final String headline;
    public final String detail;
    public final String footer;

    public WeatherSummary(long startTime,
                          long endTime,
                          String headline,
                          String detail,
                          String footer) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.headline = headline;
        this.detail = detail;
        this.footer = footer;
    }

    /**
     * Headline only, with empty detail and footer and a span from Long.MIN_VALUE to
     * Long.MAX_VALUE.
     */
    public WeatherSummary(String short1) {
        this(short1, "", "");
    }

    private WeatherSummary(String main, String detail, String footer) {
        this(Long.MIN_VALUE, Long.MAX_VALUE, main, detail, footer);
    }

    /**
     * Equality looks only at the three strings, so summaries for different time spans with the
     * same text are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WeatherSummary) {
            WeatherSummary another = (WeatherSummary) obj;
            return headline.equals(another.headline) && detail.equals(another.detail) && footer.equals(another.footer);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three strings as equals.
        return (headline.hashCode() * 31 + detail.hashCode()) * 31 + footer.hashCode();
    }

    @Override
    public String toString() {
        return Strings.join(" | ", headline, detail, footer);
    }
}
