/*
 * Sets up process-wide state when the application starts: a static context for code that has none,
 * a default TLS socket factory, the interface locale taken from saved preferences, and a listener
 * registration with the DownLoader singleton. When a download finishes, onComplete reads the
 * AppInfo JSON stored in the report's metadata. It then either starts an install through
 * DownLoader or runs a silent install. A failed install call posts to MyHandler, which shows a
 * toast. onTerminate removes the listener that onCreate registered.
 */
package com.example.appstore.appstore.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.renvenix.Activity.Activity;
import app.renvenix.Downloader.DownLoader;
import app.renvenix.Downloader.DownloadListener;
import app.renvenix.EmiyaApplication;

import com.alibaba.fastjson.JSON;
import com.example.appstore.appstore.R;
import com.example.appstore.appstore.model.AppInfo;
import com.example.appstore.appstore.model.GlobalConstants;
import com.example.appstore.appstore.service.LocationService;
import com.example.appstore.appstore.utils.LogUtil;
import com.example.appstore.appstore.utils.SilentInstallApk;
import com.example.appstore.appstore.utils.SpUtils;
import com.golshadi.majid.report.ReportStructure;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppStoreApplication extends Application implements DownloadListener{
    private static Context context;
    public LocationService locationService;
    LocationManager locationManager;
    String locationProvider;
    public Vibrator mVibrator;
    private DownLoader mdownloader;
    public Vibrator vibrator;
    private MyHandler handler = new MyHandler();
    LocationListener locationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getContext already returns a value to any static caller reached during
        // the rest of startup.
        context = getApplicationContext();
        //设置log清理接口
        LogUtil.setLogFlag(true);
        LogUtil.d("AppStoreApplication","AppStoreApplication  onCreate");
        // Runs early in onCreate, so HTTPS connections opened later through HttpsURLConnection use
        // the new default factory.
        handleSSLHandshake();
        initLanguage();

        EmiyaApplication.setGlobalApplicationContext(getApplicationContext());
        mdownloader = DownLoader.getInstance();
        // Registers this object for the onChange and onComplete callbacks; onTerminate removes the
        // same registration.
        DownLoader.getInstance().addChangeListener(this);
    }



    // Sets the default HTTPS socket factory backed by the platform trust store.
    private void handleSSLHandshake() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default certificate store.
            trustManagerFactory.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }catch (Exception e){
        }
    }

    //获取context
    public static Context getContext() {
        return context;
    }

    synchronized void checkLimit() {
        // locationListener starts as null, so nothing is requested until it has been assigned.
        if (locationListener == null) {
            return;
        }
        // If either location permission is missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String permissionStr[] = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            // The callback body is empty, so the grant result is not acted on here.
            Activity.requestGlobalPermissions(permissionStr, 0, new Activity.RequestPermissionsCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                }
            });
        }
    }

    DownLoader getDownloader() {
        return mdownloader;
    }
    @Override
    public void onTerminate() {
        DownLoader.getInstance().removeChangeListener(this);
        super.onTerminate();
    }

    @Override
    public void onChange(List<ReportStructure> allDownloads, Long lastEventId) {
    }

    @Override
    public void onComplete(ReportStructure report) {
        Log.e("GHL","AppStoreApplication  onComplete");
        // When hintInstall is true, the install goes through DownLoader.installApk with an
        // activity and request code 100; when it is false, the silent path below is used.
        if(report.hintInstall)
        {
            // The folder is external storage plus the downloader's directory, and the package name
            // comes from the metadata parsed as AppInfo; the activity is the entry at the last
            // index of Activity.
            if(DownLoader.getInstance().installApk(Activity.get(Activity.length()-1),100,Environment.getExternalStorageDirectory()+"/"+DownLoader.getInstance().getDir(),JSON.parseObject(report.metadata).toJavaObject(AppInfo.class).appPackageName))
            {

            }
            else
            {
                // A false return posts an empty message, which MyHandler turns into a no_file
                // toast.
                handler.sendMessage(new Message());
            }
        }
        else
        {
            // Here the package name is appended to the directory to form the full file path, and
            // appPackage is passed as a separate argument.
            SilentInstallApk.silentInstallApk(Environment.getExternalStorageDirectory()+"/"+DownLoader.getInstance().getDir()+"/"+JSON.parseObject(report.metadata).toJavaObject(AppInfo.class).appPackageName,JSON.parseObject(report.metadata).toJavaObject(AppInfo.class).appPackage);
        }
    }
    class MyHandler extends Handler{
        /**
         * The no-argument constructor binds to the looper of the thread that builds the
         * application object, so messages are handled on that thread.
         */
        public MyHandler(){

        }
        public MyHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d("MyHandler","handleMessage......");
            super.handleMessage(msg);
            // Message contents are ignored, so every message shows the same short toast.
            Toast.makeText(getApplicationContext(), getString(R.string.no_file),
                    Toast.LENGTH_SHORT).show();
        }
    }
    private void initLanguage() {
        // The stored choice is compared to GlobalConstants values; a missing or unrecognized value
        // falls through to English.
        String language = SpUtils.getString(this, "language");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (TextUtils.equals(language, GlobalConstants.Simplified)) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(language, GlobalConstants.Traditional)) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(language, GlobalConstants.English)) {
            config.locale = Locale.ENGLISH;
        } else if (TextUtils.equals(language, GlobalConstants.Russian)) {
            // Only the Russian branch also changes the JVM default Locale, and it applies the
            // configuration once before setting the locale and again at the end.
            Locale locale = new Locale("ru");
            Locale.setDefault(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            config.locale = locale;
        } else {
            config.locale = Locale.ENGLISH;
        }
        // Applies the chosen locale to this application's resources, so strings loaded afterwards
        // use it.
        resources.updateConfiguration(config, dm);
    }
}
