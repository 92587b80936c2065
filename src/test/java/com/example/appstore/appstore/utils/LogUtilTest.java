/*
 * Robolectric tests of LogUtil's file logging. Before each test, LOG_PATH points at a fresh temp
 * folder and logDate is cleared, so the next write opens the day's file again. The tests check
 * that nothing is written while the flag is off. They check that opening today's file writes the
 * exception trace and prunes old files. They also check that a write whose open failed is retried
 * on the next write.
 */
package com.example.appstore.appstore.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
    private File dir;

    @Before
    public void newLogFolder() throws Exception {
        dir = Files.createTempDirectory("log").toFile();
        LogUtil.setLOG_PATH(dir.getPath());
        LogUtil.logDate = null;
    }

    @Test
    public void nothingIsWrittenWhileLogFlagIsOff() {
        LogUtil.setLogFlag(false);
        LogUtil.e("test", "hidden");
        // An empty listing shows that not even the day's file was created.
        assertArrayEquals(new String[0], dir.list());
    }

    @Test
    public void openingTheDaysFileWritesTheTraceAndPrunesOlderThan30Days() throws Exception {
        File old = new File(dir, "Debug20000101");
        // A file dated exactly 30 days back is the boundary that must survive pruning.
        File kept = new File(dir, "Debug" + DAY.format(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000)));
        old.createNewFile();
        kept.createNewFile();
        LogUtil.setLogFlag(true);
        LogUtil.writeLog(new IllegalStateException("boom"));
        // Waits up to about 2 seconds, since the old file may be deleted after writeLog returns.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(kept.exists());
        File today = new File(dir, "Debug" + DAY.format(new Date()));
        assertTrue(new String(Files.readAllBytes(today.toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void aFailedOpenIsRetriedOnTheNextWrite() throws Exception {
        LogUtil.setLogFlag(true);
        // A path under a regular file cannot be a directory, so the first open fails.
        LogUtil.setLOG_PATH(new File(Files.createTempFile("log", "").toFile(), "sub").getPath());
        LogUtil.writeLog("lost");
        LogUtil.setLOG_PATH(dir.getPath());
        LogUtil.writeLog("kept");
        // Today's file appears after the path is restored, so the failed open did not stop later
        // writes from opening it.
        assertTrue(new File(dir, "Debug" + DAY.format(new Date())).exists());
    }
}
