/*
 * Serves as the base for anything tied to a Lifetime. attach binds it to one Lifetime at a time
 * and asks the subclass, through an ObserverConfig, whether it wants lifecycle callbacks; if so,
 * it replays them up to the current state. detach calls onDetach and unbinds. Lifetime calls both
 * under its observer lock and drives the other hooks.
 */
package app.lifecycle;

class LifetimeObserver
{
    public final class ObserverConfig
    {
        public boolean observesLifecycle = false;
    }

    public final boolean isAtLeast(LifetimeState state)
    {
        return (this.lifetime != null) && this.lifetime.isAtLeast(state);
    }

    Lifetime lifetime = null;
    /**
     * Read by Lifetime.postDestroy to keep this observer across a non-finishing destroy.
     */
    boolean retained = false;

    final void attach(Lifetime lifetime)
    {
        if (this.lifetime == null)
        {
            this.lifetime = lifetime;

            ObserverConfig config = new ObserverConfig();
            this.attach(config);
            if (config.observesLifecycle == true)
            {
                // lifetime is already set, so isAtLeast works here; attaching while RESUMED yields
                // onCreate, onStart and onResume in that order, as forward dispatch would.
                if (this.isAtLeast(LifetimeState.CREATED))
                {
                    this.onCreate();
                }
                if (this.isAtLeast(LifetimeState.STARTED))
                {
                    this.onStart();
                }
                if (this.isAtLeast(LifetimeState.RESUMED))
                {
                    this.onResume();
                }
            }
        }
        else
        {
            throw new UnsupportedOperationException(
                    "An observer instance can only belong to one lifetime.");
        }
    }

    final void detach()
    {
        if (this.lifetime != null)
        {
            this.onDetach();
            this.lifetime = null;
        }
        else
        {
            throw new UnsupportedOperationException(
                    "This observer is not attached to a lifetime"
            );
        }
    }

    protected void attach(ObserverConfig config) {}
    protected void onDetach() {}
    protected void onFinishing() {}
    protected void onCreate() {}
    protected void onResume() {}
    protected void onPause() {}
    protected void onStart() {}
    protected void onStop() {}
    protected void onDestroy() {}
}
