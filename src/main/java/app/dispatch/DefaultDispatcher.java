/*
 * Provides the one shared dispatcher instance, backed by a scheduler sized from SchedulerDefaults.
 * It refuses to close and reports itself as Dispatchers.Default.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.k_2;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher INSTANCE;

    static {
        INSTANCE = new DefaultDispatcher();
    }

    private DefaultDispatcher() {
        super(SchedulerDefaults.CORE_POOL_SIZE, SchedulerDefaults.MAX_POOL_SIZE,
                SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS, SchedulerDefaults.DEFAULT_SCHEDULER_NAME);
    }

    @Override
    public void close() {
        // The instance is shared, and IoDispatcher also submits its work to it, so closing it
        // would stop both.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        k_2.a(parallelism);

        // a limit at or above the core pool size restricts nothing
        return parallelism >= SchedulerDefaults.CORE_POOL_SIZE ? k_2.b(this, name) : super.limitedParallelism(parallelism, name);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
