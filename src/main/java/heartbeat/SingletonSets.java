/*
 * Builds a one-element unmodifiable set and rejects a null element.
 */
package heartbeat;

import java.util.Set;

public abstract class SingletonSets {
    public static Set of(Object element) {
        return UnmodifiableSets.toUnmodifiableSet(new Object[]{element});
    }
}
