/*
 * Writes SDK diagnostics to logcat and, when switched on, appends them to a tag file at the root
 * of external storage. refreshFileFlag enables file logging only if that file already exists, and
 * then also forces info and error output on; entries are appended to that same file. The
 * self-error methods produce output only while file logging is on, while logInfo and logErrorTrace
 * check their own flags for logcat.
 */
package com.dataeye.cache;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	/**
	 * These gate logcat output of logInfo and logErrorTrace; refreshFileFlag can switch them on
	 * but never back off.
	 */
	public static boolean infoEnabled = false;
	public static boolean errorEnabled = false;
	/**
	 * Starts false and changes only in refreshFileFlag, so nothing is written to the file before
	 * that runs.
	 */
	private static boolean fileLogEnabled = false;
	public static boolean consoleEnabled = true;

	public static void logSelf(String message) {
		logError("DESelf_Tag", message);
	}

	public static void logError(String tag, String message) {
		if (fileLogEnabled)
			Log.e(tag, message + " ");
		if (fileLogEnabled)
			writeToFile(tag, message + " ");
	}

	public static void logSelfError(String message, Throwable throwable) {
		logErrorWithStack("DESelf_Tag", message, throwable);
	}

	public static void logErrorWithStack(String tag, String message,
			Throwable throwable) {
		if (fileLogEnabled)
			Log.e(tag, message + "\n", throwable);
		if (fileLogEnabled)
			writeToFileWithStack(tag, message + "\n", throwable);
	}

	public static void logInfo(String tag, String message) {
		if (infoEnabled) {
			Log.i(tag, message);
		}
		if (fileLogEnabled)
			writeToFile(tag, message);
	}

	public static void logDefault(String message) {
		logInfo("DCLOG", message);
	}

	public static void logErrorTrace(String tag, String message, Throwable throwable) {
		if (errorEnabled)
			Log.e("DCLOG", message, throwable);
		if (fileLogEnabled)
			writeToFileWithStack(tag, message, throwable);
	}

	public static void logDefaultError(String message, Throwable throwable) {
		logErrorTrace("DCLOG", message, throwable);
	}

	public static void logDefaultTrace(String message) {
		logErrorTrace("DCLOG", message, null);
	}

	public static void refreshFileFlag() {
		// Without mounted external storage the directory is an empty string and file logging is
		// turned off.
		if (TextUtils.isEmpty(getExternalDir())) {
			fileLogEnabled = false;
			return;
		}

		String path = getExternalDir() + File.separator
				+ "AbcDEfghijklmnopqrsTuvwxYz.tag";

		File file = new File(path);

		if (file.exists()) {
			fileLogEnabled = true;
			infoEnabled = infoEnabled || fileLogEnabled;
			errorEnabled = errorEnabled || fileLogEnabled;
		} else {
			fileLogEnabled = false;
		}
	}

	private static String getExternalDir() {
		String state = Environment.getExternalStorageState();

		File dir = null;

		// Only the fully mounted state counts; any other state yields an empty string.
		if (state.equals(Environment.MEDIA_MOUNTED))
			dir = Environment.getExternalStorageDirectory();

		String result = "";
		if (dir != null) {
			result = dir.toString();
		}

		return result;
	}

	private static void writeToFile(String tag, String message) {
		writeToFileWithStack(tag, message, null);
	}

	private static void writeToFileWithStack(String tag, String message,
			Throwable throwable) {
		String externalDir = getExternalDir();

		if (TextUtils.isEmpty(externalDir))
			return;
		// Each entry holds the time, tag and message separated by four spaces and ending in a
		// newline, with the stack trace added when a throwable is given.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS",
				Locale.CHINA).format(new Date());

		StringBuffer entry = new StringBuffer();

		entry.append(time).append("    ").append(tag)
				.append("    ").append(message).append("\n");
		if (null != throwable) {
			StringWriter stackTrace = new StringWriter();

			throwable.printStackTrace(new PrintWriter(stackTrace));

			entry.append("StackTrace:").append(stackTrace.getBuffer())
					.append("\n");
		}
		FileWriter file = null;
		try {
			String filePath = externalDir + File.separator
					+ "AbcDEfghijklmnopqrsTuvwxYz.tag";
			// Opened in append mode so earlier entries remain; write errors are ignored.
			file = new FileWriter(filePath, true);
			file.write(entry.toString());
		} catch (Exception e) {
		} finally{
			try {
				file.close();
			} catch (Exception e) {
			}
		}
	}

	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		long id = thread.getId();
		String name = thread.getName();
		// The value labelled pid is the Java thread id, not a process id.
		String info = "pid:" + id + "; pName:" + name;
		return info;
	}
}
