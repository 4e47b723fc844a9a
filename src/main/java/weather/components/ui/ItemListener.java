/*
 * Callback for list items being added to or removed from a list.
 */
package weather.components.ui;

public interface ItemListener {
    void onItemRemoved(ListItem item);
    void onItemAdded(ListItem item);
}
