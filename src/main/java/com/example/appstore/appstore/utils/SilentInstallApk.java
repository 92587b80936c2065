/*
 * Streams an APK file into a new PackageInstaller session and commits it. The install result
 * arrives later as a broadcast whose action is the app's own package name plus .INSTALL_RESULT.
 */
package com.example.appstore.appstore.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.example.appstore.appstore.activity.AppStoreApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Installs an APK with no prompt through PackageInstaller, as a system app store holding INSTALL_PACKAGES.
public class SilentInstallApk {
    public static boolean silentInstallApk(String apkPath, String packageName) {
        Context context = AppStoreApplication.getContext();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Ties the session to the package being installed.
        params.setAppPackageName(packageName);
        try (InputStream in = new FileInputStream(apkPath)) {
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // A length of -1 means the size is unknown; the package name also serves as the
                // stream's name inside the session.
                try (OutputStream out = session.openWrite(packageName, 0, -1)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // fsync runs before the stream closes, so the session holds every byte before
                    // commit.
                    session.fsync(out);
                }
                // Using the session id as the request code gives each session its own
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,
                        new Intent(context.getPackageName() + ".INSTALL_RESULT"), PendingIntent.FLAG_IMMUTABLE);
                session.commit(pendingIntent.getIntentSender());
            }
            // True once commit has been called, before the install finishes. An IOException from
            // the file or the session is logged and gives false.
            return true;
        } catch (IOException e) {
            LogUtil.writeLog(e);
            return false;
        }
    }
}
