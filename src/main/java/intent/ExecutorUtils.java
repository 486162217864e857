package intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorUtils {
    /**
     * A pool whose threads carry the given name and a running number; idle threads above the core
     * size end after keepAliveSeconds.
     */
    public static ExecutorService createExecutor(int coreSize, int maxSize, long keepAliveSeconds, String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                runnable -> new Thread(runnable, name + "-" + count.incrementAndGet()));
    }
}
