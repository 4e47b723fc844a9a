package weather.components.places;

import app.lifecycle.LiveData;
import weather.forecast.WeatherState;

/**
 * activeState follows this source's active state: true in onActive, false in onInactive.
 */
public class ActiveStateSource<T> extends LiveData<T> {

    public final LiveData<Boolean> activeState = new LiveData<>();

    @Override
    protected final void onActive() {
        activeState.setValue(true);
    }

    @Override
    protected void onInactive() {
        activeState.setValue(false);
    }

    /**
     * Drops a held state that is still loading, so the next update run loads it again (a missing
     * state counts as stale).
     */
    public final void cancelLoading() {
        T value = getValue();
        if ((value instanceof WeatherState) && ((WeatherState) value).isInProgress()) {
            clearValue();
        }
    }

}
