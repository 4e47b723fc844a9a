/*
 * Forwards every broadcast it receives, unchanged, to WeatherAlarmService as queued
 * JobIntentService work.
 */
package weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

public class WeatherAlarmReceiver extends BroadcastReceiver {
	/**
	 * All work for that service class is enqueued under this single job id.
	 */
	static private final int JOB_ID = 1000;

	@Override
	public void onReceive( final Context context, final Intent intent ) {
		JobIntentService.enqueueWork( context, WeatherAlarmService.class, JOB_ID, intent );
	}
}
