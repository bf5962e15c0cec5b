/*
 * Fixes its base class's single constructor argument to false.
 */
package app.dispatch;

import kotlinx.coroutines.internal.n_2;

public final class MultiConsumerTaskQueue extends n_2{
    public MultiConsumerTaskQueue() {
        super(false);
    }
}
