package app.encoding;

import java.io.IOException;

/**
 * Has overloads for int, long and objects. Each returns an adder, so calls can be chained.
 */
public interface FieldAdder {
    FieldAdder add(FieldDescriptor fieldDescriptor, int i) throws IOException;

    FieldAdder add(FieldDescriptor fieldDescriptor, long j) throws IOException;

    FieldAdder add(FieldDescriptor fieldDescriptor, Object obj) throws IOException;
}
