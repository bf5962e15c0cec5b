/*
 * Tracks which screens are alive and carries a trail of calling screens between screens in intent
 * extras. onActivityCreated and onActivityDestroyed keep a weakly held list of live screens, and
 * isActivityRunning reads it under the same lock. pushPage appends a screen's simple class name to
 * a string-list extra, and copyFlowExtras carries that list and the flow-source string into the
 * next intent. getPrevPage and isPrevPage read the last name back, so a screen must push itself
 * onto the intent it starts before the next screen can see it as the previous page.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ActivityStackHelper {
    public static final String TAG = "ActivityStackHelper";
    /**
     * Keys are prefixed with this class's full name so they are unlikely to clash with other
     * extras on the same intent.
     */
    public static final String EXTRA_CALLER_STACK = ActivityStackHelper.class.getName() + ".CALLER_STACK";
    public static final String EXTRA_FLOW_SOURCE = ActivityStackHelper.class.getName() + ".FLOW_SOURCE";
    /**
     * Held in the same simple-name form that pushPage stores, so it can be compared directly with
     * the result of getPrevPage.
     */
    public static final String SCHEDULE_DETAIL_PAGE = schedule_detail.class.getSimpleName();

    /**
     * The screens alive now (created and not yet destroyed), added and removed by the app's base
     * activity.
     */
    private static final List<WeakReference<Activity>> lstLiveActivity = new ArrayList<WeakReference<Activity>>();

    /**
     * The weak reference keeps the list from holding a destroyed screen in memory. Each call
     * should be matched by onActivityDestroyed, or entries stay until their screen is collected.
     */
    public static void onActivityCreated(Activity activity) {
        synchronized (lstLiveActivity) {
            lstLiveActivity.add(new WeakReference<Activity>(activity));
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        synchronized (lstLiveActivity) {
            // Removes every entry for the given screen and also prunes entries whose screen was
            // already collected. For example, destroying B in [A, cleared, B] leaves [A].
            Iterator<WeakReference<Activity>> iterator = lstLiveActivity.iterator();
            while (iterator.hasNext()) {
                Activity live = iterator.next().get();
                if (live == null || live == activity) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True when a screen of the class is alive (not finishing) in the task of the context's
     * activity; for a context that is no activity, in any task.
     */
    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        // Only one ContextWrapper level is unwrapped. A more deeply wrapped context leaves
        // contextActivity null, and the check then accepts a match in any task.
        Activity contextActivity = null;
        if (context instanceof Activity) {
            contextActivity = (Activity) context;
        } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            contextActivity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        synchronized (lstLiveActivity) {
            for (WeakReference<Activity> reference : lstLiveActivity) {
                Activity live = reference.get();
                // The class must match exactly, so a subclass of activityClass does not count.
                if (live == null || live.isFinishing() || live.getClass() != activityClass) continue;
                if (contextActivity == null || live.getTaskId() == contextActivity.getTaskId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list, and an empty one when the extra is missing. Changes to it reach the
     * intent only if written back.
     */
    public static List getCallerStack(Intent intent) {
        ArrayList<String> stack = intent.getStringArrayListExtra(EXTRA_CALLER_STACK);
        return stack != null ? new ArrayList<>(stack) : new ArrayList<String>();
    }

    public static void setFlowSource(Intent intent, String source) {
        if (intent != null) intent.putExtra(EXTRA_FLOW_SOURCE, source);
    }

    /**
     * Keeps any source already set. Unlike setFlowSource, this requires a non-null intent.
     */
    public static void setFlowSourceIfAbsent(Intent intent, String source) {
        if (!intent.hasExtra(EXTRA_FLOW_SOURCE)) {
            intent.putExtra(EXTRA_FLOW_SOURCE, source);
        }
    }

    public static void clearFlowSource(Intent intent) {
        if (intent != null) intent.removeExtra(EXTRA_FLOW_SOURCE);
    }

    /**
     * Returns null when no source was set.
     */
    public static String getFlowSource(Intent intent) {
        return intent.getStringExtra(EXTRA_FLOW_SOURCE);
    }

    public static boolean hasCallerStack(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_CALLER_STACK);
    }

    /**
     * Takes the top of the caller stack and falls back to the "from_page" extra only when the
     * stack is missing or empty. The trace is wrapped in try so a logging failure cannot change
     * the returned value.
     */
    public static String getPrevPage(Intent intent) {
        if (intent == null) return null;

        String prev = null;

        ArrayList<String> stack = intent.getStringArrayListExtra(EXTRA_CALLER_STACK);
        if (stack != null && !stack.isEmpty()) {
            prev = stack.get(stack.size() - 1); // PeekLast
        }

        if (prev == null && intent.hasExtra("from_page")) {
            prev = intent.getStringExtra("from_page");
        }

        try {

            StringBuilder stackStr = new StringBuilder();
            if (stack != null && !stack.isEmpty()) {
                for (int i = 0; i < stack.size(); i++) {
                    if (i > 0) stackStr.append(" → ");
                    stackStr.append(stack.get(i));
                }
            } else {
                stackStr.append("<no stack>");
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "FlowContract.getPrevPage stack=" + stackStr +
                            " | prev=" + (prev == null ? "<null>" : prev));
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG,
                    "FlowContract.getPrevPage trace failed: " + e.getMessage());
        }

        return prev;
    }

    /**
     * An unresolvable context gives a null intent, so prev is null and the result is false, as it
     * is for an empty prevPages. Names are compared by simple name: a prev of "schedule_detail"
     * matches schedule_detail.class.
     */
    public static boolean isPrevPage(Context context, Class... prevPages) {
        Intent intent = null;

        if (context instanceof Activity) {
            intent = ((Activity) context).getIntent();
        } else if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity) {
                intent = ((Activity) base).getIntent();
            }
        }

        String prev = getPrevPage(intent);
        if (prev == null) return false;

        for (Class c : prevPages) {
            if (c.getSimpleName().equals(prev)) {
                return true;
            }
        }
        return false;
    }
    public static String pageName(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Appends at the end so the last element is the newest caller. For example, [Home] followed by
     * pushPage(List) gives [Home, List], and getPrevPage then returns "List". The intent must not
     * be null.
     */
    public static void pushPage(Intent intent, Class<?> cls) {
        ArrayList<String> stack = intent.getStringArrayListExtra(EXTRA_CALLER_STACK);
        if (stack == null) stack = new ArrayList<>();
        stack.add(pageName(cls));
        intent.putStringArrayListExtra(EXTRA_CALLER_STACK, stack);
    }

    /**
     * Copies only the extras the source has, leaving the target's own values otherwise. The stack
     * is copied so the two intents do not share one list object.
     */
    public static void copyFlowExtras(Intent target, Intent source) {

        if (source != null && source.hasExtra(EXTRA_FLOW_SOURCE)) {
            target.putExtra(EXTRA_FLOW_SOURCE, source.getStringExtra(EXTRA_FLOW_SOURCE));
        }

        if (source != null && source.hasExtra(EXTRA_CALLER_STACK)) {
            ArrayList<String> stack = source.getStringArrayListExtra(EXTRA_CALLER_STACK);
            if (stack != null) {
                target.putStringArrayListExtra(EXTRA_CALLER_STACK, new ArrayList<>(stack));
            }
        }
    }

}
