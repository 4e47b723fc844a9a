/*
 * Runs a periodic GCM network task that fetches forecasts for the notification location and for
 * each widget, then applies the results. refreshForecasts groups listeners by GeoPoint so each
 * distinct location is fetched once, and passes every successful state to that group's listeners.
 * processForecast decides which warning, rain-alert and ongoing-notification changes apply and
 * registers them as Refreshables instead of running them. onRunTask drives this for the scheduled
 * task and queues a reschedule when the interval should change. onDestroy runs the queue only if
 * WeatherScheduler.shouldUpdate permits; WeatherAlarmService reuses the same two methods with its
 * own queue.
 */
package weather.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.rainbreak.apps.weather.base.R;

import app.prefs.PreferenceBinder;
import app.resources.ResourceReleaser;
import app.util.Pair;
import elrivik.geo.GeoPoint;
import elrivik.util.Formatter;
import weather.components.forecast3.ForecastLoader;
import weather.components.preferences.NotificationPreferences;
import weather.forecast.Alert;
import weather.forecast.ForecastListener;
import weather.forecast.WeatherState;
import weather.variants.SubscriptionUtils;
import weather.widgets.WidgetInstance;
import weather.widgets.WidgetRegistry;
import weather.widgets.providers.WidgetConfig;
import weather.widgets.providers.WidgetHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WeatherNetworkService extends GcmTaskService implements RefreshRegistrar {
	/**
	 * This is the only tag onRunTask acts on; any other tag returns 0 without work.
	 */
	static private final String TASK_TAG = "Task.Weather.Tag";
	static private final String KEY_INTERVAL = "Task.Weather.Key.Interval";

	/**
	 * Twenty minutes, chosen when some fetched forecast needed refresh.
	 */
	static private final long DEFAULT_INTERVAL_SEC = 1200L;
	/**
	 * Forty-two minutes, chosen when none did.
	 */
	static private final long RELAXED_INTERVAL_SEC = 2520L;
	/**
	 * Five minutes, set after a new location fix and before a near rain alert.
	 */
	static private final long SHORT_INTERVAL_SEC = 300L;

	/**
	 * cancelAllTasks removes every task of this service, whatever its tag, before the 1200-second
	 * task is scheduled.
	 */
	static void scheduleDefault( final Context context ) {
		GcmNetworkManager.getInstance( context ).cancelAllTasks( WeatherNetworkService.class );
		scheduleRefresh( context, DEFAULT_INTERVAL_SEC );
	}

	/**
	 * The interval is stored in the task extras under KEY_INTERVAL so the next run can tell
	 * whether it changed. The flex is a quarter of the interval: 1200 gives 300, 2520 gives 630,
	 * and 300 gives 75. Every schedule uses TASK_TAG, which is the only tag onRunTask handles.
	 */
	static void scheduleRefresh( final Context context, final long intervalSeconds ) {
		final GcmNetworkManager manager = GcmNetworkManager.getInstance( context );
		// Cancelling first, together with setUpdateCurrent, leaves a single task under TASK_TAG.
		manager.cancelTask( TASK_TAG, WeatherNetworkService.class );

		// Create the task
		final Bundle bundle = new Bundle( );
		bundle.putLong( KEY_INTERVAL, intervalSeconds );

		final PeriodicTask.Builder builder = new PeriodicTask.Builder( );
		builder.setPeriod( intervalSeconds );
		builder.setFlex( intervalSeconds / 4L );
		final PeriodicTask task = builder.setService( WeatherNetworkService.class )
			.setTag( TASK_TAG )
			.setPersisted( true )
			.setUpdateCurrent( true )
			.setExtras( bundle )
			.build( );

		manager.schedule( task );
	}

	static void scheduleShortInterval( final Context context ) {
		GcmNetworkManager.getInstance( context ).cancelAllTasks( WeatherNetworkService.class );
		scheduleRefresh( context, SHORT_INTERVAL_SEC );
	}

	/**
	 * Listeners that share one location, so that location is fetched once for all of them.
	 */
	private static final class CallbackGroup {
		boolean forceRefresh;
		final ArrayList<ForecastListener> callbacks = new ArrayList<>( );

		private CallbackGroup( ) {
			forceRefresh = false;
		}
	}

	static private void addCallback( final Map<GeoPoint, CallbackGroup> map, final GeoPoint address, final boolean forceRefresh, final ForecastListener listener ) {
		if ( !map.containsKey( address ) ) {
			map.put( address, new CallbackGroup( ) );
		}

		final CallbackGroup group = map.get( address );
		group.callbacks.add( listener );

		if ( forceRefresh ) {
			// The flag is sticky: one listener asking for a forced refresh forces the fetch for
			// the whole group.
			group.forceRefresh = true;
		}
	}

	/**
	 * Nothing is posted here: each notification change is registered with registrar, except the
	 * warning record, which is saved at once. Warnings and rain alerts need a location and a
	 * non-error state, while the ongoing notification is handled even on error.
	 */
	static void processForecast( final Context context, final WeatherState weatherState, final RefreshRegistrar registrar ) {
		final NotificationPreferences preferences = NotificationPreferences.load( context );
		final GeoPoint point = weatherState.location;

		if ( preferences.shouldNotify( ) ) {
			if ( point != null && !weatherState.status.isError( ) ) {
				if ( preferences.warningsEnabled ) {
					final NotifierRuntime runtime = NotifierRuntime.load( context );

					final List<Alert> warnings = WeatherNotifier.warningsOf( weatherState );
					final Pair<NotificationSpec, Intent> warning;

					if ( !warnings.isEmpty( ) ) {
						final Alert alert = warnings.get( 0 );
						// expired is whatever Formatter.hasElapsed reports for the last save time
						// and two days.
						final boolean expired = Formatter.hasElapsed( runtime.lastWarningsMs, DateUtils.DAY_IN_MILLIS * 2L );

						// Only the first warning's text is checked. With lastWarnings {A, B}, a
						// first warning A posts nothing unless expired, while a first warning C
						// posts and grows the set to {A, B, C}. When expired, the set is rebuilt
						// from the current warnings alone.
						if ( !runtime.lastWarnings.contains( alert.text ) || expired ) {
							if ( expired ) {
								runtime.lastWarnings.clear( );
							}

							for ( final Alert newAlert : warnings ) {
								runtime.lastWarnings.add( newAlert.text );
							}

							// The record is saved now, not in the Refreshable, so it stands even
							// if onDestroy discards the queued post.
							runtime.lastWarningsMs = System.currentTimeMillis( );
							NotifierRuntime.saveWarnings( context, System.currentTimeMillis( ), runtime.lastWarnings );

							final String title = "Weather advisory";
							final String message = alert.text;
							final int backgroundColor = context.getResources( ).getColor( R.color.alertBackground );
							// The alert starts now and lasts one day, and that duration is also
							// the delay scheduleWarningClear uses. The event time is the cache's
							// update time, and the null extras become an empty Bundle.
							final NotificationSpec spec = new NotificationSpec( System.currentTimeMillis( ), DateUtils.DAY_IN_MILLIS, weatherState.cache.updateTime,
								title, message, R.drawable.ic_cloud_alert, backgroundColor, null );

							// Tapping opens the warning's detail string as a URI with ACTION_VIEW.
							final Intent tapIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( alert.detail ) );

							warning = new Pair<>( spec, tapIntent );
						}
						else {
							warning = null;
						}
					}
					else {
						// With no warnings, the record is reset to an empty set with time 0.
						NotifierRuntime.saveWarnings( context, 0L, new HashSet<String>( ) );
						warning = null;
					}

					final Refreshable refreshable;
					if ( warning != null ) {
						refreshable = new Refreshable( ) {
							@Override
							public void refresh( final Context context ) {
								WeatherNotifier.postAlert( context, warning.first, warning.second, 1 );
								WeatherAlarmService.scheduleWarningClear( context, warning.first.alertDuration );
							}
						};

						registrar.register( refreshable );
					}
					else if ( WeatherNotifier.warningsOf( weatherState ).isEmpty( ) ) {
						refreshable = new Refreshable( ) {
							@Override
							public void refresh( final Context context ) {
								WeatherNotifier.cancelWarning( context );
							}
						};

						registrar.register( refreshable );
					}
				}

				if ( preferences.hasRainAlertEnabled( ) ) {
					// The alert is found now; the Refreshable only applies it, scheduling its
					// alarms, or cancelling both rain alarms when there is none.
					final Pair<NotificationSpec, Intent> alert = WeatherNotifier.findAlertNotification( context, weatherState );

					registrar.register( new Refreshable( ) {
						@Override
						public void refresh( final Context refreshContext ) {
							if ( alert != null ) {
								WeatherAlarmService.scheduleRainAlert( refreshContext, alert.first, alert.second );

								// Alert due in 5 to 10 minutes: refresh again in 5 minutes
								final long timeToAlert = alert.first.alertTime - System.currentTimeMillis( );
								// Both bounds are exclusive: 7 minutes (420000 ms) qualifies, but
								// exactly 5 or 10 minutes does not.
								if ( timeToAlert > 300L * DateUtils.SECOND_IN_MILLIS &&
									timeToAlert < 600L * DateUtils.SECOND_IN_MILLIS ) {
									// This replaces the periodic task. On the next run the stored
									// 300 differs from 1200 or 2520, so onRunTask reschedules to the
									// normal interval.
									scheduleRefresh( refreshContext, SHORT_INTERVAL_SEC );
								}
							}
							else {
								WeatherAlarmService.cancelRainAlarms( refreshContext );
							}
						}
					} );
				}
			}

			if ( preferences.ongoingEnabled ) {
				WeatherNotifier.HomeStatus status;
				WeatherCard sourceCard;
				final boolean isAvailable = !weatherState.status.isError( );

				if ( isAvailable ) {
					sourceCard = WeatherNotifier.buildOngoing( context, weatherState );

					if ( sourceCard == null ) {
						// A card that cannot be built falls back to the WeatherUnavailable
						// placeholder.
						sourceCard = WeatherNotifier.placeholderNotification( context, WeatherNotifier.HomeStatus.WeatherUnavailable );
					}
				}
				else {
					// An error with no location shows LocationUnavailable; an error with a
					// location shows WeatherUnavailable.
					if ( point == null ) {
						status = WeatherNotifier.HomeStatus.LocationUnavailable;
					}
					else {
						status = WeatherNotifier.HomeStatus.WeatherUnavailable;
					}

					sourceCard = WeatherNotifier.placeholderNotification( context, status );
				}

				final WeatherCard ongoingCard = sourceCard;
				registrar.register( new Refreshable( ) {
					@Override
					public void refresh( final Context context ) {
						WeatherNotifier.postOngoing( context, ongoingCard );
						// Every ongoing post pushes the three-hour unavailable alarm back, so the
						// placeholder comes only if no post happens for about three hours.
						WeatherAlarmService.scheduleUnavailableAlarm( context );
					}
				} );
			}
		}
	}

	/**
	 * Returns whether no fetch failed, and the highest priority seen: 100 if any fetched state
	 * needed refresh, otherwise 0. With nothing to fetch the result is (true, 0). Groups are
	 * visited in insertion order, so the notification group comes first.
	 */
	static Pair<Boolean, Integer> refreshForecasts( final Context context, final RefreshRegistrar registrar ) {
		final Map<GeoPoint, CallbackGroup> callbacks = new LinkedHashMap<>( );
		// One shared instance stands for the current device location. The notification listener
		// and every non-fixed widget key on it, so they share one fetch.
		final GeoPoint CURRENT_LOCATION_ADDR = new GeoPoint( Double.NaN, Double.NaN, Double.NaN );

		final NotificationPreferences notificationPreferences = NotificationPreferences.load( context );
		if ( notificationPreferences.shouldNotify( ) ) {
			// The current-location fetch is forced when the ongoing notification or rain alerts
			// are on.
			addCallback( callbacks, CURRENT_LOCATION_ADDR, notificationPreferences.ongoingEnabled || notificationPreferences.hasRainAlertEnabled( ), new ForecastListener( ) {
				public void onUpdate( final WeatherState state ) {
					processForecast( context, state, registrar );
				}
			} );
		}

		for ( final WidgetInstance widget : WidgetRegistry.getWidgets( context ) ) {
			// A widget with a fixed address gets its own group; no widget asks for a forced fetch.
			addCallback( callbacks, widget.state.fixedAddress ? widget.state.location : CURRENT_LOCATION_ADDR, false, new ForecastListener( ) {
				@Override
				public void onUpdate( final WeatherState state ) {
					final WidgetHandler handler = widget.handler;
					// The widget's config is rewritten with the fetched location and name, keeping
					// its fixedAddress flag. Data is loaded through readConfig before that save,
					// then persisted, and the widget is redrawn last.
					final SharedPreferences pref = handler.getPreferences( context, widget.appWidgetId );
					final WidgetConfig config = WidgetHandler.loadConfig( pref );
					final WidgetConfig newConfig = WidgetHandler.createConfig( config.fixedAddress, state.location, state.locationName );
					final Object widgetData = handler.loadData( context, handler.readConfig( pref ), state );
					WidgetHandler.saveConfig( pref, newConfig );
					PreferenceBinder.persist( pref, widgetData );

					widget.handler.updateWidget( context, widget.appWidgetId );
				}
			} );
		}

		boolean failed = false;
		int maxPriority = 0;
		// Forced fetches are allowed only while the subscription has not expired.
		final boolean subscriptionActive = !SubscriptionUtils.isSubscriptionExpired( context );
		for ( final GeoPoint address : callbacks.keySet( ) ) {
			final boolean forceRefresh = callbacks.get( address ).forceRefresh && subscriptionActive;
			// The current-location key resolves to the last saved location; a null or invalid
			// point is skipped without counting as a failure.
			final GeoPoint validAddress = address.equals( CURRENT_LOCATION_ADDR ) ? NotifierRuntime.load( context ).lastLocation : address;

			if ( validAddress != null && validAddress.isValid( ) ) {
				final WeatherState state = WeatherFetcher.fetchWeather( context, validAddress, forceRefresh );
				final Integer priority = ForecastLoader.needsRefresh( state ) ? 100 : 0;
				maxPriority = Math.max( maxPriority, priority );

				// On an error state the group's listeners are not called and the run is marked
				// failed, but the remaining locations are still fetched.
				if ( !state.status.isError( ) ) {
					for ( final ForecastListener callback : callbacks.get( address ).callbacks ) {
						callback.onUpdate( state );
					}
				}
				else {
					failed = true;
				}
			}
		}

		return new Pair<>( !failed, maxPriority );
	}

	final private ConcurrentLinkedQueue<Refreshable> pendingTasks = new ConcurrentLinkedQueue<>( );

	@Override
	public final int onRunTask( final TaskParams taskParams ) {
		switch ( taskParams.getTag( ) ) {
			case TASK_TAG: {
				// The service is its own registrar, so everything processForecast decides waits in
				// pendingTasks until onDestroy.
				final Pair<Boolean, Integer> result = refreshForecasts( this, this );
				final boolean failed = !result.first;

				if ( !failed ) {
					// Priority
					// 0 - 100 for detecting conditions to pick intervals
					final boolean extreme = result.second > 50;
					final long updateIntervalSec = extreme ? DEFAULT_INTERVAL_SEC : RELAXED_INTERVAL_SEC;
					// A task without the extra reads 0, so it always differs. After the 300-second
					// schedule, for example, a calm run picks 2520, which differs, so a reschedule
					// is queued.
					final long prevIntervalSec = taskParams.getExtras( ).getLong( KEY_INTERVAL, 0 );

					if ( updateIntervalSec != prevIntervalSec ) {
						register( new Refreshable( ) {
							@Override
							public void refresh( final Context context ) {
								scheduleRefresh( context, updateIntervalSec );
							}
						} );
					}
				}

				// 1 and 0 are the values of GcmNetworkManager.RESULT_RESCHEDULE and
				// RESULT_SUCCESS. A failed run keeps its interval and asks to be rescheduled.
				return failed ? 1 : 0;
			}
		}

		return 0;
	}

	@Override
	public final void register( final Refreshable refreshable ) {
		pendingTasks.add( refreshable );
	}

	@Override
	public void onCreate( ) {
		// Each service instance starts its run with an empty queue.
		if ( !pendingTasks.isEmpty( ) ) {
			pendingTasks.clear( );
		}

		super.onCreate( );
	}

	@Override
	public void onDestroy( ) {
		// If shouldUpdate is false, the queued work is discarded by the clear below and schedules
		// are re-synced instead.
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

	/**
	 * Cancels every task of this service, whatever tag it carries.
	 */
	static void cancelRefresh( final Context context ) {
		final GcmNetworkManager manager = GcmNetworkManager.getInstance( context );
		manager.cancelAllTasks( WeatherNetworkService.class );
	}
}
