// Stand-in for GcmTaskService of Google Play services (play-services-gcm, not served by Maven
// Central). GcmNetworkManager's alarm starts the service with the task's tag and extras; the task
// runs on a worker thread, and the service then stops itself. A periodic task runs again at its
// next period whatever onRunTask returns.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";

    public abstract int onRunTask(TaskParams params);

    @Override public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread() {
            @Override public void run() {
                onRunTask(new TaskParams(intent.getData().getSchemeSpecificPart(), intent.getBundleExtra("extras")));
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
