/*
 * Lazily creates one shared ThreadPool whose single daemon thread runs submitted Runnables in the
 * order they were added.
 */
package com.elrolor.ysdinghuo.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs blocking printer work (opening a port) off the main thread, one task after another.
 */
public class ThreadPool {

    private static ThreadPool instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "printer");
            // A daemon thread does not keep the process alive when queued printer work is all that
            // is left.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Synchronized so two first callers cannot each create an instance and have their work run on
     * two threads at once.
     */
    public static synchronized ThreadPool getInstantiation() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
