/*
 * Empty abstract base type with no members, so subclasses inherit nothing from it.
 */
package com.zallalio.servicejdc.app.app;

public abstract class AppBaseHelper {
}
