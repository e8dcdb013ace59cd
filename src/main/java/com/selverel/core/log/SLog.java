/*
 * Sends each message to logcat and appends it, with a millisecond timestamp, to a file named after
 * the current day in the log directory. The directory comes from CorePathUtil through getLogDir,
 * so the path and the cleanup are both skipped until that is initialised. One lock is shared by
 * appends and by cleanOutOfDateLog, so a file is not deleted while this process is writing to it.
 */
package com.selverel.core.log;

import android.util.Log;

import com.selverel.core.path.CorePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 日志：输出到控制台(logcat)，同时按天追加到日志目录下的文件 yyyyMMdd.log。
 * Nothing is written to a file until CorePathUtil has been initialised.
 */
public class SLog {

	public static final String TAG = "SLog";

	/**
	 * 日志文件保留天数
	 */
	public static final int LOG_KEEP_DAYS = 7;

	/**
	 * 日志文件后缀
	 */
	public static final String LOG_FILE_SUFFIX = ".log";

	/**
	 * Held by writeToFile and cleanOutOfDateLog, so appends and deletions in this process never
	 * interleave.
	 */
	private static final Object LOCK = new Object();

	private SLog() {
	}

	/**
	 * 输出日志到控制台和日志文件
	 *
	 * @param msg 日志内容
	 */
	public static void Console(String msg) {
		// A null message is logged as the text "null", so logcat and the file always get a line.
		if (msg == null) {
			msg = "null";
		}
		Log.d(TAG, msg);
		writeToFile(msg);
	}

	/**
	 * 当天日志文件的全路径，未初始化路径时返回 null
	 */
	public static String getLogFilePath(Date date) {
		String dir = getLogDir();
		if (dir == null) {
			return null;
		}
		// A new SimpleDateFormat per call, since that class is not thread-safe; each calendar day
		// in the default time zone gets its own file.
		String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date) + LOG_FILE_SUFFIX;
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * 清理过期的日志文件：日志目录中最后修改时间早于 LOG_KEEP_DAYS 天前的文件（包括崩溃日志）都会被删除。
	 */
	public static void cleanOutOfDateLog() {
		String dir = getLogDir();
		if (dir == null) {
			return;
		}
		// listFiles returns null when the folder does not exist or cannot be read, and then there
		// is nothing to clean.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		// 7 days × 24 × 60 × 60 × 1000 = 604,800,000 ms; the 24L makes the product a long.
		long deadline = System.currentTimeMillis() - LOG_KEEP_DAYS * 24L * 60 * 60 * 1000;
		synchronized (LOCK) {
			for (File f : files) {
				// isFile skips subfolders, so only files are deleted.
				if (f.isFile() && f.lastModified() < deadline) {
					if (f.delete()) {
						Log.d(TAG, "delete out of date log: " + f.getName());
					}
				}
			}
		}
	}

	private static String getLogDir() {
		// Checked before getLogPath so an uninitialised CorePathUtil gives null instead of its "".
		if (!CorePathUtil.getInstance().isInit()) {
			return null;
		}
		String dir = CorePathUtil.getInstance().getLogPath();
		if (StringUtils.isBlank(dir)) {
			return null;
		}
		return dir;
	}

	private static void writeToFile(String msg) {
		Date now = new Date();
		String path = getLogFilePath(now);
		if (path == null) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
				+ " " + msg + "\n";
		synchronized (LOCK) {
			Writer writer = null;
			try {
				File file = new File(path);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
				writer.write(line);
				writer.flush();
			} catch (IOException e) {
				// A failed write only warns, so logging never throws into the caller.
				Log.w(TAG, "write log failed: " + e.getMessage());
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
}
