package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest
{
    public static class OwnerActivity extends LifetimeActivity {}

    @Test public void deliversToStartedOwnersAndHoldsBackFromStoppedOnes()
    {
        ActivityController<OwnerActivity> started = Robolectric.buildActivity(OwnerActivity.class).setup();
        ActivityController<OwnerActivity> stopped = Robolectric.buildActivity(OwnerActivity.class).setup().pause().stop();
        LiveData<String> data = new LiveData<>();
        List<String> toStarted = new ArrayList<>();
        List<String> toStopped = new ArrayList<>();
        data.observe(started.get(), toStarted::add);
        data.observe(stopped.get(), toStopped::add);

        data.setValue("rain");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("rain"), toStarted);
        assertEquals(List.of(), toStopped);

        stopped.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("rain"), toStopped);
    }
}
