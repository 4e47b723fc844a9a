/*
 * Holds the timing, text, icon and extras of one alert notification in final fields.
 * WeatherNetworkService builds it for warnings, and WeatherAlarmService flattens it into an alarm
 * intent and rebuilds it when the alarm fires.
 */
package weather.service;

import android.os.Bundle;

/** Parameters of an alert notification. */
final public class NotificationSpec {
	public final long alertTime;
	public final long alertDuration;
	public final long eventTime;
	public final String title;
	public final String description;
	public final int iconRes;
	public final int iconBackgroundColor;
	public final Bundle extras;

	public NotificationSpec( final long alertTime, final long alertDuration, final long eventTime,
							 final String title, final String description,
							 final int iconRes, final int iconBackgroundColor,
							 final Bundle extras ) {
		this.alertTime = alertTime;
		this.alertDuration = alertDuration;
		this.eventTime = eventTime;
		this.title = title;
		this.description = description;
		this.iconRes = iconRes;
		this.iconBackgroundColor = iconBackgroundColor;
		// A null extras becomes an empty Bundle, so readers such as the rain alarm handler can
		// call getString on it without a null check.
		this.extras = extras == null ? new Bundle( ) : extras;
	}
}
