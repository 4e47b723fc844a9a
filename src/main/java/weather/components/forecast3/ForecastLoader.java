/*
 * Builds a WeatherState for a location by downloading an XML forecast report, and can then turn
 * radar frames into a short-range precipitation nowcast. fetchForecast parses the report's
 * weather, token, timestamp, ncdata, cpdata and radar elements into a fresh state, pads the hourly
 * timeline, rewrites period descriptions and interpolates the current conditions. loadRadar works
 * on a copy of that state: it downloads recent radar tiles, cleans them with RenderScript filters,
 * derives motion fields between frames and merges the sampled precipitation back into the
 * timeline. One static LOCK serialises the report download, the tile fetches in load and the radar
 * processing. loadRadar needs the location, timestamps, fetchTime and timeline that fetchForecast
 * fills in.
 */
package weather.components.forecast3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.net.NetworkUtils;
import app.util.CollectionUtils;
import com.rainbreak.apps.weather.base.R;
import elrivik.util.Cancellable;
import elrivik.util.Cancellations;
import elrivik.util.Formatter;
import elrivik.geo.GeoPoint;
import elrivik.io.xml.AttributeMap;
import elrivik.io.xml.XmlAttributes;
import elrivik.io.xml.XmlNodeWalker;
import elrivik.io.xml.XmlStreamParser;
import weather.render.Copier;
import weather.render.DilateScript;
import weather.render.ErodeScript;
import weather.render.Smoother;
import weather.render.Trim;
import weather.components.ForecastPeriod;
import weather.components.forecast2.Verbosity;
import weather.components.forecast2.WeatherSummary;
import weather.forecast.Alert;
import weather.forecast.Conditions;
import weather.forecast.ConditionsParser;
import weather.forecast.ForecastEntry;
import weather.forecast.ForecastTimeline;
import weather.forecast.ForecastUtils;
import weather.forecast.HourlyForecastParser;
import weather.forecast.Observation;
import weather.forecast.Places;
import weather.forecast.Precipitation;
import weather.forecast.PrecipitationMerger;
import weather.forecast.Timeline;
import weather.forecast.TimelineEditor;
import weather.forecast.ValueMerger;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.forecast.WeatherValues.WeatherField;
import weather.forecast.WeightedMerger;
import weather.variants.SubscriptionUtils;
import weather.variants.billing.SubscriptionStore;

public final class ForecastLoader
{
    /**
     * Static, so it is shared by every loader instance; load, synchronize, the report download in
     * fetchForecast and the radar work in loadRadar all take it, so at most one of them runs at a
     * time.
     */
    private static final Object LOCK = new Object();
    public final RadarTiles cache;
    public final Context context;

    public ForecastLoader(Context context)
    {
        this.cache = new RadarTiles(context);
        this.context = context;
    }

    /**
     * Starts at the timeline entry covering time and walks forward to the first entry whose first
     * precipitation element is not None. That entry alone decides the result: Snow if any of its
     * precipitation elements is snow, otherwise Rain. Rain is also returned when time is outside
     * the timeline or no later entry precipitates, e.g. entries [None], [Rain, Snow] gives Snow.
     */
    private static RadarTiles.ComponentType precipitationType(WeatherState state, long time)
    {
        RadarTiles.ComponentType type = RadarTiles.ComponentType.Rain;

        // A negative index means no entry covers the time, so the scan is skipped and the default
        // stays.
        if (state.timeline.indexAt(time) >= 0)
            for (int i = state.timeline.indexAt(time); i < state.timeline.entries.size(); i++)
            {
                Precipitation[] precip = state.timeline.getEntry(i).conditions.get(WeatherField.Precipitation);

                // Null or empty arrays and entries whose first element is None count as dry and
                // are passed over.
                if (precip != null && precip.length > 0 && precip[0].type != Precipitation.PrecipType.None)
                {
                    boolean snow = false;

                    for (Precipitation p : precip)
                        snow |= p.type.isSnow();

                    // The first precipitating entry decides the type
                    if (snow)
                        type = RadarTiles.ComponentType.Snow;

                    break;
                }
            }

        return type;
    }

    /**
     * Runs entirely under LOCK. Outside MotionOnly it sizes the fetch from the screen and fetches
     * two frames; in MotionOnly both frames stay null.
     */
    public static Result load(Context context, RadarMode mode, GeoPoint location, Cancellable cancellable)
    {
        synchronized (LOCK)
        {
            RadarFrame input = null;
            RadarFrame precip = null;

            if (mode != RadarMode.MotionOnly)
            {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The density is capped at 160, so on a 420 dpi screen px is 160 and larger
                // densities do not raise the scale.
                float px = Math.min(dm.densityDpi, 160);
                float minW = dm.widthPixels / dm.xdpi;
                float minH = dm.heightPixels / dm.ydpi;
                // The longer screen side in inches times px. For 1080x1920 pixels at 420 xdpi and
                // ydpi: 2.57 and 4.57 inches, so min is about 731.
                float min = Math.max(minW, minH) * px;

                int scale = 256;

                // Scale grows in steps of 256 until it reaches min, up to 1024. With min 731: 256
                // becomes 512, then 768, which is at least 731, so the loop stops at 768.
                for (int i = 2; i < 5; i++)
                {
                    if (scale >= min)
                        break;

                    scale = i * 256;
                }

                // The frame fetched with false is passed first, so the Result constructor stores
                // it in motion; the one fetched with true becomes input.
                precip = RadarTiles.fetch(location, scale, false, cancellable);
                input = RadarTiles.fetch(location, scale, true, cancellable);
            }

            return new Result(precip, input);
        }
    }

    // Waits for any running load to finish
    public static void synchronize()
    {
        // The empty block only acquires and releases LOCK, so the call blocks until the current
        // holder leaves; it does not stop a new load from starting afterwards.
        synchronized (LOCK)
        {
        }
    }

    /**
     * Rewrites state.cache.periods in place. Each period is clipped to the span from lastUpdate to
     * the end of the timeline's last entry. A period that is covered enough gets a new Observation
     * built from generated summaries. A period that is not covered enough and has already started
     * is dropped. Any other period is kept as it is, in its original order.
     */
    private static void describePeriods(Context context, WeatherState state)
    {
        List<Observation> discussions = new ArrayList<>();

        for (Observation obs : state.cache.periods)
        {
            Observation discussion = obs;

            long start = Math.max(obs.start, state.lastUpdate);
            // Reads the end of the last timeline entry, so the timeline is expected to hold at
            // least one entry.
            long end = Math.min(obs.end, state.timeline.getEnd(state.timeline.entries.size() - 1));
            long duration = end - start;
            long desired = obs.end - obs.start;

            // Rewrite when the covered span is short of the full period by at most 4 hours, or
            // covers more than 2 hours right up to the period's end. Period 06:00-18:00 with
            // lastUpdate 09:00: 9 h plus 4 h reaches 12 h. With lastUpdate 15:00: 3 h fails the
            // first test but passes the second. With lastUpdate 17:00 both fail.
            if (duration + 14400000L >= desired || (duration > 7200000L && end == obs.end))
            {
                List<WeatherSummary> descriptions = new ArrayList<>();

                // Fills descriptions with verbose summaries for the clipped span; if none come
                // back, the original observation is kept.
                DescriptionHelper.addDescriptionParts(context, state,start, end, Verbosity.Verbose, descriptions);

                if (!descriptions.isEmpty())
                {
                    // Headlines are joined with a full stop and a space, so summaries "Cloudy" and
                    // "Windy" give "Cloudy. Windy.".
                    StringBuilder headline = new StringBuilder();

                    for (WeatherSummary description : descriptions)
                    {
                        if (headline.length() > 0)
                            headline.append(" ");

                        headline.append(description.headline).append(".");
                    }

                    List<ForecastPeriod> periods = new ArrayList<>();
                    // Built over the clipped span; only the first resulting period feeds the data
                    // values below.
                    ForecastPeriodBuilder.buildPeriods(state, start, end - start + 1, periods, Integer.MAX_VALUE);

                    // Data description
                    if (!periods.isEmpty())
                    {
                        ForecastPeriod period = periods.get(0);
                        WeatherValues values = new WeatherValues();

                        values.put(WeatherField.CloudCover, period.cloudiness);
                        values.put(WeatherField.Precipitation, period.summary.entries.toArray(new Precipitation[0]));
                        // Night periods report the period's low temperature, day periods its high.
                        values.put(WeatherField.AirTemperatureC, !obs.isNight() ? period.tempHigh : period.tempLow);
                        values.put(WeatherField.Pop, period.pop);

                        // The new observation keeps the title, bounds, UV data and detail of the
                        // original, but its headline is the generated text and its two other text
                        // fields are empty.
                        discussion = new Observation(obs.title, obs.start, obs.end, headline.toString(), "", "",
                                obs.uvIndex, obs.uvCategory, obs.detail, values);
                    }
                }
            }
            else if (start <= state.lastUpdate)
            {
                // Drop partly covered periods that have already started
                discussion = null;
            }

            if (discussion != null) discussions.add(discussion);
        }

        // Clearing and refilling keeps the same list object, so other holders of
        // state.cache.periods see the rewritten list.
        state.cache.periods.clear();
        state.cache.periods.addAll(discussions);
    }

    /**
     * True when the timeline has precipitation from 1 hour before to 2 hours after lastUpdate, or
     * the cached current precipitation is not None. The cache may be null here, but the timeline
     * is read without a check.
     */
    public static boolean needsRefresh(WeatherState state)
    {
        boolean hasUpcomingRain = WeatherCalculator.hasPrecipitationBetween(state.timeline,
                state.lastUpdate - 3600000L, state.lastUpdate + 7200000L);
        boolean rainNow = state.cache != null && state.cache.currentPrecip.type != Precipitation.PrecipType.None;

        return hasUpcomingRain || rainNow;
    }

    /**
     * Returns the named attribute as UTC epoch milliseconds, or 0 when the attribute is missing or
     * empty or fails to parse; failures are printed, not thrown. The pattern takes ":00Z" as
     * literal text, so only timestamps with zero seconds and a Z suffix parse.
     */
    static long parseTime(XmlPullParser xml, String name)
    {
        AttributeMap attributes = new AttributeMap();
        XmlAttributes.read(xml, attributes);
        String timestamp = attributes.getAttribute(name);
        long time = 0;

        if (!TextUtils.isEmpty(timestamp))
            try
            {
                // A new SimpleDateFormat per call, since that class is not thread-safe;
                // Locale.ENGLISH keeps parsing independent of the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm':00Z'", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                time = sdf.parse(timestamp).getTime();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        return time;
    }

    /**
     * Estimates conditions at lastUpdate by blending the entry covering it with the next entry,
     * weighted by how far lastUpdate has moved through the covering entry. At the last entry that
     * entry itself is returned, not a copy. When no entry covers lastUpdate the result is null.
     */
    private static ForecastEntry findCurrentForecast(WeatherState state)
    {
        ValueMerger merger = new ValueMerger();
        long start = state.lastUpdate;
        ForecastEntry prev, next;
        long prevStart, prevEnd;
        int prevIndex = state.timeline.indexAt(state.lastUpdate);
        // Clamped to the last index, so at the final entry nextIndex equals prevIndex and the
        // blend branch is skipped.
        int nextIndex = Math.min(prevIndex + 1, state.timeline.entries.size() - 1);

        if (prevIndex >= 0 && nextIndex > prevIndex)
        {
            prev = state.timeline.getEntry(prevIndex);
            next = state.timeline.getEntry(nextIndex);
            prevStart = prev.start;
            prevEnd = prev.end;

            // Fraction of the covering entry already elapsed: an entry from 10:00 to 11:00 with
            // lastUpdate at 10:15 gives 0.25.
            float norm = (start - prevStart) / (float)(prevEnd - prevStart);

            // The covering entry is merged first without weighting, then the next entry is blended
            // in with weight norm.
            merger.merge(prev.conditions, null);
            merger.merge(next.conditions, new WeightedMerger(norm));

            WeatherValues values = merger.values;

            // Update precip description
            ForecastTimeline.fillPrecipitation(values, values.get(WeatherField.Pop), values.get(WeatherField.Precipitation));

            // The result starts at lastUpdate and keeps the covering entry's length.
            return new ForecastEntry(start, start + (prevEnd - prevStart), values);
        }
        else if (prevIndex >= 0)
        {
            return state.timeline.getEntry(prevIndex);
        }

        return null;
    }

    /**
     * Pairs the two radar frames returned by load; either may be null.
     */
    public static final class Result
    {
        public final RadarFrame input;
        public final RadarFrame motion;

        public Result(RadarFrame motion, RadarFrame input)
        {
            this.motion = motion;
            this.input = input;
        }
    }

    /**
     * Returns a new state, never null; failures show in its status. With retry it first waits up
     * to 3 seconds. It then sets the sun times, downloads and decodes the report under LOCK, and
     * post-processes the result unless the call was cancelled or an error status was set.
     */
    public final WeatherState fetchForecast(GeoPoint location, boolean retry, Cancellable cancellable)
    {
        if (retry)
        {
            try
            {
                // Cancellation is checked only before each one-second sleep, so a cancel that
                // arrives mid-sleep still waits out that second.
                for (int i = 0; i < 3 && !Cancellations.isCancelled(cancellable); i++)
                    Thread.sleep(1000);
            }
            catch (Exception ignore)
            {
                ignore.printStackTrace();
            }
        }

        // Grab the report
        WeatherState result = new WeatherState();

        result.resetAt(System.currentTimeMillis());
        result.location = location;

        // Calculate sunrise and sunset times
        long[] sunTimes = WeatherCalculator.daylightBounds(location.latitude, location.longitude, location.altitude, result.lastUpdate);

        new StringBuilder("Sun times").append(Formatter.formatTime(sunTimes[0])).append(Formatter.formatDate(sunTimes[0]))
                .append(", ").append(Formatter.formatTime(sunTimes[1])).append(Formatter.formatDate(sunTimes[1]));

        // sunTimes[0] and sunTimes[1] are the sunrise and sunset.
        result.sunrise = sunTimes[0];
        // Both sun times come from daylightBounds for the location at result.lastUpdate, including
        // altitude.
        result.sunset = sunTimes[1];

        // Fetch the webpage and process the data
        if (!Cancellations.isCancelled(cancellable))
        {
            Context context = this.context;

            synchronized (LOCK)
            {
                // Coordinates are rounded to two decimals, and Locale.ENGLISH keeps a dot as the
                // decimal separator whatever the device locale.
                String url = String.format(Locale.ENGLISH, "https://api.forecast-service.example/weather/v3/forecasts?lat=%.2f&lon=%.2f",
                        location.latitude, location.longitude);
                // The expiry check result is appended as the text true or false.
                url += "&extraRequestMode=" + SubscriptionUtils.isSubscriptionExpired(context);
                Map<String, String> headers = new HashMap<>();

                SubscriptionStore store = SubscriptionStore.load(context);
                String id = store.sku;
                String token = store.token;
                String auth = "";

                // The Basic auth header is sent only when the stored subscription has a nonzero
                // expiry and both a SKU and a token.
                if (store.expiryMs != 0 && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token))
                    auth = SubscriptionUtils.encodeBasicAuth(id, token);

                if (!TextUtils.isEmpty(auth))
                    headers.put("Authorization", "Basic " + auth);

                // reset sets the error status before a failure: a response code of 500 or more
                // counts as maintenance, anything else as a bad connection. decode returns true
                // when the response was handled and false otherwise.
                HttpLoader req = new HttpLoader()
                {
                    @Override
                    protected final void reset()
                    {
                        result.setStatus(responseCode >= 500 ? WeatherState.errorMaintenance : WeatherState.errorBadConnection);
                    }

                    @Override
                    public final boolean decode(InputStream stream) throws IOException
                    {
                        // One-element arrays let the anonymous parser write results back into
                        // these locals, which must be effectively final to be captured.
                        final boolean[] hasForecast = {false};
                        final Places.Place[] placeLoaded = {null};
                        final ForecastTimeline[] loadedTimeline = {null};

                        // Use the server's last modified time until the forecast gives its own
                        result.startTime = lastModified;

                        // The post-processing below runs only when read returns true; otherwise
                        // decode falls through and returns false.
                        if (new XmlStreamParser(stream)
                                {
                                    @Override
                                    protected final boolean parseElement(XmlPullParser xml, int event) throws IOException, XmlPullParserException
                                    {
                                        if (event == XmlPullParser.START_TAG)
                                        {
                                            // The weather element marks that a forecast is
                                            // present; a version above 3 sets the update-required
                                            // status and makes the callback return false.
                                            if (xml.getName().equalsIgnoreCase("weather"))
                                            {
                                                hasForecast[0] = true;
                                                AttributeMap attributes = new AttributeMap();
                                                XmlAttributes.read(xml, attributes);
                                                int version = Integer.parseInt(attributes.getAttribute("version"));

                                                if (3 < version)
                                                {
                                                    result.setStatus(WeatherState.errorUpdateRequired);
                                                    return false;
                                                }
                                            }
                                            else if (xml.getName().equalsIgnoreCase("token") && TextUtils.isEmpty(result.statusText))
                                            {
                                                result.statusText = xml.nextText();
                                            }
                                            else if (xml.getName().equalsIgnoreCase("timestamp"))
                                            {
                                                AttributeMap attributes = new AttributeMap();
                                                XmlAttributes.read(xml, attributes);

                                                if ("forecast".equalsIgnoreCase(attributes.getAttribute("name")))
                                                {
                                                    // Unlike parseTime, this pattern stops at minutes
                                                    // and uses the default locale; a parse failure is
                                                    // rethrown as an XmlPullParserException.
                                                    String timestamp = attributes.getAttribute("time");
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                                                    try
                                                    {
                                                        result.startTime = sdf.parse(timestamp).getTime();
                                                    }
                                                    catch (ParseException error)
                                                    {
                                                        throw new XmlPullParserException("Could not read forecast time", xml, error);
                                                    }
                                                }
                                            }
                                            else if (xml.getName().equals("ncdata"))
                                            {
                                                loadedTimeline[0] = HourlyForecastParser.parse(xml, cancellable);
                                            }
                                            else if (xml.getName().equalsIgnoreCase("cpdata"))
                                            {
                                                // Read attributes
                                                AttributeMap attributes = new AttributeMap();
                                                XmlAttributes.read(xml, attributes);
                                                String id = attributes.getAttribute("id");
                                                String prov = attributes.getAttribute("prov");
                                                String title = attributes.getAttribute("name");
                                                double lat = Double.parseDouble(attributes.getAttribute("lat"));
                                                double lon = Double.parseDouble(attributes.getAttribute("lon"));
                                                placeLoaded[0] = new Places.Place(id, prov, title, lat, lon);

                                                // Parse the place's conditions
                                                Conditions conditions = new Conditions();
                                                ConditionsParser cp = new ConditionsParser(xml, conditions);
                                                cp.parse();

                                                // Conditions with no update time or at most two
                                                // periods mark a bad connection and are not copied
                                                // into the cache.
                                                if (conditions.updateTime == 0 || conditions.periods.size() <= 2)
                                                    result.setStatus(WeatherState.errorBadConnection);
                                                else
                                                {
                                                    result.cache.copyFrom(conditions);
                                                    // The state's UTC offset follows the offset of the
                                                    // copied conditions.
                                                    result.utcOffset = result.cache.utcOffset;
                                                }
                                            }
                                            else if (xml.getName().equals("radar"))
                                            {
                                                // Inside radar, the radar element's current
                                                // attribute becomes fetchTime, and each frame's time
                                                // is appended to timestamps unless it parsed as 0.
                                                XmlNodeWalker walker = new XmlNodeWalker(xml)
                                                {
                                                    @Override
                                                    protected final boolean onElement(XmlPullParser xml) throws XmlPullParserException
                                                    {
                                                        if (xml.getEventType() == XmlPullParser.START_TAG)
                                                            if (xml.getName().equals("radar"))
                                                            {
                                                                long time = parseTime(xml, "current");
                                                                result.fetchTime = time;
                                                            }
                                                            else if (xml.getName().equals("frame"))
                                                            {
                                                                long time = parseTime(xml, "time");

                                                                if (time != 0)
                                                                    result.timestamps.add(time);
                                                            }

                                                        return true;
                                                    }
                                                };

                                                // The walker is run through skipElement, so the
                                                // radar subtree is handled only by the callback
                                                // above.
                                                walker.skipElement();
                                            }
                                        }

                                        return true;
                                    }
                                }
                                .read(cancellable))
                        {
                            // Keep the update time within two hours of the forecast time
                            result.lastUpdate = Math.min(result.lastUpdate, result.startTime + 7200000L);

                            // The report is complete only with a place, a timeline and coverage
                            // from lastUpdate to 9 hours after it.
                            ForecastTimeline timeline = loadedTimeline[0];
                            Places.Place place = placeLoaded[0];
                            boolean complete = place != null && timeline != null &&
                                    WeatherState.containsRange(timeline, result.lastUpdate, result.lastUpdate + 32400000L);

                            if (complete)
                            {
                                // Extend the forecast to at least 12 hours past the update time
                                while (timeline.getEnd(timeline.entries.size() - 1) < result.lastUpdate + 43200000L)
                                {
                                    // Each pass appends a copy of the last entry's conditions with
                                    // the same length, starting 1 ms after its end, until the
                                    // timeline reaches 12 hours past lastUpdate. Hourly entries
                                    // ending 10 hours past lastUpdate need two copies.
                                    int lastIndex = timeline.entries.size() - 1;

                                    long end = timeline.getEnd(lastIndex);
                                    long duration = end - timeline.getStart(lastIndex);
                                    long nextStart = end + 1;
                                    long nextEnd = end + 1 + duration;

                                    timeline.addEntry(timeline.getConditions(lastIndex).copy(), nextStart, nextEnd);
                                }

                                // Daily Forecast
                                result.timeline.replaceWith(timeline);

                                // Adds an info alert when the forecast start time is more than 90
                                // minutes old. The message depends on whether the device is online
                                // and is upper-cased in the default locale.
                                if (Formatter.hasElapsed(result.startTime, 5400000L))
                                {
                                    String warning = context.getResources().getString(NetworkUtils.isOnline(context) ? R.string.info_weather_delay_online : R.string.info_weather_delay_offline);
                                    result.cache.warnings.add(new Alert(Alert.AlertLevel.Info, warning.toUpperCase(Locale.getDefault()), ""));
                                }

                                return true;
                            }
                            else if (result.status.isError())
                                return true;
                            else if (hasForecast[0] && (place == null || timeline == null))
                            {
                                result.setStatus(WeatherState.errorNoForecast);
                                return true;
                            }
                        }

                        // Reached when parsing did not succeed, when there was no weather element,
                        // or when the timeline did not cover the 9 hours.
                        return false;
                    }
                };

                long interval;

                // The interval passed to load is one day offline, one minute on retry and ten
                // minutes otherwise.
                if (!NetworkUtils.isOnline(context))
                    interval = 86400000L;
                else if (retry)
                    interval = 60000L;
                else
                    interval = 600000L;

                req.load(url, headers, interval);

                new StringBuilder("Last modified: ").append(new Date(req.lastModified).toString());
            }
        }

        // Period rewriting and current conditions run only on a state without errors, so they can
        // rely on the timeline and cache being filled.
        if (!Cancellations.isCancelled(cancellable) && !result.status.isError())
            describePeriods(context, result);

        if (!Cancellations.isCancelled(cancellable) && !result.status.isError())
            result.conditions = findCurrentForecast(result);

        // An error while offline is replaced by a no-connection status: the state is reset at its
        // lastUpdate and marked finished.
        if (!Cancellations.isCancelled(cancellable) && result.status.isError() && !NetworkUtils.isOnline(context))
        {
            // For offline mode
            result.resetAt(result.lastUpdate);
            result.setStatus(WeatherState.errorNoConnection);
            result.markFinished();
        }

        return result;
    }

    /**
     * Returns a modified copy and leaves the passed state alone; on an error or cancellation at
     * entry the copy comes back unchanged. Under LOCK it fetches and cleans up to four frames,
     * keeps up to three as rain components, and unless mode is InputOnly builds a motion-based
     * precipitation forecast that is merged into the copy's timeline. Its RenderScript context is
     * destroyed before returning.
     */
    public final WeatherState loadRadar(WeatherState state, RadarMode mode, Cancellable cancellable)
    {
        WeatherState radar = state.copy();

        // Abort early if needed
        if (radar.status.isError() || Cancellations.isCancelled(cancellable))
            return radar;

        GeoPoint location = radar.location;
        long fetchTime = radar.fetchTime;

        synchronized (LOCK)
        {
            RadarProcessor session = new RadarProcessor(context);
            List<RadarFrame> allFrames = new ArrayList<>();

            if (!Cancellations.isCancelled(cancellable))
            {
                // Rain or snow tiles are chosen from the forecast at the report's start time.
                radar.precipType = precipitationType(radar, radar.startTime);

                new StringBuilder("Radar mode: ").append(radar.precipType.name());

                final int size = 256;

                // An all-transparent bitmap of tile size, used to spot empty frames with sameAs.
                Bitmap blank = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

                // The size check is made before each fetch, so up to four frames are collected.
                for (int i = 0; i < radar.timestamps.size() && allFrames.size() <= 3; i++)
                {
                    if (Cancellations.isCancelled(cancellable))
                        break;

                    long time = radar.timestamps.get(i);
                    RadarFrame frame = null;

                    // Timestamps more than 2 hours before lastUpdate are skipped without a
                    // download.
                    if (time >= radar.lastUpdate - 7200000L)
                    {
                        String layer = radar.precipType == RadarTiles.ComponentType.Snow ? "maps/radar/snow" : "maps/radar/rain";
                        RectF bounds = RadarTiles.bounds(location.latitude, location.longitude, 7);

                        // Frame times are rounded down to 10 minutes in UTC
                        Calendar calendar = GregorianCalendar.getInstance(Locale.ENGLISH);
                        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(time);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        // Minutes are rounded down to a multiple of ten, so 14:37 becomes 14:30;
                        // the month gets +1 below because Calendar months start at 0.
                        int minute = calendar.get(Calendar.MINUTE) / 10 * 10;
                        String frameTime = String.format(Locale.ENGLISH, "%04d-%02d-%02dT%02d:%02d:00Z",
                                year, month + 1, day, hour, minute);

                        String url = String.format(Locale.ENGLISH, "https://api.forecast-service.example/weather/v3/%s?version=%d&size=%d&bbox=%.2f,%.2f,%.2f,%.2f&time=%s",
                                layer, 3, size, bounds.left, bounds.top, bounds.right, bounds.bottom, frameTime);

                        BitmapLoader fetcher = new BitmapLoader();

                        if (!Cancellations.isCancelled(cancellable))
                            fetcher.load(url);

                        Bitmap frameBitmap = fetcher.bitmap;

                        if (frameBitmap != null)
                        {
                            // clear() drops seconds and milliseconds, so the frame time is exactly
                            // the rounded 10-minute boundary used in the request.
                            calendar.clear();
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            calendar.set(year, month, day, hour, minute);
                            frame = new RadarFrame(bounds, calendar.getTimeInMillis(), frameBitmap, frameBitmap);
                        }
                    }

                    if (frame != null)
                    {
                        // Check frame validity
                        boolean ignoreFrame = frame.image.sameAs(blank);

                        if (ignoreFrame)
                        {
                            frame.image.recycle();
                            frame.mask.recycle();
                        }
                        else
                        {
                            // Clean up the frame image
                            Bitmap input = Bitmap.createBitmap(frame.image.getWidth(), frame.image.getHeight(), frame.image.getConfig());
                            // tempRs1 is tied to the downloaded image and goes through a copy, a
                            // dilation into tempRs2, an erosion back into tempRs1, a blur into
                            // tempRs2 and a trim. Each script is followed by finish so it
                            // completes before it is destroyed.
                            Allocation tempRs1 = Allocations.fromBitmap(session.rs, frame.image);

                            Copier copy = new Copier(session.rs);
                            copy.run(tempRs1, tempRs1);
                            session.rs.finish();
                            copy.destroy();

                            // Its initial contents are overwritten by the dilation.
                            Allocation tempRs2 = Allocations.fromBitmap(session.rs, frame.image);

                            // Binary image smoothing
                            DilateScript dilate = new DilateScript(session.rs);
                            dilate.useLargeKernel();
                            dilate.setInput(tempRs1);
                            dilate.apply(tempRs2);
                            session.rs.finish();
                            dilate.destroy();

                            ErodeScript erode = new ErodeScript(session.rs);
                            erode.useLargeKernel();
                            erode.setInput(tempRs2);
                            erode.apply(tempRs1);
                            session.rs.finish();
                            erode.destroy();

                            // Gaussian blur
                            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(session.rs, Element.U8_4(session.rs));
                            blur.setRadius(1);
                            blur.setInput(tempRs1);
                            blur.forEach(tempRs2);
                            session.rs.finish();
                            blur.destroy();

                            Trim trim = new Trim(session.rs);
                            trim.applyTrim(tempRs2);
                            session.rs.finish();
                            trim.destroy();

                            // The trimmed result is copied back so tempRs1 holds the cleaned frame
                            // for the preview step and the final copy.
                            tempRs1.copyFrom(tempRs2);
                            session.rs.finish();

                            tempRs2.destroy();

                            // Preview smoothing
                            Bitmap smooth = null;

                            // The smoothed preview is built only when the mode uses it; MotionOnly
                            // reuses the cleaned bitmap for both slots.
                            if (mode != RadarMode.MotionOnly)
                            {
                                smooth = Bitmap.createBitmap(frame.image.getWidth(), frame.image.getHeight(), frame.image.getConfig());
                                Allocation tempRs3 = Allocations.fromBitmap(session.rs, frame.image);

                                Smoother s = new Smoother(session.rs);
                                s.smooth(tempRs1, tempRs3);
                                session.rs.finish();

                                s.destroy();

                                tempRs3.copyTo(smooth);
                                session.rs.finish();
                                tempRs3.destroy();
                            }

                            // The cleaned pixels land in a new bitmap of the frame's size and
                            // config.
                            tempRs1.copyTo(input);
                            session.rs.finish();
                            tempRs1.destroy();

                            RadarFrame res = new RadarFrame(frame.bounds, frame.time, input,
                                    smooth != null ? smooth : input);

                            // Each kept frame goes to the front, so allFrames is in the reverse
                            // order of timestamps.
                            allFrames.add(0, res);
                        }
                    }
                }

                blank.recycle();
            }

            // Allowed N frames
            int start = Math.max(0, allFrames.size() - 3);
            int end = Math.min(start + 3, allFrames.size());

            if (end > start)
                radar.rainComponents.addAll(allFrames.subList(start, end));

            // Motion is computed only outside InputOnly and only when the radar fetch time is less
            // than an hour old.
            if (mode != RadarMode.InputOnly && !Formatter.hasElapsed(radar.fetchTime, DateUtils.HOUR_IN_MILLIS))
            {
                // Produce motion data
                RadarBuffer rainMotion = null;
                RadarFrame newFrame = null;
                boolean error = true;

                // At least two frames are needed; the three frames are taken with negative
                // indices.
                if (allFrames.size() > 1 && !Cancellations.isCancelled(cancellable))
                {
                    newFrame = CollectionUtils.elementAt(allFrames, -1);
                    RadarFrame prevFrame = CollectionUtils.elementAt(allFrames, -2);
                    RadarFrame preFrame = allFrames.size() > 2 ? CollectionUtils.elementAt(allFrames, -3) : null;
                    error = false;
                    // MotionOnly mode passes 4 to computeMotionField, and other modes pass 2.
                    int wait = mode != RadarMode.MotionOnly ? 2 : 4;

                    // With three frames, two motion fields are computed and blended into
                    // rainMotion; with two frames a single field is used.
                    if (preFrame != null)
                    {
                        // Beginning of temporal window
                        RadarBuffer startMotion = session.computeMotionField(wait, preFrame, prevFrame);

                        // End of temporal window
                        rainMotion = session.computeMotionField(wait, prevFrame, newFrame);

                        // Combine earliest with the latest motion
                        session.blendInto(startMotion, rainMotion, rainMotion);

                        // startMotion is released only after blendInto has used it.
                        startMotion.release();
                    }
                    else
                    {
                        rainMotion = session.computeMotionField(wait, prevFrame, newFrame);
                    }
                }

                // No motion field means no forecast, so every later step is skipped.
                if (rainMotion == null)
                    error = true;

                // The window runs 2 hours from the radar fetch time but is capped against the
                // clock: history ends within 70 minutes of now, the forecast within 100. With
                // fetchTime 10 minutes ago, timeEnd is now plus 110 minutes, historyEnd now plus
                // 70, forecastEnd now plus 100.
                long forecastStart = fetchTime;
                long timeEnd = forecastStart + 7200000L;
                long historyEnd = Math.min(timeEnd, System.currentTimeMillis() + 4200000L);
                long forecastEnd = Math.min(timeEnd, System.currentTimeMillis() + 6000000L);

                // Generate whole-tile history
                if (!Cancellations.isCancelled(cancellable) && !error && mode == RadarMode.Full)
                    session.interpolateFrames(historyEnd, rainMotion, newFrame, radar.snowComponents);

                // Stays null if cancelled or on error.
                Timeline result = null;

                if (!Cancellations.isCancelled(cancellable) && !error)
                {
                    // Sampling runs only when precipitation is near; otherwise an empty one-minute
                    // timeline starting at lastUpdate stands in.
                    if (needsRefresh(radar))
                    {
                        // Produce the precipitation forecast
                        result = session.sampleTimeline(rainMotion, newFrame, location.latitude, location.longitude, newFrame.time, forecastEnd);
                    }
                    else
                    {
                        long step = DateUtils.MINUTE_IN_MILLIS;
                        float[] components = new float[0];
                        result = new Timeline(components, radar.lastUpdate, step);
                    }

                    // The state's entries are replaced with periods derived from the sampled
                    // timeline.
                    radar.entries.clear();
                    radar.entries.addAll(ForecastUtils.getPeriods(result));
                }

                if (!Cancellations.isCancelled(cancellable) && !error)
                {
                    radar.precipitationForecast = result;
                    // The temperature comes from the timeline entry at lastUpdate, so that entry
                    // is expected to exist.
                    radar.hourlyForecast = ForecastUtils.buildHourlyForecast(radar.precipType, result, radar.timeline,
                            radar.timeline.entryAt(radar.lastUpdate).conditions.get(WeatherField.AirTemperatureC),
                            radar.lastUpdate);

                    radar.hourlyForecast.toString();

                    // Incorporate hourly forecast into daily
                    TimelineEditor editor = new TimelineEditor(radar.timeline);

                    // Each hourly entry is merged into the overlapping spans of the timeline with
                    // its own fresh merger.
                    for (int i = 0; i < radar.hourlyForecast.entries.size(); i++)
                    {
                        ForecastEntry hour = radar.hourlyForecast.getEntry(i);

                        PrecipitationMerger merger = new PrecipitationMerger();
                        editor.applyOverlapping(hour.conditions, hour.start, hour.end, merger);
                    }

                    // Current conditions are then recomputed so they reflect the merged
                    // precipitation.
                    radar.timeline.replaceWith(editor.toTimeline());

                    // Refresh the current conditions from the updated timeline
                    radar.conditions = findCurrentForecast(radar);
                }

                // Released on every path, including cancellation and errors, once a motion field
                // was created.
                if (rainMotion != null)
                    rainMotion.release();
            }

            // Tears down the RenderScript session inside the lock; buffers are released and the
            // context finished before it is destroyed, and the fields are nulled.
            if (session.rs != null)
            {
                session.buffers.release();
                session.buffers = null;

                session.rs.finish();
                session.rs.destroy();
                session.rs = null;
            }
        }

        return radar;
    }
}
