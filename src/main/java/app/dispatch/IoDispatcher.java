/*
 * Routes work onto DefaultDispatcher's scheduler instead of keeping a pool of its own, marking
 * every task as blocking.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.k_2;

final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher INSTANCE;

    static {
        INSTANCE = new IoDispatcher();
    }

    private IoDispatcher() {
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        k_2.a(parallelism);
        // a limit at or above the max pool size restricts nothing
        return parallelism >= SchedulerDefaults.MAX_POOL_SIZE ? k_2.b(this, name) : super.limitedParallelism(parallelism, name);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // Submits with blocking true and fair false. dispatchYield is the same except that fair is
        // true.
        DefaultDispatcher.INSTANCE.submitTask(block, true, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        DefaultDispatcher.INSTANCE.submitTask(block, true, true);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
