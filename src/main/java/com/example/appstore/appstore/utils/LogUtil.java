/*
 * Mirrors messages to Android logcat and, only while logFlag is set, appends them with a timestamp
 * to one file per day under LOG_PATH. The level methods tag logcat output and pass the bare
 * message to writeLog. writeLog keeps the open file and its date in shared static state guarded by
 * logLock. It reopens the file when the day changes, and each reopen first starts a background
 * pass that deletes day files older than thirty days.
 */
package com.example.appstore.appstore.utils;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
	public static final String LOG_FILE_TITLE = "Debug";
	public static String LOG_PATH = "/mnt/sdcard/appstore/log";
	/**
	 * Guards the shared logDate and raf, so every file write and every reopen happens on one
	 * thread at a time.
	 */
	public static final Object logLock = new Object();
	public static String getLOG_PATH() {
		return LOG_PATH;
	}

	public static void setLOG_PATH(String LOG_PATH) {
		LogUtil.LOG_PATH = LOG_PATH;
	}

	public static boolean logFlag = false;

	public static boolean isLogFlag() {
		return logFlag;
	}

	public static void setLogFlag(boolean logFlag) {
		LogUtil.logFlag = logFlag;
	}


	/**
	 * 写日志（异常堆栈） 日志文件以天为单位
	 */
	public static void writeLog(Throwable logTh) {
		StringWriter sw = new StringWriter();
		// Renders the full stack trace into a string so it follows the same dated file path as
		// plain messages.
		logTh.printStackTrace(new PrintWriter(sw));
		writeLog(sw.toString());
	}

	static String logDate;
	static RandomAccessFile raf;

	/**
	 * 写日志 日志文件以天为单位
	 */
	public static void writeLog(String logStr) {
		// Checked before the lock, so with the flag off the file system is never touched, while
		// the level methods still reach logcat.
		if (!logFlag)
			return;
		synchronized (logLock) {
			try {
				String currentLogDate = new SimpleDateFormat("yyyyMMdd",
						Locale.CHINESE).format(new Date(System
						.currentTimeMillis()));
				// On the first write, a day change or after a failed open, close the previous file,
				// prune old logs, then open today's file.
				if (logDate == null || raf == null || !currentLogDate.contentEquals(logDate)) {
					if (raf != null) {
						raf.close();
						raf = null;
					}
					delBeforeLog();
					logDate = currentLogDate;
					String fileName = LOG_FILE_TITLE + logDate;
					File dstDir = new File(LOG_PATH);
					if (!dstDir.exists()) {
						dstDir.mkdirs();
					}
					File logFile = new File(LOG_PATH + "/" + fileName);
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
					raf = new RandomAccessFile(logFile, "rw");
					// Seeking to the current length makes writes append, so reopening the same
					// day's file keeps its earlier lines.
					raf.seek(logFile.length());
				}
				String timeStamp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss SS", Locale.CHINESE)
						.format(new Date(System.currentTimeMillis()));
				String resLogStr = "[" + timeStamp + "]" + logStr
						+ "\r\n";
				// Each entry becomes one UTF-8 line ending in CRLF.
				raf.write(resLogStr.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除超过30天的老的日志文件
	 */
	public static void delBeforeLog() {
		// Pruning runs on its own thread without logLock, so the calling write does not wait for
		// the directory scan.
		new Thread() {
			@Override
			public void run() {
				try {
					String currentLogDate = new SimpleDateFormat("yyyyMMdd",
							Locale.CHINESE).format(new Date(System
							.currentTimeMillis()));
					File dir = new File(LogUtil.LOG_PATH);
					File[] files = dir.listFiles();
					if (files != null) {
						for (File file : files) {
							String fileFullName = file.getAbsolutePath();
							int slashIndex = fileFullName.lastIndexOf("/");
							String fileName = fileFullName.substring(slashIndex + 1);
							if (fileName.indexOf(LOG_FILE_TITLE) == 0) {
								// LOG_FILE_TITLE is five characters long, so indices 5 to 13 pick
								// out the eight-digit yyyyMMdd part of the name.
								String fileDate = fileName.substring(5, 13);
								long daySub = getDaySub(fileDate, currentLogDate);
								// Only files 31 or more days old are removed; when getDaySub
								// cannot parse a date it returns 0, and the file is kept.
								if (daySub > 30) {
									file.delete();
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();

	}


	private static long getDaySub(String beginDateStr, String endDateStr) {
		long day = 0;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyyMMdd");
		Date beginDate = null;
		Date endDate = null;
		try {
			beginDate = format.parse(beginDateStr);
			endDate = format.parse(endDateStr);
			// Integer division of the millisecond gap gives whole days, so a begin date 40 days
			// before the end date yields 40.
			day = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}
	private static String getTags(String tags) {
		// Every logcat tag gets the STEP_ prefix, so the tag Net is shown as STEP_Net.
		return "STEP_" + tags;
	}

	public static void i(String tags, String msg) {
		tags = getTags(tags);
		Log.i(tags, msg);
		writeLog(msg);
	}

	public static void d(String tags, String msg) {
		tags = getTags(tags);
		Log.d(tags, msg);
		writeLog(msg);
	}

	public static void v(String tags, String msg) {
		tags = getTags(tags);
		Log.v(tags, msg);
		writeLog(msg);
	}

	public static void e(String tags, String msg) {
		tags = getTags(tags);
		Log.e(tags, msg);
		writeLog(msg);
	}

	public static void w(String tags, String msg) {
		tags = getTags(tags);
		Log.w(tags, msg);
		writeLog(msg);
	}

}
