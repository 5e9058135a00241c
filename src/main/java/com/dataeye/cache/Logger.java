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

/**
 * Logging is gated by static flags. refreshFileFlag turns file logging on or off from a marker
 * file.
 */
public class Logger {
	public static boolean infoEnabled = false;
	public static boolean errorEnabled = false;
	private static boolean fileLogEnabled = false;
	public static boolean consoleEnabled = true;

	public static void logSelf(String paramString) {
		logError("DESelf_Tag", paramString);
	}

	/**
	 * This outputs only while fileLogEnabled is true, and then to both logcat and the file.
	 */
	public static void logError(String tag, String paramString) {
		if (fileLogEnabled)
			Log.e(tag, paramString + " ");
		if (fileLogEnabled)
			writeToFile(tag, paramString + " ");
	}

	public static void logSelfError(String paramString, Throwable paramThrowable) {
		logErrorWithStack("DESelf_Tag", paramString, paramThrowable);
	}

	public static void logErrorWithStack(String paramString1, String paramString2,
			Throwable paramThrowable) {
		if (fileLogEnabled)
			Log.e(paramString1, paramString2 + "\n", paramThrowable);
		if (fileLogEnabled)
			writeToFileWithStack(paramString1, paramString2 + "\n", paramThrowable);
	}

	public static void logInfo(String paramString1, String paramString2) {
		if (infoEnabled) {
			Log.i(paramString1, paramString2);
		}
		if (fileLogEnabled)
			writeToFile(paramString1, paramString2);
	}

	public static void logDefault(String paramString) {
		logInfo("DCLOG", paramString);
	}

	/**
	 * Logcat output follows errorEnabled and always uses the "DCLOG" tag. The tag argument is used
	 * only in the file entry.
	 */
	public static void logErrorTrace(String tag, String paramString, Throwable paramThrowable) {
		if (errorEnabled)
			Log.e("DCLOG", paramString, paramThrowable);
		if (fileLogEnabled)
			writeToFileWithStack(tag, paramString, paramThrowable);
	}

	public static void logDefaultError(String paramString, Throwable paramThrowable) {
		logErrorTrace("DCLOG", paramString, paramThrowable);
	}

	public static void logDefaultTrace(String paramString) {
		logErrorTrace("DCLOG", paramString, null);
	}

	/**
	 * File logging is on only while the marker file exists in the external storage root. Its
	 * presence also forces info and error logcat output on. Deleting the file later clears
	 * fileLogEnabled but leaves those two flags set.
	 */
	public static void refreshFileFlag() {
		if (TextUtils.isEmpty(getExternalDir())) {
			fileLogEnabled = false;
			return;
		}

		String str = getExternalDir() + File.separator
				+ "AbcDEfghijklmnopqrsTuvwxYz.tag";

		File ff = new File(str);

		if (ff.exists()) {
			fileLogEnabled = true;
			infoEnabled = infoEnabled || fileLogEnabled;
			errorEnabled = errorEnabled || fileLogEnabled;
		} else {
			fileLogEnabled = false;
		}
	}

	/**
	 * Returns an empty string when storage is not mounted, and callers then skip file output.
	 */
	private static String getExternalDir() {
		String str = Environment.getExternalStorageState();

		File localFile = null;

		if (str.equals("mounted"))
			localFile = Environment.getExternalStorageDirectory();

		String result = "";
		if (localFile != null) {
			result = localFile.toString();
		}

		return result;
	}

	private static void writeToFile(String paramString1, String paramString2) {
		writeToFileWithStack(paramString1, paramString2, null);
	}

	/**
	 * Appends to the same marker file. Each entry is a timestamp, tag and message, with a stack
	 * trace when one is given. Write failures are silently dropped.
	 */
	private static void writeToFileWithStack(String paramString1, String paramString2,
			Throwable paramThrowable) {
		String localObject = getExternalDir();

		if (TextUtils.isEmpty(localObject))
			return;
		String str1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS",
				Locale.CHINA).format(new Date());

		StringBuffer localStringBuffer1 = new StringBuffer();

		localStringBuffer1.append(str1).append("    ").append(paramString1)
				.append("    ").append(paramString2).append("\n");
		if (null != paramThrowable) {
			StringBuffer localStringBuffer2 = new StringBuffer();
			StringWriter localStringWriter = new StringWriter();

			paramThrowable.printStackTrace(new PrintWriter(localStringWriter));

			localStringBuffer2 = localStringWriter.getBuffer();

			localStringBuffer1.append("StackTrace:").append(localStringBuffer2)
					.append("\n");
		}
		FileWriter file = null;
		try {
			String filePath = (String) localObject + File.separator
					+ "AbcDEfghijklmnopqrsTuvwxYz.tag";
			file = new FileWriter(filePath, true);
			file.write(localStringBuffer1.toString());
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
		// The value labelled "pid" is the thread id, not a process id.
		String info = "pid:" + id + "; pName:" + name;
		return info;
	}
}
