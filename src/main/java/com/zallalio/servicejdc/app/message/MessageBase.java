/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zallalio.servicejdc.app.message;

public abstract class MessageBase {
}
