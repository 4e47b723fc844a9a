package weather.components.today;

import weather.components.ui.ItemListener;

/**
 * Callbacks implemented by the Today adapter.
 */
public interface TodayCallbacks extends ItemListener {
}
