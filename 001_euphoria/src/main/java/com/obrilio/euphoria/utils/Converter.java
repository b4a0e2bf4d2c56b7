/*
 * Converts request-style string values into String, char, and primitive or boxed number and
 * boolean values, and into arrays or collections of those types. A static map from target class to
 * parse function drives everything: support checks a type against the map, convert applies one
 * function, and convertToArray and convertToCollection call convert once per element. The map is
 * filled once in the static initializer and only read afterwards.
 */
package com.obrilio.euphoria.utils;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jboss.weld.util.reflection.Reflections;

public class Converter {

    /**
     * Primitive and boxed forms share the same parser, so int.class and Integer.class give the
     * same result, and only the classes put below are convertible.
     */
    private static final Map<Class<?>, Function<String, ?>> CONVERT_FUNCTION_MAP = new HashMap<>();

    static {
        CONVERT_FUNCTION_MAP.put(String.class, s -> s);
        CONVERT_FUNCTION_MAP.put(byte.class, Byte::valueOf);
        CONVERT_FUNCTION_MAP.put(Byte.class, Byte::valueOf);
        CONVERT_FUNCTION_MAP.put(short.class, Short::valueOf);
        CONVERT_FUNCTION_MAP.put(Short.class, Short::valueOf);
        CONVERT_FUNCTION_MAP.put(int.class, Integer::valueOf);
        CONVERT_FUNCTION_MAP.put(Integer.class, Integer::valueOf);
        CONVERT_FUNCTION_MAP.put(long.class, Long::valueOf);
        CONVERT_FUNCTION_MAP.put(Long.class, Long::valueOf);
        CONVERT_FUNCTION_MAP.put(float.class, Float::valueOf);
        CONVERT_FUNCTION_MAP.put(Float.class, Float::valueOf);
        CONVERT_FUNCTION_MAP.put(double.class, Double::valueOf);
        CONVERT_FUNCTION_MAP.put(Double.class, Double::valueOf);
        CONVERT_FUNCTION_MAP.put(boolean.class, Boolean::valueOf);
        CONVERT_FUNCTION_MAP.put(Boolean.class, Boolean::valueOf);

        // Only the first character is kept, so "abc" becomes 'a'; an empty string never gets here
        // because convert returns null first.
        CONVERT_FUNCTION_MAP.put(char.class, v -> v.charAt(0));
        CONVERT_FUNCTION_MAP.put(Character.class, v -> v.charAt(0));
    }

    private Converter() {
    }

    /**
     * True when the raw type is in the map, or when the element type reported by Reflection is a
     * plain Class in the map; a non-Class element type such as a wildcard fails the instanceof
     * test.
     */
    public static boolean support(Type type) {
        Class<?> rawType = Reflection.getRawType(type);
        Type elementType = Reflection.getElementType(type);
        return CONVERT_FUNCTION_MAP.containsKey(rawType)
                || (elementType instanceof Class && CONVERT_FUNCTION_MAP.containsKey(elementType));
    }

    public static <T> T convert(String value, Class<T> type) {
        // A null or empty input gives null rather than a parse error, so "" for Integer yields
        // null instead of a NumberFormatException.
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // An unmapped type falls back to a function returning null instead of throwing, while
        // malformed text such as "x" for Integer still throws NumberFormatException from valueOf.
        Function<String, ?> function = CONVERT_FUNCTION_MAP.getOrDefault(type, s -> null);
        return Reflections.cast(function.apply(value));
    }

    public static <T> T convertToArray(String[] values, Class<T> type) {
        // A non-array class throws IllegalArgumentException before any conversion.
        Preconditions.checkArgument(type.isArray());
        Class<?> elementType = type.getComponentType();
        Object array = Array.newInstance(elementType, values.length);
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            Object ele = convert(value, elementType);
            // Null results leave the array's default in place, so {"1", "", "3"} as int[] becomes
            // [1, 0, 3], and as Integer[] becomes [1, null, 3].
            if (ele != null) {
                Array.set(array, i, ele);
            }
        }
        return Reflection.cast(array);
    }

    public static <E, T extends Collection<E>> T convertToCollection(String[] values, Type type) {
        Class<E> elementType = Reflection.cast(Reflection.getElementType(type));
        Collection<E> collection = Reflection.newInstance(type);
        for (String value : values) {
            // Unlike convertToArray, null results are added as they are, so an empty string puts a
            // null element into the collection.
            collection.add(convert(value, elementType));
        }
        return Reflection.cast(collection);
    }

}
