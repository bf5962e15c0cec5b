/*
 * Reads a holder's protected throwable; this works because both classes sit in package
 * app.throwable.
 */
package app.throwable;

public abstract class ThrowableAccess {
   public static final Throwable extractThrowable(ThrowableHolder throwableHolder) {
      return throwableHolder.getThrowable();
   }
}
