/*
 * Declares an abstract base class that has no members.
 */
package com.zallalio.servicejdc.app.utilities;

public abstract class UtilityBase2 {
}
