/*
 * Immutable value for one HUD card; the constructor stores its three arguments as given, without
 * checks.
 */
package weather.components.cards;

/**
 * One HUD card: a title with its icon and a description line.
 */
public final class HudItem {
    public final String title;
    public final String description;
    public final int iconRes;

    public HudItem(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }
}
