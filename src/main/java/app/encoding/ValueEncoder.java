/*
 * Declares encoding one value into a supplied context; may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoder {
    void encode(Object obj, Object context) throws IOException;
}
