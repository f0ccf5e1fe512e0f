/*
 * Dispatches SDK work: UI work goes to the main looper, and background work goes to one shared
 * cached thread pool that reuses idle threads and starts new ones as needed.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work on the main thread or in the background.
 */
public class MRGSThreadUtil {

    private static final ExecutorService sBackground = Executors.newCachedThreadPool();

    /**
     * Runs the task at once on the main thread, otherwise posts it to the main looper.
     */
    public static void invokeInUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        // On the main thread the task runs inline, before this method returns; from any other
        // thread it is posted and runs later.
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    public static void invokeInBackground(Runnable runnable) {
        sBackground.execute(runnable);
    }
}
