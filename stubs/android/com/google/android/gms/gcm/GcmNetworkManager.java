// Stand-in for GcmNetworkManager of Google Play services (play-services-gcm, not served by Maven
// Central). It hands each periodic task on to the platform's AlarmManager: a repeating alarm
// starts the task's GcmTaskService every period, and the service runs the task. Alarms are not
// kept across a reboot.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GcmNetworkManager {
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        // A new object on each call, where the library returns one shared instance; all share the
        // same alarms and tag store.
        return new GcmNetworkManager(context.getApplicationContext());
    }

    /**
     * A task with the same tag and service replaces the earlier one.
     */
    public void schedule(PeriodicTask task) {
        long periodMs = task.period * 1000L;
        Intent intent = taskIntent(task.service, task.tag).putExtra("extras", task.extras);
        // The alarm fires with or without a network, where the library's tasks by default wait for
        // a connection.
        alarms().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + periodMs, periodMs,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Set<String> tags = new HashSet<>(tags().getStringSet(task.service, Collections.<String>emptySet()));
        tags.add(task.tag);
        tags().edit().putStringSet(task.service, tags).apply();
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        PendingIntent intent = PendingIntent.getService(context, 0, taskIntent(service.getName(), tag), PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            alarms().cancel(intent);
            intent.cancel();
        }
        Set<String> tags = new HashSet<>(tags().getStringSet(service.getName(), Collections.<String>emptySet()));
        tags.remove(tag);
        tags().edit().putStringSet(service.getName(), tags).apply();
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (String tag : new HashSet<>(tags().getStringSet(service.getName(), Collections.<String>emptySet()))) {
            cancelTask(tag, service);
        }
    }

    /**
     * The tag is the intent's data, so each task has its own PendingIntent and alarm.
     */
    private Intent taskIntent(String service, String tag) {
        return new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK, Uri.fromParts("gcm", tag, null)).setClassName(context, service);
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The tags scheduled for each service, so cancelAllTasks finds their alarms.
     */
    private SharedPreferences tags() {
        return context.getSharedPreferences("com.google.android.gms.gcm.tasks", Context.MODE_PRIVATE);
    }
}
