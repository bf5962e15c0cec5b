/*
 * Value pairing a user agent with a list of used dates; create builds the implementation that
 * rejects nulls.
 */
package heartbeat;

import java.util.List;

public abstract class HeartBeatResult {
    public static HeartBeatResult create(String userAgent, List usedDates) {
        return new HeartBeatResultImpl(userAgent, usedDates);
    }

    public abstract List getUsedDates();

    public abstract String getUserAgent();
}
