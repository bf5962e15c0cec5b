/*
 * Decides whether a job screen should still tell the user that its job has gone. isJobRemoved runs
 * shouldCheckContext first, so the database is asked only when the serial is non-empty and the
 * context is an Activity that is neither finishing nor destroyed. The job then counts as removed
 * when the local database helper no longer finds it. Both methods are static and keep no state.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Activity;
import android.content.Context;

/**
 * Checks shared by the job screens before they tell the user that the job they show was removed
 * (result 6 and the "assigned deleted" dialog).
 */
public class ScheduleFlowGuard {
    private static final String TAG = ScheduleFlowGuard.class.getSimpleName();

    /**
     * True when the screen can still show the removed-job message for this job: the context is an
     * activity that is neither finishing nor destroyed, and a job serial is given.
     */
    public static boolean shouldCheckContext(Context context, String jobSn) {
        if (jobSn == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // A closing activity cannot show the dialog, so the check stops here and only a verbose
        // trace records it.
        if (activity.isFinishing() || activity.isDestroyed()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldCheckContext: activity closing, jobSn=" + jobSn);
            return false;
        }
        return true;
    }

    /**
     * True when the job is no longer in the local database and the screen can still tell the user.
     */
    public static boolean isJobRemoved(Context context, String jobSn) {
        if (!shouldCheckContext(context, jobSn) || AppUtility.isEmptyString(jobSn)) {
            return false;
        }
        return !AppUtility.baseDBHelper.isJobExist(jobSn);
    }
}
