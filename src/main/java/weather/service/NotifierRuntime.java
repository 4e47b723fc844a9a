/*
 * Keeps the notifier's memory between runs in a private SharedPreferences file: the last known
 * location, the last rain or clear event, and the last set of warnings, each with its own
 * timestamp. load reads all three groups into a fresh snapshot object, while saveLocation,
 * saveEvent and saveWarnings each write one group. Every read and write holds one static lock, so
 * a save and a load in the same process do not interleave. Writes go through apply, so they reach
 * disk asynchronously.
 */
package weather.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import elrivik.geo.GeoPoint;
import weather.forecast.TimeSpan;

public final class NotifierRuntime {
  /**
   * Class-wide lock shared by load and all three save methods; it guards threads of one process
   * only.
   */
  private static final Object lock = new Object();

  /**
   * Snapshot fields filled by load; a zero timestamp with a null or empty value means nothing is
   * stored.
   */
  public long lastLocationMs = 0;
  public GeoPoint lastLocation = null;
  public long lastEventMs = 0;
  public TimeSpan.PeriodKind lastEvent = null;
  public Set<String> lastWarnings = new HashSet<>();
  public long lastWarningsMs = 0;

  private NotifierRuntime() {
  }

  public static NotifierRuntime load(Context context) {
    synchronized (lock) {
      NotifierRuntime runtime = new NotifierRuntime();
      SharedPreferences prefs = context.getSharedPreferences("Settings.Notifier.Runtime", Context.MODE_PRIVATE);
      try {
        // NaN is the no-location marker that saveLocation writes for a null location, and it is
        // also the default when the keys are absent; only latitude is tested.
        float lat = prefs.getFloat("key_notifier_runtime_last_loc_lat", Float.NaN),
            lon = prefs.getFloat("key_notifier_runtime_last_loc_lon", Float.NaN),
            alt = prefs.getFloat("key_notifier_runtime_last_loc_alt", Float.NaN);
        runtime.lastLocationMs = prefs.getLong("key_notifier_runtime_last_loc_ms", 0);
        runtime.lastLocation = !Float.isNaN(lat) ? new GeoPoint(lat, lon, alt) : null;

        String event = prefs.getString("key_notifier_runtime_last_event", "");
        if (!TextUtils.isEmpty(event)) {
          // valueOf throws for a stored name that matches no enum constant, which lands in the
          // catch below and wipes the whole file.
          runtime.lastEvent = TimeSpan.PeriodKind.valueOf(event);
          runtime.lastEventMs = prefs.getLong("key_notifier_runtime_last_ms", 0);
        } else {
          runtime.lastEvent = null;
          runtime.lastEventMs = 0;
        }

        runtime.lastWarnings.clear();
        // The stored set is copied into this object's own HashSet, so callers may change
        // lastWarnings without touching the set held by SharedPreferences.
        runtime.lastWarnings.addAll(prefs.getStringSet("key_notifier_runtime_last_warnings", new HashSet<String>()));
        runtime.lastWarningsMs = prefs.getLong("key_notifier_runtime_last_warnings_ms", 0);
      } catch (Exception ignored) {
        // Clear corrupt data
        prefs.edit().clear().apply();
      }

      // After a failure, fields read before the exception keep their values and the rest keep
      // defaults; because the file was cleared, the next load starts empty.
      return runtime;
    }
  }

  public static void saveWarnings(Context context, long timeStamp, Set<String> warnings) {
    synchronized (lock) {
      SharedPreferences prefs = context.getSharedPreferences("Settings.Notifier.Runtime", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      // Stores the set exactly as given; an empty set records that no warnings were present at
      // timeStamp.
      editor.putStringSet("key_notifier_runtime_last_warnings", warnings);
      editor.putLong("key_notifier_runtime_last_warnings_ms", timeStamp);
      editor.apply();
    }
  }

  public static void saveLocation(Context context, long timeStamp, GeoPoint location) {
    synchronized (lock) {
      SharedPreferences prefs = context.getSharedPreferences("Settings.Notifier.Runtime", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor;
      if (location != null) {
        editor = prefs.edit()
            .putLong("key_notifier_runtime_last_loc_ms", timeStamp)
            .putFloat("key_notifier_runtime_last_loc_lat", (float)location.latitude)
            .putFloat("key_notifier_runtime_last_loc_lon", (float)location.longitude)
            .putFloat("key_notifier_runtime_last_loc_alt", (float)location.altitude);
      } else {
        // A null location writes NaN coordinates and a zero timestamp, which load turns back into
        // a null lastLocation.
        editor = prefs.edit()
            .putLong("key_notifier_runtime_last_loc_ms", 0)
            .putFloat("key_notifier_runtime_last_loc_lat", Float.NaN)
            .putFloat("key_notifier_runtime_last_loc_lon", Float.NaN)
            .putFloat("key_notifier_runtime_last_loc_alt", Float.NaN);
      }

      editor.apply();
    }
  }

  public static void saveEvent(Context context, long timeStamp, TimeSpan.PeriodKind eventKind) {
    synchronized (lock) {
      SharedPreferences prefs = context.getSharedPreferences("Settings.Notifier.Runtime", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("key_notifier_runtime_last_ms", timeStamp);
      // A null kind is stored as an empty string; load then reports no event and also resets
      // lastEventMs to 0, even though a timestamp is written here.
      editor.putString("key_notifier_runtime_last_event", eventKind != null ? eventKind.name() : "");
      editor.apply();
    }
  }
}
