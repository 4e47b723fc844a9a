/*
 * Maps an integer UV index to one of five levels, each with a display label.
 */
package weather.forecast;

public enum UvLevel {
    Low("Low"),
    Moderate("Moderate"),
    High("High"),
    VeryHigh("Very high"),
    Extreme("Extreme");

    public String label;

    UvLevel(String localisedLevel) {
        label = localisedLevel;
    }

    public static UvLevel fromUvIndex(int value) {
        // Indexed by UV index: 0-2 Low, 3-5 Moderate, 6-7 High, 8-10 VeryHigh, 11 Extreme.
        final UvLevel[] values = {
                UvLevel.Low,
                UvLevel.Low,
                UvLevel.Low,
                UvLevel.Moderate,
                UvLevel.Moderate,
                UvLevel.Moderate,
                UvLevel.High,
                UvLevel.High,
                UvLevel.VeryHigh,
                UvLevel.VeryHigh,
                UvLevel.VeryHigh,
                UvLevel.Extreme
        };

        // Clamps the index, so negatives read as Low and anything above 11 as Extreme; for
        // example, 9 gives VeryHigh.
        return values[Math.max(0, Math.min(value, values.length - 1))];
    }
}
