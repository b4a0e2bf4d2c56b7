/*
 * Converts strings into the primitive and wrapper types registered in a static map, either one at
 * a time, into arrays, or into collections. support checks through Reflection that a type or its
 * element type is a registered class. The array and collection helpers run convert on each string.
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

public class ConvertUtils {

    /**
     * Both primitive and wrapper keys are present, so int.class and Integer.class both parse
     * through Integer.valueOf. The map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<Class<?>, Function<String, ?>> CONVERT_FUNCTION_MAP = new HashMap<>();

    static {
        CONVERT_FUNCTION_MAP.put(String.class, (s) -> s);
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
        // Only the first character is kept, so "yes" becomes 'y'.
        CONVERT_FUNCTION_MAP.put(char.class, s -> s.charAt(0));
        CONVERT_FUNCTION_MAP.put(Character.class, s -> s.charAt(0));
    }

    public static boolean support(Type type) {
        Type elementType = Reflection.getElementType(type);
        return elementType instanceof Class && CONVERT_FUNCTION_MAP.containsKey(elementType);
    }

    public static <T> T convert(String value, Class<T> type) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // An unregistered type yields null rather than an exception, but a parse failure such as
        // "abc" for Integer still throws NumberFormatException.
        Function<String, ?> function = CONVERT_FUNCTION_MAP.getOrDefault(type, (s) -> null);
        return Reflections.cast(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToArray(String[] values, Class<T> type) {
        Preconditions.checkArgument(type.isArray());
        Class<?> componentType = type.getComponentType();
        Object instance = Array.newInstance(componentType, values.length);
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            Object element = ConvertUtils.convert(value, componentType);
            // Skipping nulls leaves the array default, so int[] from {"1", ""} gives {1, 0}.
            if (element != null) {
                Array.set(instance, i, element);
            }
        }
        return Reflections.cast(instance);
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToCollection(String[] values, Type type) {
        Class<?> elementType = (Class<?>) Reflection.getElementType(type);
        Collection instance = Reflection.newInstance(type);
        for (String value : values) {
            // Unlike the array case, null results are added as they are, so {"1", ""} gives a
            // collection holding 1 and null.
            instance.add(ConvertUtils.convert(value, elementType));
        }
        return Reflections.cast(instance);
    }
}
