/*
 * Callback reporting the new on/off value of a toggle.
 */
package weather.components;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
