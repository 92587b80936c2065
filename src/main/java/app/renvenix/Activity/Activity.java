/*
 * Keeps every created instance of this class in a static list in creation order, and sends
 * app-wide permission requests through the newest one. onCreate adds the instance and onDestroy
 * removes it, so get(length() - 1) is the most recently created activity still alive.
 * requestGlobalPermissions checks each permission against the context held by EmiyaApplication,
 * which must be set first. It then stores the callback under its request code and asks the newest
 * activity. That activity's onRequestPermissionsResult hands the answer back to the stored
 * callback.
 */
package app.renvenix.Activity;

import android.os.Bundle;

import app.renvenix.EmiyaApplication;
import app.renvenix.Permissions.Permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Base activity of the library: keeps the open activities in order and asks for permissions app-wide.
public class Activity extends android.app.Activity {
    /**
     * Shared by all instances. If none has been created, requestGlobalPermissions calls get(-1)
     * when it has to ask.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static final Map<Integer, RequestPermissionsCallback> callbacks = new HashMap<>();

    public interface RequestPermissionsCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    public static Activity get(int index) {
        return activities.get(index);
    }

    public static int length() {
        return activities.size();
    }

    // Asks the newest open activity for the lacking permissions; with none lacking, answers at once.
    public static void requestGlobalPermissions(String[] permissions, int requestCode, RequestPermissionsCallback callback) {
        List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            if (Permissions.isLackPermission(EmiyaApplication.getGlobalApplicationContext(), permission)) {
                lacking.add(permission);
            }
        }
        if (lacking.isEmpty()) {
            // PERMISSION_GRANTED is 0
            callback.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
            return;
        }
        // A second pending request with the same code replaces the first callback, so the first
        // one never hears back.
        callbacks.put(requestCode, callback);
        Permissions.request(get(length() - 1), lacking, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback is removed rather than read, so each one answers once; a code with no
        // stored callback is ignored.
        RequestPermissionsCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
