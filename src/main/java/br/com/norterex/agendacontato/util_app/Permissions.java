/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission for the activity it is given.
 */
package br.com.norterex.agendacontato.util_app;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
    /**
     * Sent with the request and handed back to the activity's permission-result callback, so the
     * activity can tell this result apart from others.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 128;
    private final Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionWriteMemory() {
        return ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionWriteMemory() {
        // Returns at once; the user's answer arrives later through the activity.
        ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE);
    }
}
