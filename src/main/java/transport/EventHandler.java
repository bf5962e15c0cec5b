/*
 * Receives events one at a time through a single handle method.
 */
package transport;

public interface EventHandler {

  public void handle(Event event);
}
