/*
 * Base for objects that supply a throwable through a protected getter, read from outside through
 * ThrowableAccess.
 */
package app.throwable;

public abstract class ThrowableHolder {
   protected ThrowableHolder() {
   }

   protected abstract Throwable getThrowable();
}
