/*
 * Callback interface pairing an activity result code with the AppCompatActivity that received it.
 */
package weather.components;

import android.support.v7.app.AppCompatActivity;

/**
 * Reports an activity's result code together with the activity that received it.
 */
public interface ActivityResultListener {
    void onActivityResult(AppCompatActivity activity, int resultCode);
}
