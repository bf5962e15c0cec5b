/*
 * Declares an abstract class whose only member is a static method that does nothing.
 */
package com.zallalio.servicejdc.app;

public abstract class AppBootstrapHolder {
    public static void doNothing() {
    }
}
