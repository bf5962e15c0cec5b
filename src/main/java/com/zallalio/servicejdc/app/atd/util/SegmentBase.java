/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zallalio.servicejdc.app.atd.util;

public abstract class SegmentBase {
}
