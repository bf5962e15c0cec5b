/*
 * Gson adapter that keeps String fields free of null in both directions: write sends a null field
 * as "", and read turns a JSON null into "" and a boolean into "true" or "false".
 */
package com.zallalio.servicejdc.app.utilities;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes String fields so that a JSON null becomes "" and a null field is written as
 * "". Numbers and booleans in the JSON are read as their text, so 12 gives "12".
 */
public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.value("");
            return;
        }
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(in.nextBoolean());
        }
        // nextString also accepts a number token and returns its text; any other token, such as an
        // object or an array, makes it throw.
        return in.nextString();
    }
}
