/*
 * Callbacks that DownLoader runs on the main thread: each change, and each successful download.
 */
package app.renvenix.Downloader;

import com.golshadi.majid.report.ReportStructure;

import java.util.List;

public interface DownloadListener {
    void onChange(List<ReportStructure> allDownloads, Long lastEventId);

    void onComplete(ReportStructure report);
}
