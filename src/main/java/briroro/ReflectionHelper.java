/*
 * Reflection front end for class loading, field reads, constructor and method calls by name, and
 * dynamic proxies. The static wrappers forward to one lazily created instance whose worker methods
 * are synchronized and share its class loader. Failures are logged and turned into a null result
 * instead of an exception, except in the two public lookup methods, which throw. Private members
 * are reached through setAccessible(true).
 */
package briroro;

import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ReflectionHelper {

    /**
     * The loader of this class, used by findClass; any class looked up must be visible to it.
     */
    public ClassLoader classLoader;

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    public static volatile ReflectionHelper instance;

    public ReflectionHelper() {
        classLoader = ReflectionHelper.class.getClassLoader();
    }

    @Nullable
    public static Class findClass(final String className) {
        return getInstance().loadClass(className);
    }

    @Nullable
    public static Object getStaticField(final Class clazz, final String fieldName) {
        return getInstance().readStaticField(clazz, fieldName);
    }

    @Nullable
    public static Object invokeStaticMethod(
            final Class clazz,
            final String methodName,
            final Object... args
    ) {
        try {
            // The parameter types are the arguments' classes, so no arguments match a
            // zero-parameter method.
            final Class[] parameterTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // Primitive arguments arrive boxed, so an int argument yields Integer.class and
                // matches an Integer parameter but not an int one. A null argument throws here and
                // ends as a null result.
                parameterTypes[i] = args[i].getClass();
            }
            final Method method = getInstance().findMethod(methodName, clazz, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (final Exception e) {
            DebugLog.logThrowable("##Reflect", "reflection error", e);
            return null;
        }
    }

    @Nullable
    public static Object newInstance(
            final Class clazz,
            final Class[] parameterTypes,
            final Object... args
    ) {
        return getInstance().createInstance(clazz, parameterTypes, args);
    }

    @Nullable
    public static Object getField(final Object object, final String fieldName) {
        return getInstance().readField(object, fieldName);
    }

    @Nullable
    public static Object invokeMethod(
            final Object object,
            final String methodName,
            final Class[] parameterTypes,
            final Object... args
    ) {
        return getInstance().invokeMethodSafe(object, methodName, parameterTypes, args);
    }

    /**
     * getMethod finds public methods, inherited ones included. If that fails, getDeclaredMethod
     * tries methods declared on the class itself at any visibility. If both fail,
     * NoSuchMethodException reaches the caller.
     */
    public static Method findMethod(
            final String methodName, final Class clazz, final Class[] parameterTypes
    )
            throws NoSuchMethodException {
        Method method = null;
        boolean requireFallback = false;

        try {
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            requireFallback = true;
        }

        if (requireFallback) {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        }

        return method;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ReflectionHelper getInstance() {
        if (instance == null) {
            synchronized (ReflectionHelper.class) {
                if (instance == null) {
                    instance = new ReflectionHelper();
                }
            }
        }

        return instance;
    }

    @SuppressWarnings("unchecked")
    private Class loadClass(final String className) {
        Class clz = null;
        try {
            clz = classLoader.loadClass(className);
        } catch (final ClassNotFoundException e) {
            DebugLog.logDebug("##Reflect", "reflection error " + ((e != null) ? e.getMessage() : " null exception"));
        }
        return clz;
    }

    /**
     * Searches only the fields declared on clz itself, not those of superclasses, and stops at the
     * first name match. Returns null when the field is absent or cannot be read.
     */
    @Nullable
    private synchronized Object readStaticField(final Class clz, final String fieldName) {
        final Field[] fields = clz.getDeclaredFields();
        for (final Field field : fields) {
            if (field.getName().equals(fieldName)) {
                field.setAccessible(true);
                try {
                    return field.get(null);
                } catch (final IllegalAccessException e) {
                    DebugLog.logThrowable("##Reflect", "reflection error", e);
                }
                break;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object createInstance(
            final Class clz, final Class[] parameterTypes, final Object... args
    ) {
        Constructor constructor;
        try {
            // getDeclaredConstructor needs the exact declared parameter types, and it finds
            // constructors at any visibility.
            constructor = clz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (final Exception e) {
            DebugLog.logThrowable("##Reflect", "reflection error", e);
        }
        return null;
    }

    @Nullable
    private synchronized Object readField(final Object obj, final String fieldName) {
        // The runtime class of obj is searched, so a field declared only in a superclass is not
        // found and null comes back.
        final Class clz = obj.getClass();
        final Field[] fields = clz.getDeclaredFields();
        for (final Field field : fields) {
            if (field.getName().equals(fieldName)) {
                field.setAccessible(true);
                try {
                    return field.get(obj);
                } catch (final IllegalAccessException e) {
                    DebugLog.logThrowable("##Reflect", "reflection error", e);
                }
                break;
            }
        }
        return null;
    }

    @Nullable
    public static Object invokeInstanceMethod(
            final Object object,
            final String methodName,
            final Class[] parameterTypes,
            final Object[] args
    ) {
        try {
            final Method method = getInstance().findMethodWithArrayParams(
                    methodName, object.getClass(), parameterTypes
            );
            method.setAccessible(true);
            // The cast passes the whole args array as one argument, matching the single array
            // parameter that findMethodWithArrayParams looked up.
            return method.invoke(object, (Object) args);
        } catch (final Exception e) {
            DebugLog.logThrowable("##Reflect", "reflection error", e);
            return null;
        }
    }

    // Looks up a method whose parameters are arrays of the given types.
    public static Method findMethodWithArrayParams(
            final String methodName,
            final Class clazz,
            final Class[] parameterTypes
    )
            throws ClassNotFoundException, NoSuchMethodException {
        Method method = null;
        boolean requireFallback = false;

        final Class[] actualParams = new Class[parameterTypes.length];
        int i = 0;

        for (final Class parameterType : parameterTypes) {
            // Builds the array class name, so String.class becomes "[Ljava.lang.String;", which is
            // String[]. Only reference types work: a primitive gives a name that Class.forName
            // cannot load, and ClassNotFoundException follows.
            actualParams[i++] = Class.forName("[L" + parameterType.getName() + ";");
        }

        try {
            method = clazz.getMethod(methodName, actualParams);
        } catch (final NoSuchMethodException e) {
            requireFallback = true;
        }

        if (requireFallback) {
            method = clazz.getDeclaredMethod(methodName, actualParams);
        }

        return method;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object invokeMethodSafe(
            final Object instance,
            final String methodName,
            final Class[] parameterTypes,
            final Object... args
    ) {
        // A null target returns null without any lookup.
        if (instance == null) {
            return null;
        }

        try {
            final Method method = findMethod(methodName, instance.getClass(), parameterTypes);
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (final Exception e) {
            DebugLog.logThrowable("##Reflect", "reflection error", e);
            return null;
        }
    }

    @Nullable
    public final Object createProxy(
            final Class clazz, final InvocationHandler invocationHandler
    ) {
        // The proxy implements clazz, which Proxy requires to be an interface, and every call on
        // it goes to invocationHandler.
        return Proxy.newProxyInstance(ReflectionHelper.class.getClassLoader(), new Class[]{clazz}, invocationHandler);
    }
}
