/*
 * Holds one time slice of a forecast: fixed start and end times plus a set of weather values.
 * copy(), which clone() also uses, builds a new entry with the same times and the WeatherValues
 * returned by conditions.copy(). toString renders the entry as one pipe-separated line, starting
 * with the formatted start time and followed by each field name and its value.
 */
package weather.forecast;

import elrivik.util.Formatter;
import weather.forecast.WeatherValues.WeatherField;

/*
Part of a forecast running from start to end time and holding conditions
 */
public final class ForecastEntry {
    public final WeatherValues conditions;
    public final long start;
    public final long end;

    public ForecastEntry(long start, long end, WeatherValues conditions) {
        this.conditions = conditions;
        this.start = start;
        this.end = end;
    }

    protected ForecastEntry copy() {
        return new ForecastEntry(start, end, conditions.copy());
    }

    /**
     * Returns copy() without calling super.clone(), so the class works without implementing
     * Cloneable.
     */
    @Override
    protected Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(Formatter.formatTime(start));

        for(WeatherField field: conditions.values.keySet()) {
            str.append("|");
            str.append(field.toString());
            str.append(":");

            // Precipitation fields hold arrays, so each element is written as
            // type|intensity|amount| in turn; a null array writes nothing after the colon.
            if(field == WeatherField.Precipitation || field == WeatherField.ShadowPrecipitation) {
                Precipitation[] precipitation = (Precipitation[])conditions.get(field);
                if(precipitation != null) {
                    for(Precipitation precip: precipitation) {
                        str.append(precip.type.toString());
                        str.append("|");
                        str.append(precip.intensity.toString());
                        str.append("|");
                        str.append(precip.amount);
                        str.append("|");
                    }
                }
            } else {
                // Other fields are written with their own toString.
                str.append(conditions.get(field).toString());
            }
        }
        return str.toString();
    }
}
