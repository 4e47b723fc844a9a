package weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.a.v;

/**
 * Target of every PendingIntent built in WeatherAlarmService; the intent is passed on as received.
 */
public class WeatherAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive( final Context context, final Intent intent ) {
		v.a( context, WeatherAlarmService.class, intent );
	}
}
