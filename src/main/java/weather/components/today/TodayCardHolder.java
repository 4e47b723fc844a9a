/*
 * Base RecyclerView holder for the today cards. It inflates a layout into the parent without
 * attaching it. updateWeather calls the subclass's bind only when the pinned time or the state's
 * status object differs from the last call. show and hide set a visible flag and then run onShow
 * or onHide hooks, which do nothing unless a subclass overrides them.
 */
package weather.components.today;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import weather.components.ui.ListItem;
import weather.forecast.FetchResult;
import weather.forecast.WeatherState;

public abstract class TodayCardHolder extends RecyclerView.ViewHolder
{
    /**
     * Compared with !=, so a different status object with equal content still causes a rebind. A
     * null weather counts as a null status.
     */
    private FetchResult boundStatus = null;

    /**
     * Starts at 0, so a first call with pinned 0 and a null status binds nothing.
     */
    private long lastTime = 0;

    private boolean visible = false;

    final ListItem scrollCallbacks = new ListItem()
    {
        @Override
        public final int getItemId()
        {
            // The id reported for scrolling is the item view's current top position in pixels.
            // refresh does nothing.
            return itemView.getTop();
        }

        @Override
        public final void refresh()
        {
            noOp();
        }
    };

    public TodayCardHolder(ViewGroup parent, int layoutId)
    {
        super(LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false));
    }

    protected abstract void bind(WeatherState weatherState, long pinned);

    public final void updateWeather(WeatherState weatherState, long pinned)
    {
        FetchResult status = (weatherState == null) ? null : weatherState.status;

        if (pinned != lastTime || boundStatus != status)
        {
            lastTime = pinned;
            boundStatus = status;

            bind(weatherState, pinned);
        }
    }

    protected void onShow()
    {
    }

    protected void onHide()
    {
    }

    public final void hide()
    {
        visible = false;
        onHide();
    }

    public final void show()
    {
        visible = true;
        onShow();
    }

    protected static void noOp()
    {
    }
}
