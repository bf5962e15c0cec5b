package heartbeat;

import java.util.List;

public abstract class HeartBeatResult {
    /**
     * The only public way to build a result; nulls are rejected by the implementation.
     */
    public static HeartBeatResult create(String str, List list) {
        return new HeartBeatResultImpl(str, list);
    }

    public abstract List getUsedDates();

    public abstract String getUserAgent();
}
