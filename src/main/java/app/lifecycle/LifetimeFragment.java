/*
 * Gives a support fragment a Lifetime in the same way as the activity does: the id comes from a
 * per-class counter or from saved state. Forward events are dispatched after the superclass call
 * and backward ones before it. Destroy always passes finishing as true, so every observer is
 * detached and the Lifetime leaves the registry whenever the fragment is destroyed.
 */
package app.lifecycle;

import android.os.Bundle;

public class LifetimeFragment extends android.support.v4.app.Fragment implements LifetimeOwner
{
    @Override public final Lifetime getLifetime()
    {
        return this.lifetime;
    }

    /**
     * Reads the same Bundle key as LifetimeDialogFragment. Obtain and attach happen before super.onCreate, and
     * create is dispatched after it.
     */
    @Override public void onCreate(Bundle savedState)
    {
        if (savedState == null)
        {
            // This counter is separate from the activity's, so ids can repeat across classes; the
            // owner class in the Lifetime key keeps them apart.
            this.lifetimeId = (++LifetimeFragment.nextLifetimeId);
        }
        else
        {
            this.lifetimeId = savedState.getLong("LifetimeFragment.Lifetime.Id");
            // A restored id may come from an earlier process: later ids start past it.
            LifetimeFragment.nextLifetimeId = Math.max(LifetimeFragment.nextLifetimeId, this.lifetimeId);
        }
        // The task id is taken from the hosting activity.
        this.lifetime = Lifetime.obtain(this, this.lifetimeId, this.getActivity().getTaskId());
        this.lifetime.attach(this, this.getContext());
        super.onCreate(savedState);
        this.lifetime.dispatchCreate();
    }

    @Override public final void onResume()
    {
        super.onResume();
        this.lifetime.dispatchResume();
    }

    @Override public final void onPause()
    {
        this.lifetime.dispatchPause();
        super.onPause();
    }

    @Override public final void onDestroy()
    {
        this.lifetime.dispatchDestroy();
        super.onDestroy();
        this.lifetime.postDestroy(true);
        this.lifetime = null;
    }

    @Override public final void onStart()
    {
        super.onStart();
        this.lifetime.dispatchStart();
    }

    @Override public final void onStop()
    {
        this.lifetime.dispatchStop();
        super.onStop();
    }

    @Override public final void onSaveInstanceState(Bundle savedState)
    {
        savedState.putLong("LifetimeFragment.Lifetime.Id", this.lifetimeId);
        super.onSaveInstanceState(savedState);
    }

    private Lifetime lifetime = null;
    private long lifetimeId = 0;
    private static long nextLifetimeId = 0;
}
