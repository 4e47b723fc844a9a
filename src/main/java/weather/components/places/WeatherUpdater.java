/*
 * Refreshes weather in the background for every tracked place. track subscribes through
 * MonitorManager and watches the active state of each place's observation and forecast sources. A
 * true value posts restartTask on the main-thread handler, which replaces the worker with a new
 * UpdateThread. Each worker pass snapshots the tracked places, loads stale or forced observations,
 * then builds forecasts from copies of those observations and loads radar, and finally schedules
 * another restart. periodicRefresh separately ticks MonitorManager while the owner is started. The
 * static lock guards the tracked map, the worker reference and handler callback changes.
 */
package weather.components.places;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeState;
import app.lifecycle.Observer;
import elrivik.geo.GeoPoint;
import elrivik.util.Cancellable;
import elrivik.util.Cancellations;
import elrivik.util.Formatter;
import weather.components.forecast3.ForecastLoader;
import weather.components.forecast3.RadarMode;
import weather.forecast.WeatherState;
import weather.variants.SubscriptionUtils;
import weather.variants.billing.SubscriptionStore;

public final class WeatherUpdater extends LifetimeModel
{
    /**
     * Static, so it is shared by every WeatherUpdater instance.
     */
    private static final Object lock = new Object();

    private MonitorManager manager = null;

    public WeatherUpdater()
    {
    }


    @Override protected final void onAttach()
    {
        // Must be set before track runs, because track subscribes through it.
        manager = LifetimeModel.get(lifetime.getOwner(), MonitorManager.class);
    }


    @Override
    protected final void onStart()
    {
        // Starts only the periodic tick; a worker pass runs when a tracked source turns active or
        // after an earlier pass reschedules.
        scheduleRefresh();
    }

    @Override
    protected final void onStop()
    {
        synchronized (lock)
        {
            // Only clears the worker's running flag; the worker stops at its next cancellation
            // check, not at once.
            stopThread();

            handler.removeCallbacks(restartTask);
            handler.removeCallbacks(periodicRefresh);
        }
    }

    @Override
    protected final void onFinishing()
    {
        // Copies the values first because untrack removes from trackedPlaces, which would
        // otherwise break iteration with ConcurrentModificationException.
        ArrayList<TrackedPlace> snapshot = new ArrayList<>(trackedPlaces.values());

        for (TrackedPlace tracker : snapshot) untrack(tracker);
    }

//================================
// Instances
//================================

    final Map<GeoPoint, TrackedPlace> trackedPlaces = new HashMap<>();

    final class TrackedPlace
    {
        public final GeoPoint location;
        WeatherSubscription subscription;

        final Observer<Boolean> changeObserver = new Observer()
        {
            @Override
            public final void onChanged(Object what)
            {
                // Only a change to true, meaning a source became active, requests a run; false is
                // ignored.
                boolean update = ((Boolean)what).booleanValue();

                // Schedule a new update...

                if (update) scheduleUpdate();
            }
        };

        TrackedPlace(GeoPoint location)
        {
            this.location = location;
        }
    }


//================================
// Tracker Control
//================================

    final void track(TrackedPlace inst)
    {
        synchronized (lock)
        {
            // Added to the map before subscribing, under the lock, so the next worker snapshot
            // includes it.
            trackedPlaces.put(inst.location, inst);

            inst.subscription = manager.subscribe(inst.location);

            // One changeObserver watches both sources, so either becoming active requests a run.
            inst.subscription.monitored.observation.activeState.observeForever(lifetime.getOwner(), inst.changeObserver);
            inst.subscription.monitored.forecast.activeState.observeForever(lifetime.getOwner(), inst.changeObserver);
        }
    }

    final void untrack(TrackedPlace inst)
    {
        synchronized (lock)
        {
            // The observers are detached before unsubscribing, so no activation callback arrives
            // for a place that is being released.
            inst.subscription.monitored.observation.activeState.removeObserver(lifetime.getOwner(), inst.changeObserver);
            inst.subscription.monitored.forecast.activeState.removeObserver(lifetime.getOwner(), inst.changeObserver);

            // If this updater held the last subscription, the MonitoredPlace leaves MonitorManager
            // here.
            inst.subscription.unsubscribe(lifetime.getOwner());

            trackedPlaces.remove(inst.location);
        }
    }


//================================
// Worker Thread Management
//================================

    private static boolean isStale(WeatherState state)
    {
        // True if the state is missing, failed, still loading or older than 15 minutes.

        return (state == null) ||
               (state.status.isError()) ||
               (state.isInProgress()) ||
               (Formatter.hasElapsed(state.lastUpdate, 60L * 1000L * 15L));
    }

    /**
     * Each instance owns one thread and its own running flag. Stopping it clears the flag so its
     * canceller reports cancelled, and every restart builds a fresh instance.
     */
    private final class UpdateThread
    {
        /**
         * volatile so the worker sees a write made on the main thread.
         */
        volatile boolean running = true;

        final Thread thread;

        private UpdateThread(Context context)
        {
            thread = new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Every cancellation check in the pass reads running through this object,
                    // which is also passed into the loader calls.
                    final Cancellable canceller = new Cancellable() { @Override public final boolean isCancelled() { return (!running); } };

                    if (canceller.isCancelled()) return;

                    // Chooses the radar mode for loadRadar below: Full with an unexpired
                    // subscription, InputOnly otherwise.
                    final boolean paid = !SubscriptionUtils.isSubscriptionExpired(context);
                    final RadarMode mode = paid ? RadarMode.Full : RadarMode.InputOnly;

                    List<TrackedPlace> snapshot;

                    // The snapshot is taken under the lock; the loads then run without it, so
                    // track and untrack are not blocked meanwhile.
                    synchronized (lock) { snapshot = new ArrayList<>(trackedPlaces.values()); }

                    List<TrackedPlace> observationsPending = new ArrayList<>();
                    List<TrackedPlace> forecastsPending = new ArrayList<>();

                    for (TrackedPlace p : snapshot)
                    {
                        // Non-null for places built by MonitoredPlace, which seeds the
                        // observation.
                        WeatherState lastState = p.subscription.monitored.observation.getValue();

                        // Force an update when the stored state no longer matches the current subscription status.

                        String lastContent = SubscriptionUtils.isSubscriptionExpired(context) ? "" : SubscriptionStore.load(context).token;

                        // A mismatch is any empty string, or a token that does not start with the
                        // stored statusText. Example: token "abc1" with statusText "abc" matches;
                        // token "xyz" does not.
                        boolean contentMismatch = TextUtils.isEmpty(lastContent) || TextUtils.isEmpty(lastState.statusText) || !lastContent.startsWith(lastState.statusText);
                        // When unpaid, lastContent is "", so contentMismatch is true and
                        // forcedChange false; forcedChange is therefore true only when paid and
                        // the stored state does not match.
                        boolean forcedChange = (contentMismatch == paid);

                        // Hard checks for data age...

                        boolean obsStale = isStale(p.subscription.monitored.observation.getValue());
                        boolean fcastStale = isStale(p.subscription.monitored.forecast.getValue());

                        // Lists of stuff to do...

                        if ((forcedChange || obsStale) && (p.subscription.monitored.observation.isActive())) observationsPending.add(p);
                        // Like observations, a forecast is queued only while its source is active.
                        if ((fcastStale || forcedChange) && (p.subscription.monitored.forecast.isActive())) forecastsPending.add(p);
                    }

                    // Update observations first.

                    ForecastLoader loader = new ForecastLoader(context);

                    // Observations run first because the forecast pass below copies them.
                    for (TrackedPlace monitored : observationsPending)
                    {
                        // After cancellation, continue skips each remaining place without loading.
                        if (canceller.isCancelled()) continue;

                        WeatherState s = monitored.subscription.monitored.observation.getValue();
                        // A failed previous state is published as an empty one before loading, and
                        // replacing is passed on to fetchForecast.
                        boolean replacing = ((s != null) && (s.status.isError()));

                        // If the last state failed, clear it first.

                        if (replacing)
                        {
                            s = new WeatherState();

                            monitored.subscription.monitored.observation.setValue(s);
                        }

                        // Load the new one...

                        s = loader.fetchForecast(monitored.location, replacing, canceller);

                        // A cancelled result is dropped, never marked finished or published.
                        if (canceller.isCancelled()) continue;
                        
                        s.markFinished();

                        monitored.subscription.monitored.observation.setValue(s);
                    }

                    // Then update forecasts, starting from a copy of the observation.

                    for (TrackedPlace monitored : forecastsPending)
                    {
                        WeatherState s = monitored.subscription.monitored.observation.getValue();

                        if (canceller.isCancelled()) continue;

                        // Skip places whose observation is missing, loading or failed...

                        if ((s == null) || (s.isInProgress()) || (s.status.isError())) continue;

                        // Works on a copy so the stored observation is not altered; resetAt is
                        // given the copy's own lastUpdate.
                        WeatherState lastFc = s.copy();

                        lastFc.resetAt(lastFc.lastUpdate);

                        // Forecast observers see the observation-based state before the component
                        // and radar loads finish.
                        monitored.subscription.monitored.forecast.setValue(lastFc);

                        // Another copy, so the later changes don't touch the value just published.
                        s = lastFc.copy();

                        if (!s.status.isError() && !Cancellations.isCancelled(canceller))
                        {
                            // This load always uses RadarMode.Full; its motion and input fill the
                            // primary and secondary components.
                            ForecastLoader.Result info = ForecastLoader.load(loader.context, RadarMode.Full, s.location, canceller);

                            s.primaryComponent = info.motion;
                            s.secondaryComponent = info.input;
                        }

                        if (!canceller.isCancelled()) monitored.subscription.monitored.forecast.setValue(s);

                        // Load the radar tiles...

                        s = loader.loadRadar(s, mode, canceller);

                        // On cancellation the forecast source's loading is cancelled, and the
                        // partial state is not published.
                        if (canceller.isCancelled())
                        {
                            monitored.subscription.monitored.forecast.cancelLoading();

                            continue;
                        }

                        s.markFinished();

                        monitored.subscription.monitored.forecast.setValue(s);
                    }

                    // Wait for outstanding loads to finish.

                    ForecastLoader.synchronize();

                    // Try to schedule additional updates, if we're not canceled...

                    synchronized (lock)
                    {
                        // Only an uncancelled pass reschedules: restartTask after 8 × 60 × 1000 =
                        // 480,000 ms, plus an immediate tick. stopThread clears running under this
                        // same lock, so a pass that onStop stopped cannot post after onStop
                        // removed the callbacks.
                        if (!canceller.isCancelled())
                        {
                            handler.postDelayed(restartTask, 8L * 60L * 1000L);
                            scheduleRefresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Read and replaced under lock.
     */
    private UpdateThread updateThread = null;

    final void scheduleUpdate()
    {
        synchronized (lock)
        {
            // Remove-then-post merges repeated requests into one pending restart and drops any
            // delayed one.
            handler.removeCallbacks(restartTask);
            handler.post(restartTask);
        }
    }

    /**
     * Bound to the main looper, so restartTask and periodicRefresh run on the main thread even
     * when posted from the worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void scheduleRefresh()
    {
        synchronized (lock)
        {
            // The same merging applies here; the tick chain restarts at once.
            handler.removeCallbacks(periodicRefresh);

            handler.post(periodicRefresh);
        }
    }

    private void stopThread()
    {
        if (updateThread != null)
        {
            UpdateThread t = updateThread;

            try
            {
                // Written under the lock so the write cannot land between the worker's final
                // cancellation check and its reposting.
                synchronized (lock) { t.running = false; }
            }

            catch (Exception ex) { ex.printStackTrace(); }

            updateThread = null;
        }
    }


//================================
// Other Runnables
//================================

    private final Runnable restartTask = new Runnable()
    {
        @Override
        public final void run()
        {
            synchronized (lock)
            {
                // Also drops any other queued copy of itself, such as the delayed restart.
                handler.removeCallbacks(this);

                // Restart the update thread only while the owner is at least started...

                if (lifetime.isAtLeast(LifetimeState.STARTED))
                {
                    // Stops the current worker before replacing it; the old thread may still be
                    // finishing a load while the new one starts.
                    stopThread();
                    stopThread();

                    // getContext is read here on the main thread and captured by the worker.
                    updateThread = new UpdateThread(getContext());

                    updateThread.thread.start();
                }
            }
        }
    };

    private final Runnable periodicRefresh = new Runnable()
    {
        @Override
        public final void run()
        {
            synchronized (lock)
            {
                manager.emitTick();

                // Reposts itself every 1000 × 60 × 2 = 120,000 ms until onStop removes it.
                handler.postDelayed(this, 1000L * 60L * 2L);
            }
        }
    };
}
