/*
 * Supplies an object on demand through one no-argument method.
 */
package supplier;

public interface Supplier {
  Object get();
}
