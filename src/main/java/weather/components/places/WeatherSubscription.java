/*
 * A per-subscriber handle on a shared MonitoredPlace; constructing it registers it in the place's
 * subscribers. unsubscribe detaches whatever observers the caller stored in placeObserver and
 * dataObserver from the given owner. If it was the last subscriber, it also removes the place from
 * its MonitorManager and republishes the point set. updatePlace replaces the displayed Place, but
 * only for the same coordinates.
 */
package weather.components.places;

import app.lifecycle.LifetimeOwner;
import app.lifecycle.Observer;
import weather.forecast.WeatherState;

public final class WeatherSubscription
{
    public final MonitoredPlace monitored;

    /**
     * Stored by the caller after it observes current, so that unsubscribe can remove it.
     */
    public Observer<Place> placeObserver = null;
    /**
     * unsubscribe removes this one observer from both observation and forecast.
     */
    public Observer<WeatherState> dataObserver = null;

    WeatherSubscription(MonitoredPlace place)
    {
        monitored = place;
        place.subscribers.add(this);
    }


    public final void unsubscribe(LifetimeOwner owner)
    {
        if (placeObserver != null)
        {
            monitored.current.removeObserver(owner, placeObserver);
            placeObserver = null;
        }

        if (dataObserver != null)
        {
            monitored.observation.removeObserver(owner, dataObserver);
            monitored.forecast.removeObserver(owner, dataObserver);
            dataObserver = null;
        }

        // remove returns false on a repeat call, so a second unsubscribe neither removes the place
        // again nor republishes.
        if (monitored.subscribers.remove(this))
        {
            if (monitored.subscribers.isEmpty())
            {
                monitored.manager.monitors.remove(monitored.location);

                monitored.manager.publishPlaces();
            }
        }
    }

    public final void updatePlace(Place place)
    {
        // The place must stay at the monitored location.

        if (!place.coordinates.equals(monitored.location)) throw new UnsupportedOperationException("Trying to update the WeatherMonitor with the wrong place.");

        monitored.current.setValue(place);
    }
}
