/*
 * Declares encoding an object as text, either to a Writer or as a String.
 */
package app.encoding;

import java.io.IOException;
import java.io.Writer;

public interface TextEncoder {
    void writeTo(Object obj, Writer writer) throws IOException;

    String encode(Object obj);
}
