/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zallalio.servicejdc.app;

public abstract class AppPreferenceHolder {
}
