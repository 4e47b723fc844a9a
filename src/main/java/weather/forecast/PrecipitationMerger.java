/*
 * Combines two values of the same weather field. Precipitation arrays are merged by type, and
 * their amounts are rescaled into percentage shares of the total. POP takes the larger value, rain
 * and snow accumulations are averaged or kept, and every other field merges to null. The class
 * keeps no state, so one instance can serve any number of merges.
 */
package weather.forecast;

import java.util.ArrayList;
import java.util.HashMap;

import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;

public final class PrecipitationMerger implements Merger {
    @Override
    public final Object merge(WeatherValues.WeatherField field, Object value1, Object value2) {
        // A null value2 skips this branch and falls through to the final return of null.
        if ((field == WeatherValues.WeatherField.Precipitation || field == WeatherValues.WeatherField.ShadowPrecipitation) && value2 != null) {
            // value1 may be null here and is checked before use; value2 is known to be non-null.
            Precipitation[] array1 = (Precipitation[]) value1;
            Precipitation[] array2 = (Precipitation[]) value2;

            if (array2.length > 0) {
                // A later entry of the same type in value2 replaces an earlier one.
                HashMap<PrecipType, Precipitation> precipTypeMap = new HashMap<>();

                for (Precipitation precip : array2) {
                    precipTypeMap.put(precip.type, precip);
                }

                ArrayList<Precipitation> values = new ArrayList<>();
                // With a null value1, the result is value2's entries, one per type, normalised.
                if (array1 != null) {
                    for (Precipitation currentPrecip : array1) {
                        // remove makes sure a matched value2 type is used once and is not added
                        // again with the unmatched ones.
                        Precipitation oldValue = precipTypeMap.remove(currentPrecip.type);
                        if (oldValue != null) {
                            PrecipType type = currentPrecip.type;
                            // For matching types, the higher intensity ordinal and the larger
                            // amount are kept.
                            Intensity intensity = oldValue.intensity.ordinal() > currentPrecip.intensity.ordinal() ? oldValue.intensity : currentPrecip.intensity;
                            // Example: Light 3 merged with Heavy 5 of the same type gives the
                            // ordinal-higher intensity and an amount of 5.
                            values.add(new Precipitation(type, intensity, Math.max(oldValue.amount, currentPrecip.amount)));
                        } else {
                            values.add(currentPrecip);
                        }
                    }
                }

                // Unmatched value2 entries follow value1's entries, in HashMap iteration order.
                values.addAll(precipTypeMap.values());
                ArrayList<Precipitation> normalized = new ArrayList<>();
                float total = 0.0F;

                for (Precipitation value : values) {
                    total += (float) value.amount;
                }

                for (Precipitation value : values) {
                    // Amounts become truncated percentages of the total. Two amounts of 100 give
                    // 50 each, and three equal amounts give 33 each. A total of 0 makes the
                    // division NaN, and every share becomes 0.
                    int share = (int) ((float) value.amount / total * 100.0F);
                    normalized.add(new Precipitation(value.type, value.intensity, share));
                }

                return normalized.toArray(new Precipitation[normalized.size()]);
            } else {
                // An empty value2 returns value1 unchanged, even when value1 is null.
                return array1;
            }
        } else if (field == WeatherValues.WeatherField.Pop) {
            // Unlike the precipitation branch, a null value2 still produces a result here.
            Integer pop1 = (Integer) value1;
            Integer pop2 = (Integer) value2;
            if (pop2 != null && pop1 != null) {
                // Pop merges to the larger value, or to whichever one is present.
                return Math.max(pop2, pop1);
            } else if (pop2 != null) {
                return pop2;
            } else {
                // Returns null only when both values are null.
                return pop1 != null ? pop1 : null;
            }
        } else {
            if (field == WeatherValues.WeatherField.AccumulationRain || field == WeatherValues.WeatherField.AccumulationSnow) {
                // A null on either side just returns the other, and two nulls fall through to
                // null.
                Float f1 = (Float) value1;
                Float f2 = (Float) value2;
                if (f2 != null && f1 != null) {
                    // When value2 is larger, the two are averaged: 2 and 6 give 4. Otherwise
                    // value1 is kept: 6 and 2 give 6.
                    return f2 > f1 ? (f2 + f1) / 2.0F : f1;
                }

                if (f2 != null) {
                    return f2;
                }

                if (f1 != null) {
                    return f1;
                }
            }

            // All other fields merge to null.
            return null;
        }
    }
}
