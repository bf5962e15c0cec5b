/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zallalio.servicejdc.app.report;

public abstract class ReportColumnBase {
}
