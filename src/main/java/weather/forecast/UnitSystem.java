/*
 * Lists the two unit systems and keeps one process-wide current choice in a static field, which is
 * Metric until setCurrent changes it.
 */
package weather.forecast;

public enum UnitSystem {
    Metric,
    Imperial;

    private static UnitSystem current = Metric;

    public static UnitSystem getCurrent() {
        return current;
    }

    public static void setCurrent(UnitSystem current) {
        UnitSystem.current = current;
    }
}
