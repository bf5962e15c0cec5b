package heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class UnmodifiableSets {
    /**
     * Nulls throw NullPointerException and repeated elements throw IllegalArgumentException, so
     * the set size always equals the array length.
     */
    public static Set toUnmodifiableSet(Object[] objArr) {
        HashSet hashSet = new HashSet(objArr.length);
        for (Object obj : objArr) {
            Objects.requireNonNull(obj);
            if (!hashSet.add(obj)) {
                throw new IllegalArgumentException("duplicate element: " + obj);
            }
        }
        return Collections.unmodifiableSet(hashSet);
    }
}
