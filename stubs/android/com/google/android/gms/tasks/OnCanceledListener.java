// Stand-in for OnCanceledListener of Google Play services (play-services-tasks).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
