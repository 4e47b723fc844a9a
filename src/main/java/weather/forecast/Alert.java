/*
 * Holds a message to show, with text as its title and detail as its body. The two-argument
 * constructor makes it a Warning, and toString gives only the title.
 */
package weather.forecast;

public final class Alert {
    public enum AlertLevel {
        Warning,
        Info
    }

    public final String text;
    public final String detail;
    public final AlertLevel level;

    public Alert(String title, String message) {
        this(AlertLevel.Warning, title, message);
    }

    public Alert(AlertLevel level, String title, String message) {
        this.text = title;
        this.detail = message;
        this.level = level;
    }

    @Override
    public final String toString() {
        return text;
    }
}
