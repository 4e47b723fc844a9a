// Stand-in for PeriodicTask of Google Play services (play-services-gcm, not served by Maven
// Central): a task run every period (in seconds) by GcmNetworkManager.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask {
    String service;
    String tag;
    Bundle extras;
    long period;

    public static class Builder {
        private final PeriodicTask task = new PeriodicTask();

        public Builder setService(Class<? extends GcmTaskService> service) {
            task.service = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            task.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            task.extras = extras;
            return this;
        }

        public Builder setPeriod(long seconds) {
            task.period = seconds;
            return this;
        }

        /**
         * The platform's repeating alarm is inexact on its own, within its period.
         */
        public Builder setFlex(long seconds) {
            return this;
        }

        /**
         * Alarms end at a reboot whatever this says; the app schedules again at boot.
         */
        public Builder setPersisted(boolean persisted) {
            return this;
        }

        /**
         * A task always replaces the one with its tag (see GcmNetworkManager.schedule).
         */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        /**
         * Builds without checks, where the library's build throws IllegalArgumentException when
         * the service is missing or the period is not set.
         */
        public PeriodicTask build() {
            return task;
        }
    }
}
