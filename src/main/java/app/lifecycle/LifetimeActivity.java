/*
 * Gives an activity a Lifetime keyed by an id that is written to the saved instance state and read
 * back on recreation, so the recreated activity obtains the same Lifetime. Forward events reach
 * observers after the superclass call and backward events before it. postDestroy receives
 * isFinishing, so retained observers outlive a non-finishing destroy.
 */
package app.lifecycle;

import android.os.Bundle;

// Provides a Lifetime to control model observers.
public abstract class LifetimeActivity extends android.support.v7.app.AppCompatActivity
        implements LifetimeOwner
{
    @Override public final Lifetime getLifetime()
    {
        return this.lifetime;
    }

    public Lifetime lifetime = null;

    private long lifetimeId = 0;
    private static long nextLifetimeId = 0;

    @Override protected void onCreate(final Bundle savedState)
    {
        if (savedState == null)
        {
            // The counter is static and pre-incremented, so the first new id in a process is 1.
            this.lifetimeId = (++LifetimeActivity.nextLifetimeId);
        }
        else
        {
            this.lifetimeId = savedState.getLong("LifetimeActivity.Lifetime.Id");
            // A restored id may come from an earlier process: later ids start past it.
            LifetimeActivity.nextLifetimeId = Math.max(LifetimeActivity.nextLifetimeId, this.lifetimeId);
        }
        this.lifetime = Lifetime.obtain(
                this,
                this.lifetimeId,
                this.getTaskId()
        );
        // attach comes before super.onCreate, so observers added during it start at PRECREATE and
        // get onCreate from dispatchCreate afterwards.
        this.lifetime.attach(this, this);
        super.onCreate(savedState);
        this.lifetime.dispatchCreate();
    }

    @Override protected void onDestroy()
    {
        this.lifetime.dispatchDestroy();
        super.onDestroy();
        this.lifetime.postDestroy(this.isFinishing());
        this.lifetime = null;
    }

    @Override protected void onPause()
    {
        this.lifetime.dispatchPause();
        super.onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        this.lifetime.dispatchResume();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        outState.putLong("LifetimeActivity.Lifetime.Id", this.lifetimeId);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart()
    {
        super.onStart();
        this.lifetime.dispatchStart();
    }

    @Override protected void onStop()
    {
        this.lifetime.dispatchStop();
        super.onStop();
    }
}
