/*
 * Activity base that, on each start, asks for every permission a subclass put into
 * requestedPermissions and hands the collected grant states to onPermissionStates. With nothing
 * requested it reports an empty map straight away. Otherwise the answer arrives in
 * onRequestPermissionsResult under request code 101, which updates the stored states before
 * reporting a copy.
 */
package weather.widgets.providers;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.lifecycle.LifetimeActivity;

abstract public class PermissionActivity extends LifetimeActivity
{
    public enum PermissionState
    {
        Granted, // The user has granted us the permission to use.
        Denied, // The user has denied us the permission to use.
    }

    /**
     * Subclasses fill this before onStart runs, and insertion order sets the order of the
     * permission request.
     */
    final Set<String> requestedPermissions = new LinkedHashSet<>();
    private final Map<String, PermissionState> permissionStates = new HashMap<>();

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!requestedPermissions.isEmpty())
        {
            // Request code 101 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, requestedPermissions.toArray(new String[requestedPermissions.size()]), 101);
        }
        else
        {
            onPermissionStates(new HashMap<>());
        }
    }

    protected void onPermissionStates(final Map<String, PermissionState> permissionStates)
    {
        // Base implementation does nothing.
    }

    @Override
    final public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        switch (requestCode)
        {
            case 101:
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    final String permission = permissions[i];
                    final PermissionState newState = grantResults[i] == PackageManager.PERMISSION_GRANTED ? PermissionState.Granted : PermissionState.Denied;
                    final PermissionState oldState = permissionStates.get(permission);
                    if (oldState != newState)
                    {
                        permissionStates.put(permission, newState);
                    }
                }

                // States from earlier results stay in the map, and a copy is passed so receivers
                // can't change the stored one.
                onPermissionStates(new HashMap<>(permissionStates));
                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
