/*
 * Abstract event carrying a code, payload, priority and product data. The static factories build
 * AutoValueEvent instances whose code is always null.
 */
package transport;

import com.google.android.datatransport.Priority;

public abstract class Event {

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();

    public abstract ProductData getProductData();

    /**
     * Payload must be non-null, or the constructor throws; DEFAULT priority and no product data.
     */
    public static Event of(Object payload) {
        return new AutoValueEvent(null, payload, Priority.DEFAULT, null);
    }

    public static Event ofData(Object payload, ProductData productData) {
        return new AutoValueEvent(null, payload, Priority.DEFAULT, productData);
    }

    /**
     * Same as of, but uses VERY_LOW priority.
     */
    public static Event ofTelemetry(Object payload) {
        return new AutoValueEvent(null, payload, Priority.VERY_LOW, null);
    }
}
