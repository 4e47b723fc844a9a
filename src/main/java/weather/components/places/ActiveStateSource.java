package weather.components.places;

import app.lifecycle.LiveData;

/**
 * active2 follows this source's active state: true in onActive, false in onInactive.
 */
public class ActiveStateSource<T> extends LiveData<T> {

    public final LiveData<Boolean> active2 = new LiveData<>();

    @Override
    protected final void onActive() {
        active2.setValue(true);
    }

    @Override
    protected void onInactive() {
        active2.setValue(false);
    }

}
