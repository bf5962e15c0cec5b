/*
 * Declares chainable writing of int, long or Object values under a FieldDescriptor, each call
 * possibly throwing IOException.
 */
package app.encoding;

import java.io.IOException;

public interface FieldAdder {
    FieldAdder add(FieldDescriptor fieldDescriptor, int value) throws IOException;

    FieldAdder add(FieldDescriptor fieldDescriptor, long value) throws IOException;

    FieldAdder add(FieldDescriptor fieldDescriptor, Object value) throws IOException;
}
