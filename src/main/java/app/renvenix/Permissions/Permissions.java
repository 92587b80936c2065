/*
 * Wraps the AndroidX permission helpers in static methods, so callers can test one permission or
 * request a list of them without creating an instance.
 */
package app.renvenix.Permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class Permissions {
    public static Boolean isLackPermission(Context context, String permission)
    {
        // Returns true only when the check reports PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_DENIED;
    }
    public static void request(Activity requester, List<String> permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(
                requester,
                permissions.toArray(new String[permissions.size()]),
                requestCode
        );
    }
}
