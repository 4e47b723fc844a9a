/*
 * Robolectric tests of the lifecycle helpers. The first checks that LiveData delivers only to
 * started owners, the second that a restored LifetimeActivity does not share its lifetime with a
 * fresh one, and the third that a CompletionGate holds a posted task until its three LatestValue
 * sources have values. Deliveries are expected to go through the main looper, so each test idles
 * it before asserting.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.util.CompletionGate;
import app.util.LatestValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest
{
    /**
     * An empty concrete subclass, so Robolectric has an activity with a lifetime to build.
     */
    public static class OwnerActivity extends LifetimeActivity {}

    @Test public void deliversToStartedOwnersAndHoldsBackFromStoppedOnes()
    {
        ActivityController<OwnerActivity> started = Robolectric.buildActivity(OwnerActivity.class).setup();
        // setup() creates, starts and resumes the activity, and pause().stop() then leaves this
        // owner stopped before it begins observing.
        ActivityController<OwnerActivity> stopped = Robolectric.buildActivity(OwnerActivity.class).setup().pause().stop();
        LiveData<String> data = new LiveData<>();
        List<String> toStarted = new ArrayList<>();
        List<String> toStopped = new ArrayList<>();
        data.observe(started.get(), toStarted::add);
        data.observe(stopped.get(), toStopped::add);

        data.setValue("rain");
        // Delivery is queued on the main looper, so the looper must be idled before the lists are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("rain"), toStarted);
        assertEquals(List.of(), toStopped);

        // Starting the stopped owner again is expected to hand it the value it missed.
        stopped.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("rain"), toStopped);
    }

    @Test public void anActivityStartedAfterARestoreGetsALifetimeOfItsOwn()
    {
        ActivityController<OwnerActivity> first = Robolectric.buildActivity(OwnerActivity.class).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // As after process death: the restored id is ahead of the counter
        saved.putLong("LifetimeActivity.Lifetime.Id", saved.getLong("LifetimeActivity.Lifetime.Id") + 1);
        OwnerActivity restored = Robolectric.buildActivity(OwnerActivity.class).setup(saved).get();
        OwnerActivity fresh = Robolectric.buildActivity(OwnerActivity.class).setup().get();
        // The fresh activity must not reuse the lifetime of the restored one, even though the
        // restored id was pushed ahead of the counter.
        assertNotSame(restored.getLifetime(), fresh.getLifetime());
    }

    @Test public void aGateOverThreeQueuesRunsOnceAllThreeHaveValues()
    {
        LatestValue<String> place = new LatestValue<>();
        LatestValue<String> permission = new LatestValue<>();
        LatestValue<String> units = new LatestValue<>();
        CompletionGate gate = new CompletionGate(place, permission, units);
        List<String> ran = new ArrayList<>();
        // The task reads all three values, so running it before every source is set would put null
        // into the string.
        gate.post(() -> ran.add(place.value + " " + permission.value + " " + units.value));
        place.setValue("Halifax");
        permission.setValue("granted");
        units.setValue("metric");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Halifax granted metric"), ran);
    }
}
