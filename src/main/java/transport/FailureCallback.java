/*
 * Receives the exception raised when an operation fails.
 */
package transport;

public interface FailureCallback {
  public void onError(Exception e);
}
