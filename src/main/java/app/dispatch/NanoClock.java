/*
 * Abstract source of a nanosecond time reading, implemented by SystemNanoClock.
 */
package app.dispatch;

public abstract class NanoClock{

    public abstract long nanoTime();
}
