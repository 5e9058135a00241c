/*
 * Runs SDK background work on one lazily started HandlerThread, so file writes, config collection,
 * flushes and SQL statements execute one at a time in the order they were posted. The thread and
 * its Handler are created on first use and shared by all post methods.
 */
package com.dataeye.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dataeye.cache.EventStore;
import com.dataeye.serial.Base64Encoder;

/**
 * 工作线程，用于处理文件写入等后台任务
 */
public class WorkerThread {

	private static HandlerThread thread = null;
	private static Handler handler = null;

	/**
	 * Synchronized so that concurrent first calls create only one thread; a thread that is already
	 * alive is not started again.
	 */
	public static synchronized HandlerThread getThread() {
		try {
			if (null == thread) {
				thread = new HandlerThread("handler");
			}
			if (thread != null && !thread.isAlive()) {
				thread.start();
			}
			return thread;
		} catch (Exception e) {
			Logger.logException("", e);
			return null;
		}
	}

	public static synchronized Handler getHandler() {
		if (handler == null) {
			// Built on the worker's looper, so posted runnables run there and not on the caller's
			// thread.
			handler = new Handler(getThread().getLooper());
		}
		return handler;
	}

	public static void postWrite(String filePath, byte[] data) {
		WorkerThread.getHandler().post(new FileWriteTask(filePath, data));
	}

	public static void postWriteText(String filePath, String text) {
		// The text is decoded to bytes here and encoded again by FileWriteTask, so the file ends
		// up with the same Base64 text.
		postWrite(filePath, Base64Encoder.decode(text));
	}

	public static void postConfig(Context context) {
		WorkerThread.getHandler().post(new ConfigTask(context));
	}

	public static void postFlush() {
		WorkerThread.getHandler().post(new FlushTask());
	}

	/**
	 * Runs the statement on the worker, on EventStore's database, with its values as parameters.
	 */
	public static void execSql(final String sql, final Object[] args) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Errors are logged on the worker and never reach the caller, which has
					// already returned.
					EventStore.getDbHelper().getDatabase().execSQL(sql, args);
				} catch (Exception e) {
					Logger.logException("execSql error", e);
				}
			}
		});
	}
}
