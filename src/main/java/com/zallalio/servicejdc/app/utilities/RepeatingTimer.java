/*
 * Wraps java.util.Timer to run one owner-supplied task repeatedly on a background thread, with an
 * optional end after a fixed duration. start and stop are synchronized and replace the Timer each
 * time, because a cancelled Timer cannot be scheduled again. The running and enabled flags are
 * volatile, so they can be read from the timer thread and from callers without taking the lock.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task at once and then every period until it is stopped, or until the given duration has
 * passed (a duration of -1 or 0 means no end).
 * <P>
 * The enabled flag is free for the task's owner: SentFormData sets it while one round of sending
 * is in progress, so a tick that finds it set does nothing.
 */
public class RepeatingTimer {
    private static final String TAG = RepeatingTimer.class.getSimpleName();

    private final Context context;
    private final TimerTask task;
    private final long periodMs;
    private final long durationMs;

    private Timer timer = null;
    /**
     * Written inside the synchronized methods but read by isRunning without the lock, so volatile
     * keeps that read current.
     */
    private volatile boolean running = false;
    private volatile boolean enabled = false;

    public RepeatingTimer(Context context, TimerTask task, long periodMs, long durationMs) {
        this.context = context;
        this.task = task;
        this.periodMs = periodMs;
        this.durationMs = durationMs;
    }

    /**
     * Schedules the task: the first run at once, then one run every period. A running timer is
     * left alone. A stopped timer may be started again.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        // The timer thread is a daemon thread, so a running timer does not keep the process alive.
        timer = new Timer(TAG, true);
        // A TimerTask can be scheduled only once, so each start schedules a new task that runs the
        // owner's task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An exception thrown here ends the Timer's thread and every later run, while
                // running stays true.
                task.run();
            }
        }, 0L, periodMs);
        // Only a positive duration schedules an end, so -1 and 0 both mean the task runs until
        // stop is called.
        if (durationMs > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread; stop is synchronized, so it cannot overlap
                    // with a concurrent start.
                    stop();
                }
            }, durationMs);
        }
        running = true;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "start.periodMs=" + periodMs + ", durationMs=" + durationMs);
    }

    /**
     * Cancels every run still to come; a run in progress finishes.
     */
    public synchronized void stop() {
        if (timer != null) {
            // The old Timer is cancelled and dropped, which also cancels its pending duration
            // task, so a later start builds a new Timer and begins counting the duration from
            // zero.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        running = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stop");
    }

    public boolean isRunning() {
        return running;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
