/*
 * Turns notification and location needs into system alarms and fused location requests, whose
 * broadcasts come back through WeatherAlarmReceiver, and then handles those broadcasts. Every
 * PendingIntent uses request code 0, the receiver class and no data, so intents differ only in
 * action; Intent matching ignores extras. Scheduling an action again therefore replaces its
 * earlier alarm, and an extra-less intent for that action can cancel it. onHandleWork saves
 * locations at once, and for an immediate update it fetches forecasts at once through
 * WeatherNetworkService.refreshForecasts. Posting notifications and rescheduling are queued in
 * pendingTasks, which is shared with that fetch through register, and they run in onDestroy.
 */
package weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.location.LocationTracker;
import app.resources.ResourceReleaser;
import elrivik.geo.GeoPoint;
import weather.components.preferences.NotificationPreferences;
import weather.forecast.TimeSpan;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handles intents delivered through WeatherAlarmReceiver. onHandleWork only saves state or queues
 * Refreshables; the queued work runs in onDestroy, and only if WeatherScheduler.shouldUpdate
 * allows it.
 */
public class WeatherAlarmService extends JobIntentService implements RefreshRegistrar {
	/**
	 * Fires three hours after each ongoing notification post; when handled, it posts the
	 * WeatherUnavailable placeholder if the ongoing notification is still enabled.
	 */
	static private final String ACTION_UNAVAILABLE = "Action.Unavailable";

	/**
	 * This is the action of the PendingIntent given to the fused location provider, so location
	 * results arrive as broadcasts with this action.
	 */
	static private final String ACTION_LOCATION              = "Action.Location";
	static private final String ACTION_IMMEDIATE_UPDATE      = "Action.ImmediateUpdate";
	/**
	 * Optional GeoPoint extra; when it is absent, the refresh uses whatever location was saved
	 * earlier.
	 */
	static private final String EXTRA_IMMEDIATE_LOCATION_UPDATE  = "Extra.Immediate.Location";

	static private final String ACTION_NOTIFY_WARNING_CLEAR = "Action.NotifyWarning.Clear";

	static private final String ACTION_NOTIFY_RAIN    = "Action.NotifyRain";
	/**
	 * Holds the flattened NotificationSpec. EXTRA_ALERT_TIME through EXTRA_EVENT_TIME and
	 * EXTRA_NOTIFY_TITLE through EXTRA_NOTIFY_EXTRAS are keys inside this Bundle; only
	 * EXTRA_NOTIFY_INTENT sits on the intent itself.
	 */
	static private final String EXTRA_NOTIFY_BUNDLE   = "Extra.Alert.Bundle";
	static private final String EXTRA_NOTIFY_INTENT   = "Extra.Alert.Intent";
	static private final String EXTRA_ALERT_TIME      = "Extra.Alert.Time";
	static private final String EXTRA_ALERT_DURATION  = "Extra.Alert.Duration";
	static private final String EXTRA_EVENT_TIME      = "Extra.Event.Time";
	static private final String ACTION_NOTIFY_RAIN_CLEAR = "Action.NotifyRain.Clear";

	static private final String EXTRA_NOTIFY_TITLE    = "Extra.Title";
	static private final String EXTRA_NOTIFY_DESC     = "Extra.Desc";
	static private final String EXTRA_NOTIFY_ICON     = "Extra.Icon";
	static private final String EXTRA_NOTIFY_ICON_BG  = "Extra.Icon.Bg";
	static private final String EXTRA_NOTIFY_EXTRAS   = "Extra.Extras";
	/**
	 * Key read from NotificationSpec.extras. Its value must be empty or the name of a
	 * TimeSpan.PeriodKind constant, because onHandleWork passes it to valueOf.
	 */
	static private final String EXTRAS_NOTIFY_EVENT   = "Extras.Notify.Event";

	/**
	 * One hour between location updates; the fastest interval is a quarter of it, 900000 ms or
	 * fifteen minutes.
	 */
	static private final long LOCATION_INTERVAL_MS     = 3600000L;
	/**
	 * Two hours, used as the fused provider's maximum wait, so updates may arrive batched up to
	 * that late.
	 */
	static private final long LOCATION_RECENT_MS       = 7200000L;
	/**
	 * Upper bound of a rain alarm's delivery window, thirty minutes.
	 */
	static private final long ALARM_WINDOW_MS          = 1800000L;
	/**
	 * Lower bound of that window, one minute.
	 */
	static private final long ALARM_MIN_WINDOW_MS      = 60000L;
	/**
	 * Thirty minutes of delivery tolerance for the clear and unavailable alarms.
	 */
	static private final long ALARM_CLEAR_TOLERANCE_MS = 1800000L;

	/**
	 * Makes the intent explicit for WeatherAlarmReceiver. With FLAG_CANCEL_CURRENT, an existing
	 * PendingIntent for the same action is cancelled and a new one carrying this intent's extras
	 * is returned, so stale extras are not reused.
	 */
	static private PendingIntent buildBroadcastIntent( final Context context, final Intent intent ) {
		intent.setClass( context, WeatherAlarmReceiver.class );

		return PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
	}

	/**
	 * Wraps an intent that carries only the action. Because matching ignores extras, the result
	 * matches one that scheduleRainAlert built with extras, which is how cancelRainAlarms and
	 * removeLocationUpdates reach the earlier registration.
	 */
	static private PendingIntent getActionIntent( final Context context, final String action ) {
		final Intent intent = new Intent( action );

		return buildBroadcastIntent( context, intent );
	}

	static public void startLocationUpdates( final Context context ) {
		// Removing first leaves one request registered, with the settings below, however often
		// this is called.
		removeLocationUpdates( context );

		final Context appContext = context.getApplicationContext();

		// Without location permission nothing is requested. A SecurityException from the provider
		// is printed and swallowed, so callers never see it.
		if ( LocationTracker.hasLocationPermission( appContext ) ) {
			try {
				final LocationRequest locationRequest = new LocationRequest( );
				locationRequest.setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );
				locationRequest.setInterval( LOCATION_INTERVAL_MS );
				locationRequest.setFastestInterval( LOCATION_INTERVAL_MS / 4L );
				// An update needs at least 100 metres of movement since the previous one.
				locationRequest.setSmallestDisplacement( 100f );
				locationRequest.setMaxWaitTime( LOCATION_RECENT_MS );

				final PendingIntent intent = getActionIntent( appContext, ACTION_LOCATION );
				LocationServices.getFusedLocationProviderClient( appContext ).requestLocationUpdates( locationRequest, intent );
			}
			catch ( final SecurityException e ) {
				e.printStackTrace( );
			}
		}
	}

	static private void removeLocationUpdates( final Context context ) {
		final Context appContext = context.getApplicationContext();

		if ( LocationTracker.hasLocationPermission( appContext ) ) {
			try {
				final PendingIntent intent = getActionIntent( appContext, ACTION_LOCATION );
				// Removal finds the request through the equal ACTION_LOCATION PendingIntent;
				// without permission nothing is removed.
				LocationServices.getFusedLocationProviderClient( appContext ).removeLocationUpdates( intent );
			}
			catch ( final SecurityException e ) {
				e.printStackTrace( );
			}
		}
	}

	/**
	 * eventTimeMs is a delay from now on the elapsed-realtime clock, not a wall-clock time.
	 * processForecast passes alertDuration of one day (86400000 ms), so the clear fires between 24
	 * and 24.5 hours later. ELAPSED_REALTIME does not wake the device.
	 */
	static public void scheduleWarningClear( final Context context, final long eventTimeMs ) {
		final AlarmManager alarmManager = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
		final PendingIntent intent = getActionIntent( context, ACTION_NOTIFY_WARNING_CLEAR );
		alarmManager.setWindow( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime( ) + eventTimeMs, ALARM_CLEAR_TOLERANCE_MS, intent );
	}

	static public void sendImmediateUpdate( final Context context, final Location location ) {
		final Intent refreshIntent = new Intent( ACTION_IMMEDIATE_UPDATE );
		refreshIntent.setClass( context, WeatherAlarmReceiver.class );

		if ( location != null ) {
			// Altitude is kept. With no location the intent carries no extra, and onHandleWork
			// refreshes with the location saved earlier.
			final GeoPoint point = new GeoPoint( location.getLatitude( ), location.getLongitude( ), location.getAltitude( ) );
			refreshIntent.putExtra( EXTRA_IMMEDIATE_LOCATION_UPDATE, point );
		}

		context.sendBroadcast( refreshIntent );
	}

	/**
	 * The spec is flattened into a Bundle under the EXTRA_* keys. The ACTION_NOTIFY_RAIN case in
	 * onHandleWork reads it back under the same keys, so both sides must change together.
	 */
	static public void scheduleRainAlert( final Context context, final NotificationSpec spec, final Intent tapIntent ) {
		final Intent intent = new Intent( ACTION_NOTIFY_RAIN );

		final Bundle bundle = new Bundle( );
		bundle.putLong( EXTRA_ALERT_TIME, spec.alertTime );
		bundle.putLong( EXTRA_ALERT_DURATION, spec.alertDuration );
		bundle.putLong( EXTRA_EVENT_TIME, spec.eventTime );

		bundle.putString( EXTRA_NOTIFY_TITLE, spec.title );
		bundle.putString( EXTRA_NOTIFY_DESC, spec.description );
		bundle.putInt( EXTRA_NOTIFY_ICON, spec.iconRes );
		bundle.putInt( EXTRA_NOTIFY_ICON_BG, spec.iconBackgroundColor );
		bundle.putBundle( EXTRA_NOTIFY_EXTRAS, spec.extras );
		intent.putExtra( EXTRA_NOTIFY_BUNDLE, bundle );

		intent.putExtra( EXTRA_NOTIFY_INTENT, tapIntent );

		final long windowStart = spec.alertTime;
		// Clamps the alert duration to between one and thirty minutes: 45 minutes gives 1800000,
		// 20 seconds gives 60000, and 10 minutes stays 600000.
		final long windowLength = Math.max( Math.min( spec.alertDuration, ALARM_WINDOW_MS ), ALARM_MIN_WINDOW_MS );

		// Window centered on the alert time, but never in the past
		final long triggerMs = Math.max( System.currentTimeMillis( ) + DateUtils.SECOND_IN_MILLIS, windowStart - windowLength / 2L );

		final AlarmManager alarmManager = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
		final PendingIntent pendingIntent = buildBroadcastIntent( context, intent );
		// alertTime is compared with System.currentTimeMillis elsewhere, so it is wall-clock time,
		// as RTC_WAKEUP expects; the device is woken for it.
		alarmManager.setWindow( AlarmManager.RTC_WAKEUP, triggerMs, windowLength, pendingIntent );

		// The clear is set at alertTime plus the longer of window and duration. A 45-minute
		// duration with a 30-minute window clears at T+45 minutes, and 20 seconds clears at T+1
		// minute. It uses RTC, which does not wake the device, and its own action, so it never
		// replaces the alert alarm.
		final long windowStartClear = windowStart + Math.max( windowLength, spec.alertDuration );
		alarmManager.setWindow( AlarmManager.RTC, windowStartClear, ALARM_CLEAR_TOLERANCE_MS,
			getActionIntent( context, ACTION_NOTIFY_RAIN_CLEAR ) );
	}

	/**
	 * Fires three hours of elapsed time from now, within a 30-minute window. The action is fixed,
	 * so each call replaces the previous alarm, and re-arming after every ongoing post keeps
	 * pushing it back.
	 */
	static public void scheduleUnavailableAlarm( final Context context ) {
		final AlarmManager alarmManager = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
		final PendingIntent intent = getActionIntent( context, ACTION_UNAVAILABLE );
		alarmManager.setWindow( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime( ) + DateUtils.HOUR_IN_MILLIS * 3L,
			ALARM_CLEAR_TOLERANCE_MS, intent );
	}

	/**
	 * Both the alert and its clear alarm are cancelled through extra-less intents that match them
	 * by action.
	 */
	static public void cancelRainAlarms( final Context context ) {
		final AlarmManager alarmManager = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel( getActionIntent( context, ACTION_NOTIFY_RAIN ) );
		alarmManager.cancel( getActionIntent( context, ACTION_NOTIFY_RAIN_CLEAR ) );
	}

	static public void stopLocationUpdates( final Context context ) {
		removeLocationUpdates( context );
	}

	/**
	 * Filled during onHandleWork and drained in onDestroy.
	 */
	private ConcurrentLinkedQueue<Refreshable> pendingTasks = new ConcurrentLinkedQueue<>( );

	@Override
	protected final void onHandleWork( final Intent intent ) {
		// A null intent becomes an empty action and is ignored, as is an intent without an action
		// or with an action not listed below.
		final String action = ( intent != null ) ? intent.getAction( ) : "";

		if ( TextUtils.isEmpty( action ) ) {
			return;
		}

		switch ( action ) {
			case ACTION_IMMEDIATE_UPDATE:
			{
				final GeoPoint point = intent.getParcelableExtra( EXTRA_IMMEDIATE_LOCATION_UPDATE );

				if ( point != null ) {
					// Saved with the current time rather than a fix time, because the GeoPoint
					// carries no timestamp.
					NotifierRuntime.saveLocation( this, System.currentTimeMillis( ), point );
				}

				// Forecasts are fetched here, synchronously. The Refreshables that processForecast
				// builds land in this service's own queue and run in onDestroy.
				WeatherNetworkService.refreshForecasts( this, this );
				break;
			}
			case ACTION_LOCATION:
			{
				// extractResult gives null when the intent holds no location result, and then
				// nothing happens.
				final LocationResult result = LocationResult.extractResult( intent );
				if ( result != null ) {
					final Location location = result.getLastLocation( );

					final GeoPoint point = location != null ? new GeoPoint( location.getLatitude( ), location.getLongitude( ), location.getAltitude( ) ) : null;
					if ( point != null ) {
						// Stored with the fix's own time. The queued Refreshable then switches the
						// network task to its 300-second interval.
						NotifierRuntime.saveLocation( this, location.getTime( ), point );

						register( new Refreshable( ) {
							@Override
							public void refresh( final Context context ) {
								WeatherNetworkService.scheduleShortInterval( context );
							}
						} );
					}
				}
				break;
			}
			case ACTION_UNAVAILABLE:
			{
				final NotificationPreferences preferences = NotificationPreferences.load( this );
				if ( preferences.ongoingEnabled ) {
					// The placeholder card is built now but posted only when onDestroy drains the
					// queue.
					final WeatherCard card = WeatherNotifier.placeholderNotification( this, WeatherNotifier.HomeStatus.WeatherUnavailable );

					register( new Refreshable( ) {
						public void refresh( final Context context ) {
							WeatherNotifier.postOngoing( context, card );
						}
					} );
				}
				break;
			}
			case ACTION_NOTIFY_RAIN:
			{
				// The intent must carry the bundle that scheduleRainAlert puts there. Missing
				// longs and ints read as 0, a missing title or description as an empty string, and
				// missing extras as null, which NotificationSpec turns into an empty Bundle.
				final Bundle sourceBundle = intent.getBundleExtra( EXTRA_NOTIFY_BUNDLE );
				final NotificationSpec spec = new NotificationSpec( sourceBundle.getLong( EXTRA_ALERT_TIME ), sourceBundle.getLong( EXTRA_ALERT_DURATION ),
					sourceBundle.getLong( EXTRA_EVENT_TIME ),
					sourceBundle.getString( EXTRA_NOTIFY_TITLE, "" ), sourceBundle.getString( EXTRA_NOTIFY_DESC, "" ),
					sourceBundle.getInt( EXTRA_NOTIFY_ICON ), sourceBundle.getInt( EXTRA_NOTIFY_ICON_BG ),
					sourceBundle.getBundle( EXTRA_NOTIFY_EXTRAS ) );

				final Intent alarmIntent = intent.getParcelableExtra( EXTRA_NOTIFY_INTENT );
				register( new Refreshable( ) {
					@Override
					public void refresh( final Context context ) {
						final long eventTime = spec.eventTime;
						final String rainType = spec.extras.getString( EXTRAS_NOTIFY_EVENT );

						// A missing or empty event type is saved as null; any other value goes
						// through PeriodKind.valueOf before the alert is posted.
						NotifierRuntime.saveEvent( context, eventTime, TextUtils.isEmpty( rainType ) ? null : TimeSpan.PeriodKind.valueOf( rainType ) );

						WeatherNotifier.postAlert( context, spec, alarmIntent, 2 );
					}
				} );
				break;
			}
			case ACTION_NOTIFY_RAIN_CLEAR:
			{
				// Runs when the clear alarm set by scheduleRainAlert fires.
				register( new Refreshable( ) {
					@Override
					public void refresh( final Context context ) {
						WeatherNotifier.cancelEvent( context );
					}
				} );
				break;
			}
			case ACTION_NOTIFY_WARNING_CLEAR:
			{
				// Runs when the alarm from scheduleWarningClear fires.
				register( new Refreshable( ) {
					@Override
					public void refresh( final Context context ) {
						WeatherNotifier.cancelWarning( context );
					}
				} );
				break;
			}
		}
	}

	@Override
	public final void register( final Refreshable refreshable ) {
		// No deduplication: work registered twice runs twice.
		pendingTasks.add( refreshable );
	}

	@Override
	public void onDestroy( ) {
		// When shouldUpdate is false, the queued work is not run but discarded by the clear below,
		// and schedules are re-synced instead.
		if ( WeatherScheduler.shouldUpdate( this ) ) {
			while ( !pendingTasks.isEmpty( ) ) {
				pendingTasks.poll( ).refresh( this );
			}
		}
		else {
			WeatherScheduler.syncSchedules( this );
		}

		super.onDestroy( );
		pendingTasks.clear( );
		ResourceReleaser.release( );
	}
}
