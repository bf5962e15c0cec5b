/*
 * The single clock returning System.nanoTime, which measures elapsed time, not wall-clock time.
 */
package app.dispatch;

public final class SystemNanoClock extends NanoClock{
    public static final SystemNanoClock INSTANCE;

    static {
        INSTANCE = new SystemNanoClock();
    }

    private SystemNanoClock() {
        super();
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
