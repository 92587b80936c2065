/*
 * A singleton that downloads a URL to a file under external storage on a new thread and reports to
 * its listeners on the main thread. download adds a report to the shared list and notifies once at
 * the start. When the thread ends it notifies once more: with the report on success, or with null
 * after deleting the partial file on an IOException. notifyListeners posts to the main looper,
 * bumps an event counter and gives every listener the whole list. installApk separately hands an
 * existing file to the system package viewer.
 */
package app.renvenix.Downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.golshadi.majid.report.ReportStructure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownLoader {
    private static final DownLoader instance = new DownLoader();
    private final CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<>();
    private final List<ReportStructure> reports = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Changed only inside tasks posted to the main looper, which run one after another, so
     * listeners see ids 1, 2, 3 in post order.
     */
    private long lastEventId;

    public static DownLoader getInstance() {
        return instance;
    }

    public void addChangeListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    // The download folder under external storage.
    public String getDir() {
        return "appstore/download";
    }

    // Downloads url into getDir()/fileName on a thread of its own; the report carries metadata and hintInstall.
    public void download(String url, String fileName, String metadata, boolean hintInstall) {
        ReportStructure report = new ReportStructure();
        report.metadata = metadata;
        report.hintInstall = hintInstall;
        reports.add(report);
        // This is the start notification; with no completed report, listeners get only onChange.
        notifyListeners(null);
        new Thread(() -> {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getDir(), fileName);
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The loop stops at -1 (end of stream) or at a zero-length read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The partial file is removed so that a failed download leaves nothing behind; the
                // report stays in the list.
                file.delete();
                notifyListeners(null);
                return;
            }
            notifyListeners(report);
        }).start();
    }

    // Tells the listeners on the main thread; a completed report also goes to onComplete.
    private void notifyListeners(ReportStructure completed) {
        handler.post(() -> {
            lastEventId++;
            for (DownloadListener listener : listeners) {
                listener.onChange(reports, lastEventId);
                if (completed != null) {
                    listener.onComplete(completed);
                }
            }
        });
    }

    public boolean installApk(Activity activity, int requestCode, String dir, String fileName) {
        File file = new File(dir, fileName);
        // Returns false and starts nothing when the file is missing; true only means the intent
        // was started.
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
