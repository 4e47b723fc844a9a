/*
 * Keeps at most one model per class for each Lifetime, built on the first get through the
 * no-argument constructor and stored in a map weakly keyed by Lifetime. Each new model is bound to
 * its Lifetime by an anonymous retained observer. That observer forwards attach, start, pause,
 * stop and finishing to the instance, and removes it from the store on detach. Because the
 * observer is retained, a model outlives a non-finishing destroy and is returned again to the
 * recreated owner. A finishing destroy detaches it, so the next get builds a fresh one.
 */
package app.lifecycle;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class LifetimeModel
{
    private final static class ModelStore
    {
        final Map<Class<?>, Object> models;
        private ModelStore()
        {
            this.models = new HashMap<>();
        }
    }

    /**
     * Weak keys, so this store alone does not keep a Lifetime reachable.
     */
    static final WeakHashMap<Lifetime, ModelStore> modelsByLifetime =
            new WeakHashMap<>();

    protected static void onCreate() {}
    protected static void onResume() {}
    protected static void onDestroy() {}

    /**
     * Returns null once postDestroy has cleared the Lifetime's context, until the next attach sets
     * it again.
     */
    public final Context getContext()
    {
        Lifetime lifetime = this.lifetime;
        if (lifetime.context != null)
        {
            return lifetime.context.get();
        }
        return null;
    }

    protected Lifetime lifetime;

    @SuppressWarnings("unchecked")
    public static <T extends LifetimeModel>
    T get(LifetimeOwner owner, Class<T> type)
    {
        // A null Lifetime, as before the owner's onCreate or after its onDestroy, falls through to
        // the exception at the end.
        Lifetime lifetime = owner.getLifetime();
        if (lifetime != null)
        {
            try
            {
                ModelStore models = LifetimeModel.modelsByLifetime.get(lifetime);
                if (models == null)
                {
                    models = new ModelStore();
                    LifetimeModel.modelsByLifetime.put(lifetime, models);
                }
                LifetimeModel instance = (LifetimeModel) models.models.get(type);
                if (instance == null)
                {
                    // Needs an accessible no-argument constructor; any failure is rethrown by the
                    // catch below as UnsupportedOperationException.
                    instance = type.newInstance();
                    models.models.put(type, instance);
                    // Set before addObserver because attach calls onAttach, which may already use
                    // getContext.
                    instance.lifetime = lifetime;
                    // The model is dropped from the store when its observer detaches
                    final LifetimeModel model = instance;
                    lifetime.addObserver(new LifetimeObserver()
                    {
                        @Override protected void attach(ObserverConfig config)
                        {
                            // Requests catch-up, so a model first obtained while the Lifetime is
                            // STARTED or RESUMED gets onStart right after onAttach.
                            config.observesLifecycle = true;
                            model.onAttach();
                        }

                        @Override protected final void onCreate()
                        {
                            LifetimeModel.onCreate();
                        }

                        @Override protected void onStart()
                        {
                            model.onStart();
                        }

                        @Override protected final void onResume()
                        {
                            LifetimeModel.onResume();
                        }

                        @Override protected void onPause()
                        {
                            model.onPause();
                        }

                        @Override protected void onStop()
                        {
                            model.onStop();
                        }

                        @Override protected final void onDestroy()
                        {
                            LifetimeModel.onDestroy();
                        }

                        @Override protected void onFinishing()
                        {
                            model.onFinishing();
                        }

                        @Override protected final void onDetach()
                        {
                            ModelStore models = LifetimeModel.modelsByLifetime.get(lifetime);
                            if (models != null)
                            {
                                // getClass equals the requested type because newInstance built
                                // exactly that class; a store left empty is dropped from the map.
                                models.models.remove(model.getClass());
                                if (models.models.isEmpty())
                                {
                                    LifetimeModel.modelsByLifetime.remove(lifetime);
                                }
                            }
                        }
                    }, true);
                }
                return (T) instance;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new UnsupportedOperationException(e.toString());
            }
        }
        throw new UnsupportedOperationException(
                "LifetimeModel must be acquired with a valid life: " + type.getName());
    }

    protected void onAttach() {}
    protected void onStart() {}
    protected void onPause() {}
    protected void onStop() {}
    protected void onFinishing() {}
}
