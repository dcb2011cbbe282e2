/*
 * Lazily creates one shared fixed-size thread pool and runs submitted tasks on it.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    public static ThreadPoolManager instance = null;


    public final TimeUnit timeUnit = TimeUnit.HOURS;
    /**
     * Core and maximum sizes are equal, so on 4 processors the pool holds 9 threads. The unbounded
     * queue absorbs all excess tasks, so neither the one-hour keep-alive nor AbortPolicy limits
     * submission while the pool runs.
     */
    public final int corePoolSize = Runtime.getRuntime().availableProcessors()*2+1;
    public final int maximumPoolSize = corePoolSize;
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1L, timeUnit, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());;

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // A null task fails here with a RuntimeException before it reaches the executor.
        if (null == runnable) {

            throw new RuntimeException("maybe the runnable has no pointer");
        }
        executor.execute(runnable);
    }
}
