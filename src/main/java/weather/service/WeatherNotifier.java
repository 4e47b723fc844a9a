/*
 * Turns a WeatherState into notifications: a one-off alert when precipitation starts or clears
 * within the next hour, and an ongoing status card summarizing current conditions.
 * findAlertNotification reads notification preferences and the NotifierRuntime record of the last
 * event, picks the first qualifying TimeSpan and returns a NotificationSpec plus intent that
 * postAlert posts on the alert channel. buildOngoing derives a WeatherCard of text and drawable
 * IDs, and postOngoing renders it with a composited large icon under ID 0. The cancel methods
 * remove notifications with the fixed IDs 0, 1 and 2.
 */
package weather.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.rainbreak.apps.weather.base.R;

import app.util.CollectionUtils;
import app.util.Pair;
import elrivik.util.Formatter;
import elrivik.util.Strings;
import weather.forecast.Alert;
import weather.forecast.ForecastEntry;
import weather.forecast.ForecastUtils;
import weather.forecast.PrioritizedItem;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.TimeSpan;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.UvLevel;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.components.ActivityHome;
import weather.components.forecast2.ForecastSegment;
import weather.components.forecast2.Segments;
import weather.components.forecast2.TimelineText;
import weather.components.cards.CardAssembler;
import weather.components.cards.VisibilityItem;
import weather.components.preferences.NotificationPreferences;
import weather.components.preferences.WeatherPreferences;
import weather.components.today.PrecipFormatter;
import weather.components.today.WeatherIcons;

public final class WeatherNotifier {
  /**
   * Reason a placeholder card is shown instead of weather; placeholderNotification maps each value
   * to its text.
   */
  public enum HomeStatus {
    Initial, LocationUnavailable, WeatherUnavailable
  }

  /**
   * Returns null when no span qualifies or the event type is switched off; otherwise a spec paired
   * with an intent that opens the home screen.
   */
  static Pair<NotificationSpec, Intent> findAlertNotification(Context context, WeatherState weather) {
    Intent intent = null;
    NotificationSpec notification = null;
    long now = System.currentTimeMillis();
    // Only spans starting strictly inside the window from now to one hour ahead are candidates.
    long limit = now + DateUtils.HOUR_IN_MILLIS;

    NotificationPreferences prefs = NotificationPreferences.load(context);
    NotifierRuntime runtime = NotifierRuntime.load(context);

    // A negative lead time in preferences switches that event type off.
    boolean rainEnabled = prefs.rainStartMillis >= 0;
    boolean clearEnabled = prefs.rainStopMillis >= 0;
    long lastTimestamp = runtime.lastEventMs;
    // True when no event has been recorded; otherwise Formatter.hasElapsed decides, with a 30-minute
    // window (1,800,000 ms).
    boolean wasClear = runtime.lastEvent == null || Formatter.hasElapsed(lastTimestamp, 30 * DateUtils.MINUTE_IN_MILLIS);
    // Same test with a two-hour window (7,200,000 ms).
    boolean wasIndefinite = runtime.lastEvent == null || Formatter.hasElapsed(lastTimestamp, 2 * DateUtils.HOUR_IN_MILLIS);

    TimeSpan entry = null;
    // Search for clear->rain or rain->clear event
    for (TimeSpan span : weather.entries) {
      if (span.start <= now || span.start >= limit)
        continue;
      // Once wasIndefinite holds, no span is skipped here. Otherwise, with Rain recorded: if the
      // 30-minute check is true but the two-hour check false, Rain spans are skipped and a Clear
      // span can win; if both checks are false, every span is skipped.
      if ((span.kind == runtime.lastEvent || !wasClear) && !wasIndefinite)
        continue;
      // The first span in list order that passes and whose kind is enabled wins; spans of other
      // kinds are passed over.
      if (span.kind == TimeSpan.PeriodKind.Clear && clearEnabled)
        entry = span;
      else if (span.kind == TimeSpan.PeriodKind.Rain && rainEnabled)
        entry = span;
      else
        continue;
      break;
    }

    AlertDraft draft = null;
    if (entry != null) {
      draft = new AlertDraft();
      draft.kind = entry.kind;
      draft.start = entry.start;
      // A span that ends after the window is treated as open-ended with Long.MAX_VALUE;
      // describeAlertTime then leaves out the length and the display time below becomes one hour.
      draft.duration = entry.end > limit ? Long.MAX_VALUE : entry.duration();
      String prefix = "Starting";
      if (entry.kind == TimeSpan.PeriodKind.Clear) {
        draft.title = "Precipitation clearing";
        draft.shortTitle = "Clearing";
        prefix = "Clearing";
      } else {
        // describeRange may return null; only the full title gets a fallback, so shortTitle can
        // stay null.
        draft.title = ForecastUtils.describeRange(context, weather, entry.start, limit, false);
        draft.shortTitle = ForecastUtils.describeRange(context, weather, entry.start, limit, true);
        if (draft.title == null)
          draft.title = "Precipitation starting";
      }
      draft.description = describeAlertTime(context, prefix, draft.start, draft.duration);
      // Precipitation is taken from whichever is later, the span start or the last forecast
      // update.
      draft.precipitation = WeatherCalculator.dominantPrecipitation(weather.timeline, Math.max(entry.start, weather.lastUpdate));
    }

    if (draft != null) {
      // Check if the notification is enabled for this event
      NotificationPreferences notifyPrefs = NotificationPreferences.load(context);

      // The lead time for the draft's kind; the spec's first value is the span start moved earlier
      // by this amount.
      long minDistance = draft.kind == TimeSpan.PeriodKind.Rain ? notifyPrefs.rainStartMillis : notifyPrefs.rainStopMillis;
      if (minDistance >= 0) {
        Bundle extras = new Bundle();
        // The event kind travels as its enum name, which PeriodKind.valueOf can turn back into the
        // value.
        extras.putString("Extras.Notify.Event", draft.kind.name());
        // Lead time plus span length, clamped to between 10 and 60 minutes; e.g. lead 15 min and
        // span 20 min give 35 min, lead 0 and span 5 min give 10 min, and an open-ended span gives
        // 60 min.
        long millis = draft.duration < Long.MAX_VALUE ? minDistance + draft.duration : DateUtils.HOUR_IN_MILLIS;
        millis = Math.min(DateUtils.HOUR_IN_MILLIS, Math.max(10 * DateUtils.MINUTE_IN_MILLIS, millis));
        notification = new NotificationSpec(
            draft.start - minDistance,
            millis,
            draft.start,
            draft.title,
            draft.description,
            draft.kind == TimeSpan.PeriodKind.Rain ? R.drawable.nic_rain : R.drawable.nic_rain_none,
            context.getResources().getColor(R.color.themePrimary),
            extras);

        intent = ActivityHome.createIntentForPlace(context, null);
      }
    }

    return notification != null ? new Pair<>(notification, intent) : null;
  }

  /**
   * Builds the alert body from the action word, the clock time and the lowercased day name, e.g. a
   * 25-minute span gives "Starting at <time> <day> lasting 25 minutes". Lengths of one minute or
   * less, or open-ended ones, omit the "lasting" part; minutes are truncated, so 90 seconds reads
   * as 1 minute.
   */
  private static String describeAlertTime(Context context, String action, long millis, long duration) {
    String time = String.format("%s %s", Formatter.formatTime(millis), Formatter.formatDay(millis).toLowerCase(Locale.getDefault()));

    if (duration < Long.MAX_VALUE && duration > DateUtils.MINUTE_IN_MILLIS) {
      int minutes = (int)(duration / DateUtils.MINUTE_IN_MILLIS);
      String interval = context.getResources().getQuantityString(R.plurals.units_minutes, minutes, minutes);
      return String.format(Locale.getDefault(), "%s at %s lasting %s", action, time, interval);
    } else {
      return String.format(Locale.getDefault(), "%s at %s", action, time);
    }
  }

  /**
   * Working fields for one alert; start and duration begin at Long.MAX_VALUE, the same open-ended
   * marker findAlertNotification uses.
   */
  private static final class AlertDraft {
    public String title;
    public String shortTitle;
    public String description;
    public TimeSpan.PeriodKind kind;
    public long start;
    public long duration;
    public Precipitation precipitation;

    private AlertDraft() {
      start = Long.MAX_VALUE;
      duration = Long.MAX_VALUE;
    }
  }

  private static Bitmap loadBitmap(Context context, int resId) {
    return BitmapFactory.decodeResource(context.getResources(), resId);
  }

  /**
   * First card line: the segment's starting temperature, then a card summary limited to 28, joined
   * by a spaced bullet.
   */
  private static String makeTemperatureLine(Context context, ForecastSegment segment, WeatherPreferences prefs, List<PrioritizedItem> cardItems) {
    UnitSystem units = prefs.units;
    UnitFormatter.DisplayStyle style = UnitFormatter.DisplayStyle.Full;
    return Strings.join("  \u2022  ",
        UnitFormatter.formatTemperature(units, segment.temperature.initialValue, style),
        CardAssembler.summarize(context, cardItems, 28, prefs.units)
    );
  }

  /**
   * Second card line: the next change in the timeline, then the temperature description, joined by
   * a period.
   */
  private static String makeTimelineLine(ForecastSegment segment, WeatherPreferences prefs, long now, WeatherState weather) {
    return Strings.join(". ",
        TimelineText.describeNextChange(segment, now, weather.utcOffset),
        TimelineText.describeTemperatures(prefs.units, segment));
  }

  /**
   * Keeps only Warning-level alerts, in their cached order.
   */
  public static List<Alert> warningsOf(WeatherState weatherState) {
    List<Alert> alerts = new ArrayList<>();
    for (Alert alert : weatherState.cache.warnings) {
      if (alert.level == Alert.AlertLevel.Warning)
        alerts.add(alert);
    }
    return alerts;
  }

  /**
   * Initial and any status without its own case share the loading text; the card carries the app
   * logo and zeros in the other icon slots.
   */
  static WeatherCard placeholderNotification(Context context, HomeStatus status) {
    String text;
    switch (status) {
      case Initial:
        // no break
      default:
        text = "Loading local weather...";
        break;

      case LocationUnavailable:
        text = "Current location unavailable";
        break;
      case WeatherUnavailable:
        text = "Local weather unavailable";
        break;
    }

    return new WeatherCard(
        System.currentTimeMillis(),
        text,
        context.getString(R.string.title_home),
        "",
        R.drawable.ic_logo_alpha,
        0,
        0,
        0,
        context.getResources().getColor(R.color.themePrimary),
        0,
        new String[0]
        );
  }

  /**
   * Removes the ongoing card that postOngoing posts under ID 0.
   */
  public static void cancelOngoing(Context context) {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null)
      notificationManager.cancel(0);
  }

  /**
   * The notification ID doubles as the PendingIntent request code, so each ID keeps its own
   * intent, and FLAG_UPDATE_CURRENT replaces extras on repost. A timeout is set only when when is
   * positive, so postOngoing's 0 means no timeout.
   */
  private static void postNotification(Context context, NotificationCompat.Builder builder, Intent intent, int id, long when) {
    // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP brings an existing
    // instance forward instead of stacking another one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    if (when > 0)
      builder.setTimeoutAfter(when);

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null)
      notificationManager.notify(id, builder.build());
  }

  static void postAlert(Context context, final NotificationSpec spec, Intent intent, int id) {
    NotificationPreferences prefs = NotificationPreferences.load(context);

    // No sound preference becomes Uri.EMPTY rather than null.
    Uri flashSound = TextUtils.isEmpty(prefs.playSound) ? Uri.EMPTY : Uri.parse(prefs.playSound);
    int flashPattern = 0;
    if (prefs.blinkEnabled)
      flashPattern |= Notification.DEFAULT_LIGHTS;
    if (prefs.vibrateEnabled)
      flashPattern |= Notification.DEFAULT_VIBRATE;

    // Channel ID must equal the alert channel that NotificationChannels creates.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_alerts")
        .setContentTitle(spec.title)
        .setContentText(spec.description)
        .setSmallIcon(spec.iconRes);

    builder.setColor(spec.iconBackgroundColor);

    // setDefaults adds the show-lights flag only when the default lights were requested.
    builder.setDefaults(flashPattern);
    // setSound uses the platform's default stream type.
    builder.setSound(flashSound);

    builder.setGroup("Rainbreak.Notifications");
    builder.setAutoCancel(true)
        .setOnlyAlertOnce(id != 2)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    builder
        .setCategory("event");

    builder.setPriority(Notification.PRIORITY_DEFAULT);
    // Alerts time out three hours after posting.
    postNotification(context, builder, intent, id, 3 * DateUtils.HOUR_IN_MILLIS);
  }

  public static void postOngoing(Context context, WeatherCard card) {
    WeatherPreferences prefs = WeatherPreferences.load(context);
    UnitSystem.setCurrent(prefs.units);
    Resources res = context.getResources();

    // The large icon is a square of key_notification_height pixels, with the weather drawable
    // drawn inside it at key_notification_icon size.
    int iconSize = res.getDimensionPixelSize(R.dimen.key_notification_height);
    int drawableSize = res.getDimensionPixelSize(R.dimen.key_notification_icon);

    int iconFg = card.iconRes;
    int iconBg = card.overlayRes;

    Bitmap largeIconFg = iconFg != 0 ? loadBitmap(context, iconFg) : null;
    Bitmap largeIconBg = iconBg != 0 ? loadBitmap(context, iconBg) : null;

    Bitmap largeIcon = null;
    if (largeIconFg != null) {
      int origWidth = largeIconFg.getWidth();
      int origHeight = largeIconFg.getHeight();

      // The canvas uses the foreground bitmap's config, so the composed icon matches it.
      largeIcon = Bitmap.createBitmap(iconSize, iconSize, largeIconFg.getConfig());
      Canvas canvas = new Canvas(largeIcon);

      // Centers the drawable; e.g. iconSize 64 and drawableSize 40 give padding 12 and a
      // destination rectangle of 12,12 to 52,52.
      int padding = (iconSize - drawableSize) / 2;
      Paint paint = new Paint();

      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      paint.setDither(true);

      final Rect src = new Rect(0, 0, origWidth, origHeight);
      final Rect dst = new Rect(padding, padding, padding + drawableSize, padding + drawableSize);

      // The tint multiplies only the squircle background; the filter is cleared before the overlay
      // and foreground so they keep their own colors.
      paint.setColorFilter(new PorterDuffColorFilter(card.tint, PorterDuff.Mode.MULTIPLY));
      Bitmap squircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.dw_squircle);
      canvas.drawBitmap(squircle,
          new Rect(0, 0, squircle.getWidth(), squircle.getHeight()),
          new Rect(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), paint);
      paint.setColorFilter(null);

      if (largeIconBg != null)
        canvas.drawBitmap(largeIconBg, src, dst, paint);
      canvas.drawBitmap(largeIconFg, src, dst, paint);
    }

    String title = card.title;
    String line1 = card.text;
    int icon = card.smallIcon;

    // Use the alert color for alerts
    int color = res.getColor(card.alert ? R.color.alertBackground : R.color.themePrimaryDark);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_ongoing");
    builder.setOngoing(true);
    builder.setOnlyAlertOnce(true)
        .setContentTitle(title)
        .setContentText(line1)
        .setShowWhen(false);
    builder.setSmallIcon(icon);

    builder.setLargeIcon(largeIcon);

    builder.setColor(color);

    // Show notification as low-priority
    builder.setPriority(Notification.PRIORITY_LOW);
    builder
        .setCategory("status");

    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    // Alert texts are bulleted one per line and placed after the detail text, separated by a blank
    // line.
    String detailText = Strings.join("\n\n\u2022 ", card.detail, Strings.join("\n\u2022 ", card.alerts));

    // Expanded text is offered only when a detail exists; alerts alone do not turn on the big
    // style.
    boolean haveDetails = !TextUtils.isEmpty(card.detail);
    if (haveDetails) {
      NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(detailText);
      builder.setStyle(bigStyle);
    }

    // On API 23 and below, custom layouts show the composed large icon, and the expanded layout
    // shows the detail text with alerts.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && largeIcon != null) {
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_plain);
      remoteViews.setImageViewBitmap(R.id.notification_icon, largeIcon);
      remoteViews.setTextViewText(R.id.notification_title, title);
      remoteViews.setTextViewText(R.id.notification_content, line1);
      builder.setCustomContentView(remoteViews);

      if (haveDetails) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_plain_big);
        remoteViews.setImageViewBitmap(R.id.notification_icon, largeIcon);
        remoteViews.setTextViewText(R.id.notification_title, title);
        remoteViews.setTextViewText(R.id.notification_content, detailText);
        builder.setCustomBigContentView(remoteViews);
      }
    }

    Intent intent = ActivityHome.createIntentForPlace(context, null);
    postNotification(context, builder, intent, 0, 0);
  }

  /**
   * Returns null when the timeline has no entries in the next 11 hours; otherwise builds a card
   * from a segment of those hours plus the hourly spans.
   */
  public static WeatherCard buildOngoing(Context context, WeatherState weather) {
    WeatherCard card = null;

    long now = System.currentTimeMillis();
    List<ForecastEntry> hourly = weather.timeline.entriesInRange(now, now + 11 * DateUtils.HOUR_IN_MILLIS);
    if (!hourly.isEmpty()) {
      hourly = Segments.toRelativeObservations(weather.utcOffset, hourly.toArray(new ForecastEntry[0]));
      ForecastSegment segment = new ForecastSegment.SegmentBuilder()
          .addObservations(hourly)
          .addHourlyEntries(weather.entries)
          .build();

      WeatherPreferences prefs = WeatherPreferences.load(context);

      String[] alerts;
      List<PrioritizedItem> cardItems = CardAssembler.collectCards(weather, segment);

      String line1 = makeTemperatureLine(context, segment, prefs, cardItems);
      String line2 = makeTimelineLine(segment, prefs, now, weather);
      String period = weather.cache.periods.isEmpty() ? "" : weather.cache.periods.get(0).summary;

      List<String> warnings = new ArrayList<>();
      CollectionUtils.mapTo(weather.cache.warnings, warnings, new CollectionUtils.Mapper() {
        @Override
        public Object map(Object value) {
          return ((Alert) value).text;
        }
      });

      boolean isDay = WeatherCalculator.isWithinDay(weather.sunrise, weather.sunset, now);
      ForecastEntry current = weather.conditions;
      // The conditions map must hold these values with these types; a missing Pop or wind entry
      // fails when it is unboxed.
      Precipitation[] precipDesc = (Precipitation[]) current.conditions.get(WeatherValues.WeatherField.Precipitation);
      Precipitation dominantPrecip = WeatherCalculator.thunderOrDominant(precipDesc);
      Precipitation bestPrecip = WeatherCalculator.pickRepresentative(precipDesc);
      int cloudOverridePercent = segment.period.leadChance;
      Precipitation.PrecipType cloudOverridePrecip = segment.period.firstEntry().type;

      int pop = (Integer) current.conditions.get(WeatherValues.WeatherField.Pop);
      PrecipFormatter.ChanceLevel popHintLevel = PrecipFormatter.ChanceLevel.fromPercent(pop);
      int cloudiness = segment.sky.representativeCover;
      SkyCoverage sky = SkyCoverage.forCloudiness(cloudiness);
      int notificationCloudIcon = WeatherIcons.smallCloudIcon(dominantPrecip.type, sky, isDay);
      int notificationWallpaper = WeatherIcons.smallWallpaper(bestPrecip.type, bestPrecip.intensity);
      int notificationBackgroundIcon = WeatherIcons.backgroundIcon(dominantPrecip.type, sky, popHintLevel == PrecipFormatter.ChanceLevel.Expected, isDay);

      PrecipFormatter.ChanceLevel cloudOverrideHintLevel = PrecipFormatter.ChanceLevel.fromPercent(segment.period.popTotal);
      TimeSpan firstDropPeriod = ForecastUtils.findFirstRainPeriod(segment.hourly, now, now + DateUtils.HOUR_IN_MILLIS);
      // Small status icon: a full drop if rain starts within the next hour, else the chance icon
      // when the period total is Expected, an empty drop for any lower nonzero level, and a
      // crossed drop otherwise.
      int notificationStatusIcon = firstDropPeriod != null
          ? R.drawable.ic_inline_16_drop_full
          : cloudOverrideHintLevel == PrecipFormatter.ChanceLevel.Expected
          ? R.drawable.ic_inline_16_pop
          : cloudOverrideHintLevel != PrecipFormatter.ChanceLevel.None
          ? R.drawable.ic_inline_16_drop_empty
          : R.drawable.ic_inline_16_drop_none;

      // A zero from landScenePrecip means no scene for that precipitation, so a cloud picture for
      // sky and day or night is used.
      int weatherConditionIcon = WeatherIcons.landScenePrecip(bestPrecip.type, pop);
      if (weatherConditionIcon == 0)
        weatherConditionIcon = WeatherIcons.widgetCloud(sky, isDay);

      // Calculate condition level
      float windSpeed = Math.max(
          (Float) current.conditions.get(WeatherValues.WeatherField.WindSpeedKmh),
          (Float) current.conditions.get(WeatherValues.WeatherField.WindGustKmh));
      // UV comes from the first cached period, or index 0 when there are none.
      UvLevel uvLevel = UvLevel.fromUvIndex(weather.cache.periods.isEmpty() ? 0 : weather.cache.periods.get(0).uvIndex);

      // Only the first visibility item decides
      boolean showVisibility = false;
      for (PrioritizedItem item : cardItems) {
        if (item instanceof VisibilityItem) {
          // Visibility counts when its priority is Important or declared before Important in the
          // enum.
          showVisibility = item.priority.ordinal() <= PrioritizedItem.Priority.Important.ordinal();
          break;
        }
      }

      // With no current precipitation, the type of the segment period's first entry is used.
      Precipitation.PrecipType rainType = dominantPrecip.type != Precipitation.PrecipType.None ? dominantPrecip.type : cloudOverridePrecip;
      boolean isImminent = pop > 0;

      int conditionCloudIcon = 0;
      // Any nonzero chance picks an icon by type, e.g. Rain at pop 95 gives rain_now and at pop 40
      // gives rain; types not listed leave no condition icon.
      if (isImminent) {
        switch (rainType) {
          case Drizzle:
            // no break
          case RainShowers:
            // no break
          case Rain:
            conditionCloudIcon = pop >= 90 ? R.drawable.nic_weather_rain_now : R.drawable.nic_weather_rain;
            break;
          case FreezingDrizzle:
            // no break
          case FreezingRain:
            conditionCloudIcon = R.drawable.nic_weather_freeze;
            break;
          case Snow:
            // no break
          case SnowShowers:
            // no break
          case Hail:
            // no break
          case IceCrystals:
            // no break
          case IcePellet:
            // no break
          case IcePelletShower:
            conditionCloudIcon = R.drawable.nic_weather_snow;
            break;
          case Thunder:
            conditionCloudIcon = R.drawable.nic_weather_thunder;
            break;
          default:
            break;
        }
      } else if (cloudOverridePercent >= 30) {
        switch (rainType) {
          case Drizzle:
            // no break
          case RainShowers:
            // no break
          case Rain: {
            conditionCloudIcon = R.drawable.nic_weather_rain;
            break;
          }
          default:
            break;
        }
      }

      // First match wins: condition icon, wind at least 40 km/h (the larger of speed and gust, so
      // speed 25 with gust 45 counts), UV VeryHigh or above, visibility, sun or moon for clear or
      // partly cloudy skies, otherwise a cloud.
      int statusIcon = conditionCloudIcon != 0 ? conditionCloudIcon :
          windSpeed >= 40 ? R.drawable.nic_weather_wind :
              uvLevel.ordinal() >= UvLevel.VeryHigh.ordinal() ? R.drawable.nic_weather_uv :
                  showVisibility ? R.drawable.nic_weather_obstruction :
                      sky == SkyCoverage.CLEAR || sky == SkyCoverage.PARTLY_CLOUDY ? isDay ? R.drawable.nic_weather_sunny : R.drawable.nic_weather_moon :
                          R.drawable.nic_weather_cloud;

      // Unlike warningsOf, this keeps the text of every cached alert, whatever its level.
      alerts = warnings.toArray(new String[warnings.size()]);

      card = new WeatherCard(now, line1, line2, period, statusIcon, notificationStatusIcon, notificationCloudIcon, notificationWallpaper, notificationBackgroundIcon, weatherConditionIcon, alerts);
    }

    return card;
  }

  /**
   * Removes the notification posted under ID 1.
   */
  public static void cancelWarning(Context context) {
    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null)
      manager.cancel(1);
  }

  /**
   * Removes the notification posted under ID 2.
   */
  public static void cancelEvent(Context context) {
    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null)
      manager.cancel(2);
  }
}
