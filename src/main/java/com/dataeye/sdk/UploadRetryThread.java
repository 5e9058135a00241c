package com.dataeye.sdk;
import com.dataeye.cache.CacheFactory;


public class UploadRetryThread extends Thread {
    private static UploadRetryThread instance = null;

    public static synchronized UploadRetryThread getInstance() {
        if (instance == null) {
            instance = new UploadRetryThread();
        }
        return instance;
    }

    /**
     * Starts the one thread once, as LoginTask.startTask does for the channel library.
     */
    static synchronized void startTask() {
        if (getInstance().getState() == State.NEW) {
            instance.startRetry();
        }
    }

    private static int retryDelays[] = {
            1000, // 1 sec
            5000, // 5 sec
            11000, // 11 sec
            31000, // 31 sec
    };
    private volatile boolean running = false;

    protected Object retryLoop() {
        // At most four attempts, about 1, 5, 11 and 31 seconds after the thread starts. The loop
        // ends early once running is cleared.
        for (int i = 0; i < retryDelays.length && running; i++) {
            try {
                // delays are offsets from the start, so sleep only the gap to the previous one
                int duration = retryDelays[i];
                if (i >= 1) {
                    duration = retryDelays[i] - retryDelays[i - 1];
                }
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked again after sleeping, so a stopRetry during the wait skips the send.
            if (!running) {
                break;
            }

            if (DCConfig.isRealtime) {
                CacheFactory.uploadAsync(false);
            } else {
                CacheFactory.uploadHistoryAsync();
            }
        }
        return null;
    }

    @Override
    public void run() {
        super.run();
        retryLoop();
    }

    public void startRetry(){
        // A Thread can be started only once; a second call throws IllegalThreadStateException.
        // running is set before start, so a stopRetry before the thread begins running holds.
        running = true;
        start();
    }

    public void stopRetry(){
        running = false;
    }
}
