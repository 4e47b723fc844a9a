package app.lifecycle;

import android.os.Bundle;

public class LifetimeDialogFragment extends android.support.v4.a.h implements LifetimeOwner
{
    @Override public final Lifetime getLifetime()
    {
        return this.lifetime;
    }

    /**
     * Reads the same Bundle key as LifetimeFragment. Obtain and attach happen before super.a, and
     * create is dispatched after it.
     */
    @Override public void a(Bundle savedState)
    {
        if (savedState == null)
        {
            this.lifetimeId = (++LifetimeDialogFragment.nextLifetimeId);
        }
        else
        {
            this.lifetimeId = savedState.getLong("LifetimeFragment.Lifetime.Id");
        }
        this.lifetime = Lifetime.obtain(this, this.lifetimeId, this.i().getTaskId());
        this.lifetime.attach(this, this.h());
        super.a(savedState);
        this.lifetime.dispatchCreate();
    }

    @Override public final void u()
    {
        super.u();
        this.lifetime.dispatchResume();
    }

    @Override public final void v()
    {
        this.lifetime.dispatchPause();
        super.v();
    }

    @Override public final void w()
    {
        this.lifetime.dispatchDestroy();
        super.w();
        // Always finishing, so retained observers and models are dropped and the Lifetime is
        // unregistered.
        this.lifetime.postDestroy(true);
        this.lifetime = null;
    }

    @Override public final void d()
    {
        super.d();
        this.lifetime.dispatchStart();
    }

    @Override public final void e()
    {
        this.lifetime.dispatchStop();
        super.e();
    }

    @Override public final void e(Bundle savedState)
    {
        savedState.putLong("LifetimeFragment.Lifetime.Id", this.lifetimeId);
        super.e(savedState);
    }

    private Lifetime lifetime = null;
    private long lifetimeId = 0;
    /**
     * A per-class counter. Overlapping ids with other classes are harmless because the key
     * includes the class.
     */
    private static long nextLifetimeId = 0;
}
