/*
 * Base for runnable scheduler work that records when it was submitted and whether it blocks.
 */
package app.dispatch;

public abstract class SchedulerTask implements Runnable{
    public long submissionTime;
    public boolean blocking;

    public SchedulerTask(long submissionTime, boolean blocking) {
        super();
        this.submissionTime = submissionTime;
        this.blocking = blocking;
    }

    public SchedulerTask() {
        // The no-argument form records submission time 0 and non-blocking.
        this(0L, false);
    }

}
