// Stand-in for Minecraft 1.20.1 net.minecraft.Util (not served by any registry).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Clock and the shared background worker pool. */
public final class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), r -> {
                Thread t = new Thread(r, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                t.setDaemon(true);
                return t;
            });

    private Util() {
    }

    /** getMillis: a monotonic millisecond clock */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** backgroundExecutor: daemon worker threads for off-thread work */
    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }
}
