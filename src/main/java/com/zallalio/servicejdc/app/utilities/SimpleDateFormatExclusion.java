/*
 * Tells Gson to skip every field whose declared type is exactly SimpleDateFormat, not a subclass,
 * in whichever direction the strategy is registered for. No class is ever skipped as a whole.
 */
package com.zallalio.servicejdc.app.utilities;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.text.SimpleDateFormat;

public class SimpleDateFormatExclusion implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getDeclaredClass() == SimpleDateFormat.class;
    }

    @Override
    public boolean shouldSkipClass(Class<?> type) {
        return false;
    }
}
