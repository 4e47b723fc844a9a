/*
 * Feeds the Today RecyclerView its cards. setWeather stores the forecast and the time, picks a
 * card sequence and passes it to updateSections, which diffs it against sections and sends remove,
 * insert and change notifications. Each section pairs a card type with the hash of the forecast
 * location; the pair gives the stable id and the type's ordinal gives the view type. Attached
 * holders are tracked so setStarted and window attach or detach can show or hide them, and their
 * scroll callbacks are refreshed by scrollListener, which the owner adds to the RecyclerView.
 */
package weather.components.today;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.util.Pair;
import weather.components.FragmentManagerHost;
import weather.components.RecyclerViewProvider;
import weather.components.forecast.NextDaysViewHolder;
import weather.components.ui.ListItem;
import weather.forecast.ForecastUtils;
import weather.forecast.WeatherState;

/**
 * Adapter for the Today view that manages the card sections of the UI.
 */
public final class TodayAdapter extends RecyclerView.Adapter<TodayCardHolder> implements RecyclerViewProvider, TodayCallbacks {
    /**
     * Held weakly, so the adapter does not keep the host alive; get() returns null once the host
     * is collected, and that null is what new radar holders then receive.
     */
    private final WeakReference<FragmentManagerHost> presenterRef;

    public final boolean showFooter;
    /**
     * Each entry pairs a card type with the location hash computed in updateSections.
     */
    public final List<Pair<CardType, Integer>> sections = new ArrayList<>();

    // Defaults to the time the adapter was created
    public long lastUpdated = System.currentTimeMillis();
    // Weather object containing forecast
    public WeatherState forecast;
    // Keep a set of attached holders
    public Set<TodayCardHolder> holders = new LinkedHashSet<>();

    public boolean started = false;

    public TodayAdapter(FragmentManagerHost host, boolean free) {
        presenterRef = new WeakReference<>(host);
        setHasStableIds(true);
        showFooter = free;
    }

    @Override
    public final int getItemCount() {
        return sections.size();
    }

    @Override
    public final long getItemId(int i) {
        // With stable ids on, the id comes from type plus location hash, so a card keeps its id
        // across weather updates for one place, while a new location changes every id.
        return sections.get(i).hashCode();
    }

    @Override
    public final TodayCardHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Reverses getItemViewType, which returns the enum ordinal.
        CardType type = CardType.values()[viewType];
        switch (type) {
            case Summary:
                return new TodaySummaryHolder(parent);
            case CurrentDetails:
                return new HourCurrentView(parent);
            case DayLight:
                return new TodaySunHolder(parent);
            case Hourline:
                return new HourlineView(parent);
            case Radar:
                return new RadarCardHolder(parent, presenterRef.get(), true);
            case RadarFree:
                return new RadarCardHolder(parent, presenterRef.get(), false);
            case Precipitation:
                return new PrecipitationView(parent);
            case NextDays:
                return new NextDaysViewHolder(parent);
            case FooterPadding:
                return new PaddingCardHolder(parent);
            case FooterBackToTop:
                return new BackToTopCardHolder(parent, this);
            case FooterSubscribe:
                return new SubscribeCardHolder(parent);
            default:
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(TodayCardHolder holder, int position) {
        // Every card gets the same forecast and update time; the position is not used.
        holder.updateWeather(forecast, lastUpdated);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for getRecyclerView; onDetachedFromRecyclerView clears it again.
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onItemAdded(ListItem li) {
        listeners.add(li);
        li.getItemId();
        li.refresh();
    }

    public void updateSections(CardType... types) {
        Set<Pair<CardType, Integer>> oldItems = new HashSet<>(sections);
        Set<Pair<CardType, Integer>> newItems = new LinkedHashSet<>();
        // forecast must already be set, as setWeather does first; duplicate types in the argument
        // collapse in the LinkedHashSet.
        int placeHash = forecast.location.hashCode();
        for(CardType t : types) {
            newItems.add(new Pair<>(t, placeHash));
        }

        // Remove all items that are no longer present
        for (int i = sections.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the indices of entries not yet visited valid after each
            // removal.
            if (!newItems.contains(sections.get(i))) {
                sections.remove(i);
                notifyItemRangeRemoved(i, 1);
            }
        }

        // Next loop through all new items
        List<Pair<CardType, Integer>> newSectionItems = new ArrayList<>(newItems);
        // Positions follow the new order, with survivors keeping their old relative order.
        // Example: going from the default to the precipitation sequence removes nothing, reports
        // Summary, Hourline and Radar changed at 0 to 2, inserts Precipitation at 3 and reports
        // the rest changed at 4 to 7.
        for (int i = 0; i < newSectionItems.size(); i++) {
            Pair<CardType, Integer> item = newSectionItems.get(i);
            if (oldItems.contains(item)) {
                // Existing item: notify that it changed
                notifyItemRangeChanged(i, 1, null);
            } else {
                // New item: insert it at its position
                sections.add(i, item);
                notifyItemRangeInserted(i, 1);
            }
        }
    }

    /**
     * Binds the cards to the clock time of this call; the radar sequence is chosen while rain
     * falls within the next hour.
     */
    public void setWeather(WeatherState weather) {
        forecast = weather;
        lastUpdated = System.currentTimeMillis();
        // Rain is searched from now up to one hour ahead; any period found selects the
        // precipitation sequence unless the footer sequence takes precedence.
        boolean showRadar = ForecastUtils.findFirstRainPeriod(weather.entries, lastUpdated, lastUpdated + DateUtils.HOUR_IN_MILLIS) != null;
        updateSections(CardSequences.sequenceFor(showRadar, showFooter));
    }

    /**
     * Only holders attached right now are toggled; ones attached later check started themselves in
     * onViewAttachedToWindow.
     */
    public void setStarted(boolean started) {
        this.started = started;
        for (TodayCardHolder holder : holders) {
            if (started) holder.show();
            else holder.hide();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return sections.get(position).first.ordinal();
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Null before onAttachedToRecyclerView and after onDetachedFromRecyclerView.
        return recyclerView;
    }

    @Override
    public final void onViewAttachedToWindow(TodayCardHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Tracking the holder lets setStarted reach it; onItemAdded also refreshes its scroll
        // callbacks once right away.
        holders.add(holder);
        // Attach scroll callbacks
        onItemAdded(holder.scrollCallbacks);
        // Run the card startup callback
        if (started) holder.show();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onItemRemoved(ListItem li) {
        listeners.remove(li);
    }

    @Override
    public final void onViewDetachedFromWindow(TodayCardHolder holder) {
        // Undoes the attach steps in reverse: hide while still started, stop scroll refreshes,
        // then forget the holder.
        if (started) holder.hide();
        onItemRemoved(holder.scrollCallbacks);
        holders.remove(holder);
        super.onViewDetachedFromWindow(holder);
    }

    final List<ListItem> listeners = new ArrayList<ListItem>();
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Each scroll event refreshes every registered callback in registration order.
            for (int i = 0; i < listeners.size(); i++) {
                ListItem li = listeners.get(i);
                li.getItemId();
                li.refresh();
            }
        }
    };

    private RecyclerView recyclerView;
}
