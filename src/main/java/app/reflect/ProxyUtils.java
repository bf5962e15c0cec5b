/*
 * Builds java.lang.reflect proxies that forward each interface call to a target object. The called
 * method is looked up again by declaring class name, method name and parameter types in the
 * target's class loader, so the interface and target may come from different loaders. When
 * methodCache is non-null, lookups are cached per method and loader pair, and cacheListener, if
 * set, is told of each hit or miss. createHandler wraps a target, newProxy puts an interface on
 * the handler, and unwrap returns the target.
 */
package app.reflect;

import android.os.Build;
import android.util.LruCache;
import android.util.Pair;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.function.Consumer;

public abstract class ProxyUtils {
    /**
     * Receives Boolean true on a cache hit and false on a miss; it is only consulted while
     * methodCache is non-null.
     */
    private static Consumer cacheListener = null;
    private static LruCache methodCache = null;

    private static class DelegatingHandler implements InvocationHandler {
        private final Object target;

        public DelegatingHandler(Object target) {
            this.target = target;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            // Equality and hashCode follow the target: two handlers are equal when their targets
            // are equal, and a handler also equals an object that equals its target.
            if (obj == null) {
                return false;
            }
            if (obj instanceof DelegatingHandler) {
                return this.target.equals(((DelegatingHandler) obj).target);
            }
            return this.target.equals(obj);
        }

        public Object getTarget() {
            return this.target;
        }

        @Override // java.lang.Object
        public int hashCode() {
            return this.target.hashCode();
        }

        @Override // java.lang.reflect.InvocationHandler
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Arguments are passed through unchanged to the method resolved in the target
                // class's loader.
                return ProxyUtils.resolveMethod(method, this.target.getClass().getClassLoader()).invoke(this.target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception instead of the reflection wrapper, so proxy
                // callers see what the target threw.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Failures such as a missing class or method become unchecked, carrying the
                // interface method in the message.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    public static boolean containsFlag(Collection collection, String flag) {
        // Matches the exact flag, or on eng and userdebug builds also the flag with the ":dev"
        // suffix. For example, {"beta:dev"} with flag "beta" gives true on userdebug and false on
        // a user build.
        return collection.contains(flag) || isDebuggable() && collection.contains(flag + ":dev");
    }

    public static InvocationHandler createHandler(Object target) {
        if (target == null) {
            return null;
        }
        return new DelegatingHandler(target);
    }

    private static boolean isDebuggable() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    /**
     * The proxy is defined in ProxyUtils' class loader and implements only cls. A null handler
     * yields null instead of a proxy.
     */
    public static Object newProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    public static Method resolveMethod(Method method, ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException {
        LruCache lruCache = methodCache;
        if (lruCache != null) {
            // Pair compares both parts, so the same Method under two loaders takes two cache
            // entries.
            Method cachedMethod = (Method) lruCache.get(new Pair(method, classLoader));
            Consumer consumer = cacheListener;
            if (consumer != null) {
                consumer.accept(cachedMethod != null);
            }
            if (cachedMethod != null) {
                return cachedMethod;
            }
        }
        // The class is loaded and initialized in the given loader. getDeclaredMethod finds only
        // methods declared on that class itself, not inherited ones.
        Method declaredMethod = Class.forName(method.getDeclaringClass().getName(), true, classLoader).getDeclaredMethod(method.getName(), method.getParameterTypes());
        LruCache currentCache = methodCache;
        if (currentCache != null) {
            currentCache.put(new Pair(method, classLoader), declaredMethod);
        }
        return declaredMethod;
    }

    public static Object unwrap(InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        // Only handlers made by createHandler can be unwrapped; any other handler type causes
        // ClassCastException.
        return ((DelegatingHandler) invocationHandler).getTarget();
    }
}
