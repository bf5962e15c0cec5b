/*
 * Maps a payload object to another object in a single apply call.
 */
package transport;

public interface Transformer {
  Object apply(Object payload);
}
