package com.dataeye.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs DbTasks one at a time, in order, on one background thread. runningTasks counts the tasks
 * queued and not yet finished; each DbTask decrements it when it ends.
 */
public class TaskExecutor {
	public static final AtomicInteger runningTasks = new AtomicInteger();
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(DbTask task) {
		runningTasks.incrementAndGet();
		executor.execute(task);
	}

	/** Queues the task behind those already queued. */
	public static void schedule(DbTask task) {
		execute(task);
	}
}
