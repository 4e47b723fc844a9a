/*
 * Callback interface with one method per outcome, each given the AppCompatActivity the result
 * arrived in.
 */
package weather.components;

import android.support.v7.app.AppCompatActivity;

/**
 * Told, for each permission of a request, whether it was granted or denied.
 */
public interface PermissionResultListener {
    void onPermissionGranted(AppCompatActivity activity);
    void onPermissionDenied(AppCompatActivity activity);
}
