/*
 * Declares chainable adding of String or boolean values; may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface PrimitiveAdder {
    PrimitiveAdder add(String value) throws IOException;

    PrimitiveAdder add(boolean value) throws IOException;
}
