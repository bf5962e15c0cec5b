/*
 * Declares encoding an object into a supplied context; may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface MapEncoder {
    void encode(Object obj, Object context) throws IOException;
}
