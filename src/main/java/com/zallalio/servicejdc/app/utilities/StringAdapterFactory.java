/*
 * Supplies a new StringTypeAdapter whenever Gson needs an adapter for exactly String. It returns
 * null for every other type, so Gson falls back to its other factories for those.
 */
package com.zallalio.servicejdc.app.utilities;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class StringAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class) {
            return null;
        }

        final TypeAdapter stringTypeAdapter = new StringTypeAdapter();

        return (TypeAdapter<T>) stringTypeAdapter;
    }
}
