/*
 * Holds the pool settings and builds one CoroutineScheduler from them when constructed. submitTask
 * forwards a block with explicit blocking and fair flags. dispatch and dispatchYield pass
 * non-blocking work to the same scheduler, differing in one flag.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.j1_2;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public abstract class SchedulerDispatcher extends j1_2 {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleKeepAliveNanos;
    private final String schedulerName;
    private CoroutineScheduler scheduler;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNanos = idleKeepAliveNanos;
        this.schedulerName = schedulerName;
        // Must run after the four fields are assigned, because createScheduler reads them; called
        // earlier, it would see zeros and null.
        scheduler = this.createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(corePoolSize, maxPoolSize, idleKeepAliveNanos, schedulerName);
    }

    public final void submitTask(Runnable block, boolean blocking, boolean fair) {
        // Forwards both flags unchanged. IoDispatcher relies on this to mark its work as blocking.
        scheduler.s(block, blocking, fair);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        CoroutineScheduler.t(scheduler, block, false, false, 6, null);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        // Differs from dispatch in passing true as its second flag.
        CoroutineScheduler.t(scheduler, block, false, true, 2, null);
    }
}
