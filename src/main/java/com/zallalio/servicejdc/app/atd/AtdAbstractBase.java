/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.zallalio.servicejdc.app.atd;

public abstract class AtdAbstractBase {
}
