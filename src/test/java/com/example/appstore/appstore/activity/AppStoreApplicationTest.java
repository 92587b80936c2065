/*
 * Robolectric tests of the app's application class working with DownLoader, the library's base
 * Activity and its permission routing. The download helper runs a local HTTP server and adds a
 * counting listener. It then pumps the main looper until both the start and the end notifications
 * arrive, so any work done in those posted tasks has finished before the assertions run. The tests
 * check the startup log line, the global context and the locale. They check that a hinted download
 * starts the package viewer and that an unhinted one commits a silent-install session. They also
 * check that failures install nothing and that each permission callback fires once per request.
 */
package com.example.appstore.appstore.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.renvenix.Activity.Activity;
import app.renvenix.Downloader.DownLoader;
import app.renvenix.Downloader.DownloadListener;
import app.renvenix.EmiyaApplication;

import com.example.appstore.appstore.R;
import com.example.appstore.appstore.model.GlobalConstants;
import com.example.appstore.appstore.utils.LogUtil;
import com.golshadi.majid.report.ReportStructure;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStoreApplicationTest {
    /**
     * JSON whose appPackageName matches the downloaded file name and whose appPackage is the
     * package the silent-install test expects.
     */
    private static final String METADATA = "{\"appPackageName\":\"app.apk\",\"appPackage\":\"com.example.app\"}";
    private final AppStoreApplication app = (AppStoreApplication) RuntimeEnvironment.getApplication();
    /**
     * The path where DownLoader writes fileName app.apk, so the tests can read or delete it.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory() + "/" + DownLoader.getInstance().getDir(), "app.apk");
    /**
     * JUnit creates a fresh instance for each test, so this count starts at 0 every time.
     */
    private int changes;

    // Serves "apk" with the given status on 127.0.0.1 and waits until DownLoader tells of its start and end.
    private void download(int status, boolean hintInstall) throws Exception {
        // Port 0 picks a free port, which is read back for the URL with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body length 3 matches "apk". With status 404, openStream throws, so DownLoader
            // takes its failure path.
            exchange.sendResponseHeaders(status, 3);
            exchange.getResponseBody().write("apk".getBytes());
            exchange.close();
        });
        server.start();
        DownloadListener counter = new DownloadListener() {
            @Override
            public void onChange(List<ReportStructure> allDownloads, Long lastEventId) {
                changes++;
            }

            @Override
            public void onComplete(ReportStructure report) {
            }
        };
        DownLoader.getInstance().addChangeListener(counter);
        DownLoader.getInstance().download("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", "app.apk", METADATA, hintInstall);
        // Up to 200 rounds of 25 ms, about 5 seconds. idle() runs the tasks posted to the main
        // looper, which is how the two notifications reach the listener.
        for (int i = 0; i < 200 && changes < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DownLoader.getInstance().removeChangeListener(counter);
        server.stop(0);
        // Exactly two: the start notification and the end notification, on success or failure
        // alike.
        assertEquals(2, changes);
    }

    @Test
    public void startLogsHandsOnTheContextAndAppliesTheLanguage() throws Exception {
        // Today's log file name is LOG_FILE_TITLE followed by the date as yyyyMMdd.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
        String log = new String(Files.readAllBytes(new File(LogUtil.LOG_PATH, LogUtil.LOG_FILE_TITLE + day).toPath()));
        assertTrue(log.contains("AppStoreApplication  onCreate"));
        assertSame(app, EmiyaApplication.getGlobalApplicationContext());
        // With no saved language, English is expected.
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);

        // commit writes synchronously, so the value is stored before onCreate runs again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", GlobalConstants.Russian).commit();
        app.onCreate();
        assertEquals(new Locale("ru"), app.getResources().getConfiguration().locale);
    }

    @Test
    public void downloadWithHintInstallStartsTheInstaller() throws Exception {
        // A live activity is needed because the installer is expected to be started from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        download(200, true);
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The application is expected to start the installer with request code 100.
        assertEquals(100, started.requestCode);
        assertEquals(Uri.fromFile(apk), started.intent.getData());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
    }

    @Test
    public void downloadWithoutHintInstallCommitsASilentInstall() throws Exception {
        download(200, false);
        // The first session must carry appPackage from METADATA, which shows the silent install
        // used the report's metadata.
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        assertEquals("com.example.app", sessions.get(0).getAppPackageName());
        // The commit is expected to send the INSTALL_RESULT broadcast.
        assertEquals(app.getPackageName() + ".INSTALL_RESULT", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void failedDownloadLeavesNoFileAndCompletesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Deleting any file left by an earlier test means exists() reflects only this download.
        apk.delete();
        // On a 404, DownLoader deletes the file and notifies with null, so onComplete is never
        // called.
        download(404, true);
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingFileShowsNoFileAndInstallsNothing() {
        Robolectric.buildActivity(Activity.class).setup();
        ReportStructure report = new ReportStructure();
        report.metadata = "{\"appPackageName\":\"missing.apk\",\"appPackage\":\"com.example.missing\"}";
        report.hintInstall = true;
        // Calls onComplete directly for a file that was never downloaded.
        app.onComplete(report);
        // Runs any posted work before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());

        // The same missing file without hintInstall takes the silent path, which must create no
        // session.
        report.hintInstall = false;
        app.onComplete(report);
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void checkLimitAsksTheNewestActivityForLocation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets a no-op location listener before checkLimit runs.
        app.locationListener = location -> { };
        app.checkLimit();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 0, asking for fine and then coarse location in that order.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
    }

    @Test
    public void globalPermissionRequestsAnswerTheirCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        int[][] answer = new int[1][];
        // CAMERA is not yet granted, so the request goes to the activity and the callback waits.
        Activity.requestGlobalPermissions(camera, 7, (requestCode, permissions, grantResults) -> answer[0] = grantResults);
        assertNull(answer[0]);
        // Plays the system's answer for code 7 through the activity.
        activity.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, answer[0]);

        // Now that CAMERA is granted, code 8 is answered at once without asking the activity, so
        // the activity's last request is still code 7.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity.requestGlobalPermissions(camera, 8, (requestCode, permissions, grantResults) -> answer[0] = grantResults);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answer[0]);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
