/*
 * Turns input values into display strings for the chosen UnitSystem. Lengths come in millimetres
 * and become mm, cm or inches, and temperatures in Celsius become Fahrenheit for Imperial.
 * Distances in nautical miles become kilometres for Metric, and speeds in km/h become mph for
 * anything but Metric. Temperatures, distances and speeds are rounded to whole numbers before
 * formatting.
 */
package weather.forecast;

import java.text.DecimalFormat;

public final class UnitFormatter {
    public enum DisplayStyle {
        Full,
        Simple,
        None
    }

    public static float convertLength(UnitSystem units, float input, boolean cm) {
        // Zero comes back unchanged in every unit.
        if (input == 0) {
            return input;
        }

        float result = 0;
        if (units == UnitSystem.Metric) {
            result = cm ? input / 10.0f : input;
        } else {
            // Millimetres to centimetres, then 2.54 cm per inch, so 25.4 mm gives 1.0.
            result = (input / 10.0f) / 2.54f;
        }

        return result;
    }

    public static String formatSignedDegrees(UnitSystem units, float degrees) {
        final float value = Math.round(UnitFormatter.convertTemperature(units, degrees));
        final DecimalFormat format = new DecimalFormat("#");
        if (value == 0) {
            // Rounding happens first, so -0.4 or -0.5 gives Zero, and -3.4 gives Minus 3.
            return "Zero";
        } else {
            return (value > 0 ? "Plus " : "Minus ") + format.format(Math.abs(value));
        }
    }

    public static String formatTemperature(UnitSystem units, float degrees, DisplayStyle format) {
        final float value = Math.round(UnitFormatter.convertTemperature(units, degrees));
        // The value is already whole, so "#.#" shows no decimal; for example, 20 C in Imperial
        // becomes 68 and, with Full, 68℉.
        final String str = new DecimalFormat("#.#").format(value);
        final String fullSymbol = units == UnitSystem.Metric ? "\u2103" : "\u2109";
        final String symbol;
        switch (format) {
            case Full:
                symbol = fullSymbol;
                break;
            case Simple:
                symbol = "\u00b0";
                break;
            default:
                symbol = "";
                break;
        }
        return str + symbol;
    }

    public static String formatLength(UnitSystem units, float input, boolean cm, boolean showUnits) {
        final float value = convertLength(units, input, cm);
        String str = null;
        if (value != 0) {
            // Values below 2 keep one decimal, so 1.23 gives 1.2. Values below 0.1, negatives
            // included, are raised to 0.1 and printed with the ~0 pattern, giving ~0.
            if (value < 2) {
                final DecimalFormat format = value < 0.1f ? new DecimalFormat("~0") : new DecimalFormat("#.#");
                str = format.format(Math.max(value, 0.1f));
            }
        }

        if (str == null) {
            // Zero and values of 2 or more are rounded to whole numbers, so 2.6 gives 3.
            str = String.valueOf(Math.round(value));
        }

        if (showUnits) {
            // In Metric, millimetre input shows as mm unless cm is set; Imperial shows in.
            final String unitStr = units == UnitSystem.Metric ? cm ? "cm" : "mm" : "in";
            return str + " " + unitStr;
        } else {
            return str;
        }
    }

    public static String formatDistance(UnitSystem units, float nmi) {
        // One nautical mile is 1.852 km, so 10 nmi gives 18.52, rounded to 19 km.
        float value = Math.round(units == UnitSystem.Metric ? nmi * 1.852f : nmi);
        return new DecimalFormat("#.#").format(value) + (units == UnitSystem.Metric ? " km" : " nmi");
    }

    public static String formatTemperatureSymbol(UnitSystem unitSystem, float degreesC, boolean full) {
        final DisplayStyle style;
        // Never chooses None, so a symbol is appended.
        if (full) {
            style = DisplayStyle.Full;
        } else {
            style = DisplayStyle.Simple;
        }

        return formatTemperature(unitSystem, degreesC, style);
    }

    private static float convertTemperature(UnitSystem units, float input) {
        if (units == UnitSystem.Metric) {
            return input;
        } else {
            return input * 9.0f / 5.0f + 32;
        }
    }

    public static String formatSpeed(UnitSystem unitSystem, float kmh, boolean showUnits) {
        // 100 km/h gives 62.137, which is rounded to 62 mph.
        float value = Math.round(unitSystem != UnitSystem.Metric ? kmh * .62137f : kmh);
        final String result = new DecimalFormat("#.#").format(value);
        if (showUnits) {
            return result + (unitSystem == UnitSystem.Metric ? " km/h" : " mph");
        } else {
            return String.valueOf(result);
        }
    }
}
