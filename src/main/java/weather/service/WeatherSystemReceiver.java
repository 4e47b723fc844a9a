/*
 * When the device finishes booting or this app's package is replaced, asks WeatherScheduler for a
 * location update; an intent with no action or any other action is ignored.
 */
package weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class WeatherSystemReceiver extends BroadcastReceiver {
	@Override
	public void onReceive( final Context context, final Intent intent ) {
		final String action = intent.getAction( );

		if ( TextUtils.isEmpty( action ) ) {
			return;
		}

		switch ( action ) {
			case Intent.ACTION_MY_PACKAGE_REPLACED:
			case Intent.ACTION_BOOT_COMPLETED:
				WeatherScheduler.requestLocationUpdate( context );
				break;
		}
	}
}
