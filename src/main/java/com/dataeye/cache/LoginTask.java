/*
 * Runs one background thread that triggers cache uploads at set points after it starts, then ends.
 * startTask creates the shared instance and starts it only while running is false. runLoop sleeps
 * between the offsets, rechecks running, and calls a full upload when CacheFactory is initialized
 * or a history-only upload otherwise.
 */
package com.dataeye.cache;

/**
 * 按固定延迟重复执行上传
 */
public class LoginTask extends Thread {
    private static LoginTask instance = null;

    private LoginTask() {
    }

    public static synchronized LoginTask getInstance() {
        if (instance == null) {
            instance = new LoginTask();
        }
        return instance;
    }

    /**
     * Cumulative offsets from the start time. The loop sleeps 1000, 4000, 6000 and 20000 ms, so
     * uploads happen at about 1, 5, 11 and 31 s. After the last one, the thread ends.
     */
    private static int[] delays = {1000, 5000, 11000, 31000};
    /** 任务运行状态 */
    private boolean running = false;

    protected Object runLoop() {
        long start = System.currentTimeMillis();
        for (int i = 0; i < delays.length && running; i++) {
            try {
                int currentDelay = delays[i];
                // Offsets are cumulative, so each sleep is the gap from the previous one: at i=2
                // that is 11000-5000=6000 ms.
                if (i >= 1) {
                    currentDelay = delays[i] - delays[i - 1];
                }
                // An interrupt cuts the sleep short, and the loop still uploads if running is set.
                Thread.sleep(currentDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!running) {
                break;
            }

            // Before initialization, only history records are uploaded.
            if (CacheFactory.initialized) {
                CacheFactory.uploadAsync(false);
            } else {
                CacheFactory.uploadHistoryAsync();
            }

            long end = System.currentTimeMillis();

            // The span is measured from the loop start, not from the previous step.
            Logger.logSelf(Logger.getThreadInfo() + ": LoginTask SpanTime:"
                    + (end - start));
        }
        return null;
    }

    @Override
    public void run() {
        super.run();
        runLoop();
    }


    public static synchronized void startTask() {
        if (instance == null) {
            instance = LoginTask.getInstance();
        }
        // The running check keeps start from being called twice on the same instance, which Thread
        // does not allow.
        if (!instance.running) {
            instance.running = true;
            instance.start();
            Logger.logSelf(Logger.getThreadInfo() + ": LoginTask exceute");
        }
    }
}
