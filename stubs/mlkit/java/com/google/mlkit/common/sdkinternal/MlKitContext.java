// Stand-in for ML Kit's MlKitContext: ML Kit is not served to this build. It has no registrars:
// get(type) makes one instance of the asked component through its public no-argument constructor
// and hands that same instance out afterwards.
package com.google.mlkit.common.sdkinternal;

import java.util.HashMap;
import java.util.Map;

public class MlKitContext {
    private static final MlKitContext INSTANCE = new MlKitContext();

    private final Map<Class<?>, Object> components = new HashMap<>();

    private MlKitContext() {
    }

    /**
     * Works with no prior initialization here, unlike ML Kit, whose getInstance throws
     * IllegalStateException until MlKitContext is initialized.
     */
    public static MlKitContext getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                component = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No ML Kit component " + type.getName(), e);
            }
            components.put(type, component);
        }
        return type.cast(component);
    }
}
