/*
 * Builds up one WeatherValues from several sources by merging each of them into values in turn.
 */
package weather.forecast;

public final class ValueMerger {
    public WeatherValues values = new WeatherValues();

    /**
     * For every field in other, merger combines the current and incoming values. With no merger,
     * or a null result, the incoming value is stored as it is, even when it is null, replacing the
     * current one. Fields found only in values are kept.
     */
    public final void merge(WeatherValues other, Merger merger) {
        for (WeatherValues.WeatherField key : other.values.keySet()) {
            Object mergedValue = null;

            if (merger != null) {
                mergedValue = merger.merge(key, this.values.get(key), other.get(key));
            }

            if (mergedValue != null) {
                values.put(key, mergedValue);
            } else {
                if (other.contains(key)) {
                    values.put(key, other.get(key));
                }
            }
        }
    }
}
