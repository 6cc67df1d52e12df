/*
 * Runs tasks on exactly poolSize threads; extra tasks wait in an unbounded FIFO queue, so the
 * 5-second keep-alive never shrinks the pool.
 */
package app.session;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public final ThreadPoolExecutor poolExecutor;

    public TaskExecutor(int poolSize) {
        poolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable task) {
        poolExecutor.execute(task);
    }
}
