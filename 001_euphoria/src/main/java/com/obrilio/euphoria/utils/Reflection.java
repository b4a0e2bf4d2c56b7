/*
 * Static helpers over java.lang.reflect types: unchecked casts, turning a Type into its Class or
 * element type, building instances of classes or common collection interfaces, and making
 * interface proxies. getRawType is the base the other type helpers build on.
 */
package com.obrilio.euphoria.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Reflection {

    private Reflection() {
    }

    /**
     * Unchecked: a wrong type fails with ClassCastException where the caller uses the result, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    public static <T> T cast(Object object, Class<T> type) {
        // Checked at once by Class.cast, which throws on a mismatch and lets null through.
        return type.cast(object);
    }

    /**
     * String.class stays String.class; Map<String, Integer> gives Map.class.
     */
    public static <T> Class<T> getRawType(Type type) {
        if (type instanceof Class) {
            return cast(type);
        }
        if (type instanceof ParameterizedType) {
            return getRawType(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // A generic array such as List<String>[] becomes List[].class, taken from a
            // zero-length array of the raw component type.
            return cast(Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass());
        }
        // Type variables, wildcards and any other Type fall back to Object.class.
        return cast(Object.class);
    }

    /**
     * The element type of an array or a collection; any other type is its own element type.
     */
    public static Type getElementType(Type type) {
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return ((Class<?>) type).getComponentType();
        }
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        // Only the first type argument is read, so Set<String> gives String; a raw List.class, a
        // Map<K, V> or any non-collection comes back unchanged.
        if (type instanceof ParameterizedType && isCollection(type)) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return type;
    }

    public static boolean isArray(Type type) {
        return type instanceof GenericArrayType || (type instanceof Class && ((Class<?>) type).isArray());
    }

    public static boolean isCollection(Type type) {
        return Collection.class.isAssignableFrom(getRawType(type));
    }

    public static <T> T newInstance(Type type) {
        Class<?> rawType = getRawType(type);
        // Collection interfaces map to a default implementation, e.g. List to ArrayList and
        // NavigableSet to TreeSet. Other interfaces such as Map keep their raw type, so
        // getDeclaredConstructor fails and the error is wrapped.
        if (rawType.isInterface()) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                rawType = TreeSet.class;
            } else if (Set.class.isAssignableFrom(rawType)) {
                rawType = HashSet.class;
            } else if (Queue.class.isAssignableFrom(rawType)) {
                rawType = LinkedList.class;
            } else if (List.class.isAssignableFrom(rawType) || Collection.class.equals(rawType)) {
                rawType = ArrayList.class;
            }
        }
        try {
            java.lang.reflect.Constructor<?> constructor = rawType.getDeclaredConstructor();
            // Lets private or package-private no-argument constructors be used.
            constructor.setAccessible(true);
            return cast(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw Errors.rethrow(e, "Cannot create instance of %s", type);
        }
    }

    public static <T> T newInstance(String className) throws ClassNotFoundException {
        // Loads and initializes the class through the thread's context class loader, then builds
        // it like any other type.
        return newInstance(Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
    }

    /**
     * A JDK proxy of {@code type} whose calls go to {@code handler}; what the invoked target throws is thrown as it is.
     */
    public static <T> T newProxy(Class<T> type, InvocationHandler handler) {
        InvocationHandler unwrapping = (proxy, method, args) -> {
            try {
                return handler.invoke(proxy, method, args);
            } catch (InvocationTargetException e) {
                // Handlers that call Method.invoke see target exceptions wrapped in
                // InvocationTargetException; rethrowing the cause gives callers the original.
                throw e.getCause();
            }
        };
        return cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, unwrapping));
    }

    public static <A extends Annotation> A getAnnotation(Class<?> type, Class<A> annotationType) {
        return Annotations.getAnnotation(type, annotationType);
    }
}
