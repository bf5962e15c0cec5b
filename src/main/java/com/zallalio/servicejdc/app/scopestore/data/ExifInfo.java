/*
 * Serializable holder that pairs one EXIF attribute name with its value as plain strings; both
 * start null and are set independently.
 */
package com.zallalio.servicejdc.app.scopestore.data;

import java.io.Serializable;

public class ExifInfo implements Serializable {

    private String attribute;
    private String fieldValue;

    public String getAttribute() {
        return attribute;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
