/*
 * Wraps a Runnable with its submission time and blocking flag. run simply delegates to it.
 */
package app.dispatch;

import kotlinx.coroutines.o0_2;

final class Task extends SchedulerTask{
    public final Runnable block;

    public Task(Runnable block, long submissionTime, boolean blocking) {
        super(submissionTime, blocking);
        this.block = block;
    }

    @Override
    public void run() {
        block.run();
    }

    @Override
    public String toString() {
        // The blocking flag is rendered through SchedulerDefaults.blockingLabel rather than as
        // true or false.
        return "Task[" + o0_2.a(block) + '@' + o0_2.b(block) + ", " + submissionTime + ", " + SchedulerDefaults.blockingLabel(blocking) + ']';
    }
}
