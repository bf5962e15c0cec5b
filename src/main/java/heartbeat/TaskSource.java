/*
 * Exposes a Play Services Task through one getter, getTask.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface TaskSource {
    Task getTask();
}
