/*
 * Keeps one MonitoredPlace per GeoPoint and hands out WeatherSubscription handles that share it.
 * subscribe creates the place on first request and republishes the set of monitored points through
 * placeSets. WeatherSubscription.unsubscribe removes the entry when the last subscriber leaves and
 * republishes. emitTick pushes the current elapsed-realtime clock to elapsedTimes.
 */
package weather.components.places;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LiveData;
import elrivik.geo.GeoPoint;

public final class MonitorManager extends LifetimeModel
{
    public MonitorManager()
    {
    }


//================================
// Global Events
//================================

    public final LiveData<Long> elapsedTimes = new LiveData<>();
    public final LiveData<Collection<GeoPoint>> placeSets = new LiveData<>();

    public final void emitTick()
    {
        // elapsedRealtime counts milliseconds since boot, including sleep, so tick values never go
        // backwards when the wall clock changes.
        elapsedTimes.setValue(SystemClock.elapsedRealtime());
    }


//================================
// Basic Subscriptions
//================================

    final Map<GeoPoint, MonitoredPlace> monitors = new HashMap<>();

    public final WeatherSubscription subscribe(GeoPoint pt)
    {
        final MonitoredPlace existing;

        // Lookup relies on GeoPoint equals and hashCode, so equal coordinates share one
        // MonitoredPlace.
        if (monitors.containsKey(pt)) existing = monitors.get(pt);
        else
        {
            existing = new MonitoredPlace(this, pt);

            monitors.put(existing.location, existing);

            publishPlaces();
        }

        // A new handle is returned on every call, even for an existing place; the handle adds
        // itself to the place's subscribers.
        return new WeatherSubscription(existing);
    }


    final void publishPlaces()
    {
        // Copies the keys so observers get a snapshot that later subscribe or unsubscribe calls
        // leave unchanged.
        HashSet<GeoPoint> points = new HashSet<>(monitors.keySet());

        placeSets.setValue(points);
    }

//================================
// LifetimeModel Implementation
//================================

    @Override
    protected final void onFinishing()
    {
        // Nothing
    }
}
