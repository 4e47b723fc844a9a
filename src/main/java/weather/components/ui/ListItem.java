/*
 * Contract for a list entry that exposes an integer id and can be asked to refresh itself.
 */
package weather.components.ui;

public interface ListItem {
    int getItemId();
    void refresh();
}
