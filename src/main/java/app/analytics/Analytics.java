/*
 * Static-only holder whose flush method has an empty body and keeps no state.
 */
package app.analytics;

/**
 * The app sends no analytics: there is nothing to flush.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void flush() {
    }
}
