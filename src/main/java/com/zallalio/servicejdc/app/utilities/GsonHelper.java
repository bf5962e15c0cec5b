/*
 * Parses a JSON string into the given reflective Type with a new default Gson instance on each
 * call; fromJson forwards to fromJson2.
 */
package com.zallalio.servicejdc.app.utilities;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class GsonHelper {
    public static <T> T fromJson2(final String item, final Type type) {
        Gson g = new Gson();

        return g.fromJson(item, type);
    }

    public static <T> T fromJson(final String item, final Type type) {
        return fromJson2(item, type);
    }
}
