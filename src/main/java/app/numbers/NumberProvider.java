/*
 * Supplies one int value to callers through a single method.
 */
package app.numbers;

public interface NumberProvider {
    public int getNumber();
}
