package app.lifecycle;

import android.os.Bundle;

public class LifetimeFragment extends android.support.v4.a.g implements LifetimeOwner
{
    @Override public final Lifetime getLifetime()
    {
        return this.lifetime;
    }

    /**
     * The id comes from the counter or from the Bundle key written in e(Bundle). Obtain and attach
     * happen before super.a, and create is dispatched after it.
     */
    @Override public void a(Bundle savedState)
    {
        if (savedState == null)
        {
            this.lifetimeId = (++LifetimeFragment.nextLifetimeId);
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

    @Override public void u()
    {
        super.u();
        this.lifetime.dispatchResume();
    }

    @Override public void v()
    {
        this.lifetime.dispatchPause();
        super.v();
    }

    @Override public void w()
    {
        this.lifetime.dispatchDestroy();
        super.w();
        // Always finishing: every observer, including retained ones, is detached and the registry
        // entry is removed.
        this.lifetime.postDestroy(true);
        this.lifetime = null;
    }

    @Override public void d()
    {
        super.d();
        this.lifetime.dispatchStart();
    }

    @Override public void e()
    {
        this.lifetime.dispatchStop();
        super.e();
    }

    @Override public void e(Bundle savedState)
    {
        savedState.putLong("LifetimeFragment.Lifetime.Id", this.lifetimeId);
        super.e(savedState);
    }

    protected Lifetime lifetime = null;

    private long lifetimeId = 0;
    /**
     * The counter is separate from other owner classes. The key includes the class, so equal ids
     * do not collide.
     */
    private static long nextLifetimeId = 0;
}
