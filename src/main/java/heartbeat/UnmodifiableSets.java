/*
 * Turns an array into a read-only set and rejects null elements and repeated elements.
 */
package heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class UnmodifiableSets {
    public static Set toUnmodifiableSet(Object[] elements) {
        HashSet set = new HashSet(elements.length);
        for (Object element : elements) {
            Objects.requireNonNull(element);
            // HashSet.add returns false when an equal element is already present, so an array like
            // {a, a} throws here instead of collapsing to one element.
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
