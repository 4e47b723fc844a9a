/*
 * Pairs a source LiveData with an owner so its values can be copied into another LiveData.
 * subscribe adds a retained observer on the owner's Lifetime that passes each delivered value to
 * the sink's setValue, where the sink's isDifferent still filters out repeats.
 */
package app.lifecycle;

public final class LiveDataBinder
{
    private static final class BoundSource<X> implements LiveDataSource<X>
    {
        private final LiveData<X> data;
        private final LifetimeOwner life;

        private BoundSource(LifetimeOwner life, LiveData<X> data)
        {
            this.life = life;
            this.data = data;
        }

        /**
         * Each call wraps the sink in a new Observer instance.
         */
        @Override public final void subscribe(final LiveData<? super X> sink)
        {
            this.data.observeForever(
                    this.life,
                    new Observer<X>() {
                        @Override public final void onChanged(X value)
                        {
                            sink.setValue(value);
                        }
                    }
                );
        }
    }
    public interface LiveDataSource<X>
    {
        void subscribe(LiveData<? super X> sink);
    }

    public static <X> LiveDataSource<X> bind(LifetimeOwner life, LiveData<X> data)
    {
        return new BoundSource<X>(life, data);
    }
}
