package app.lifecycle;

import android.os.Bundle;

public class LifetimeDialogFragment extends android.support.v4.app.DialogFragment implements LifetimeOwner
{
    @Override public final Lifetime getLifetime()
    {
        return this.lifetime;
    }

    /**
     * The id comes from the counter or from the Bundle key written in onSaveInstanceState. Obtain and attach
     * happen before super.onCreate, and create is dispatched after it.
     */
    @Override public void onCreate(Bundle savedState)
    {
        if (savedState == null)
        {
            this.lifetimeId = (++LifetimeDialogFragment.nextLifetimeId);
        }
        else
        {
            this.lifetimeId = savedState.getLong("LifetimeFragment.Lifetime.Id");
            // A restored id may come from an earlier process: later ids start past it.
            LifetimeDialogFragment.nextLifetimeId = Math.max(LifetimeDialogFragment.nextLifetimeId, this.lifetimeId);
        }
        this.lifetime = Lifetime.obtain(this, this.lifetimeId, this.getActivity().getTaskId());
        this.lifetime.attach(this, this.getContext());
        super.onCreate(savedState);
        this.lifetime.dispatchCreate();
    }

    @Override public void onResume()
    {
        super.onResume();
        this.lifetime.dispatchResume();
    }

    @Override public void onPause()
    {
        this.lifetime.dispatchPause();
        super.onPause();
    }

    @Override public void onDestroy()
    {
        this.lifetime.dispatchDestroy();
        super.onDestroy();
        // Always finishing: every observer, including retained ones, is detached and the registry
        // entry is removed.
        this.lifetime.postDestroy(true);
        this.lifetime = null;
    }

    @Override public void onStart()
    {
        super.onStart();
        this.lifetime.dispatchStart();
    }

    @Override public void onStop()
    {
        this.lifetime.dispatchStop();
        super.onStop();
    }

    @Override public void onSaveInstanceState(Bundle savedState)
    {
        savedState.putLong("LifetimeFragment.Lifetime.Id", this.lifetimeId);
        super.onSaveInstanceState(savedState);
    }

    protected Lifetime lifetime = null;

    private long lifetimeId = 0;
    /**
     * The counter is separate from other owner classes. The key includes the class, so equal ids
     * do not collide.
     */
    private static long nextLifetimeId = 0;
}
