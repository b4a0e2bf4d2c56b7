/*
 * Converts a token stream into an argument array, one slot per declared type, by choosing a
 * converter for each type up front and running them in order over one shared iterator. Supported
 * types get array, collection or single-value converters. Any other type must be a class whose
 * instance fields are all supported, and it is filled as a bean. Array and collection converters
 * drain the iterator, so every slot after one of them receives null.
 */
package com.obrilio.euphoria.command.converter;

import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.utils.Converter;
import com.obrilio.euphoria.utils.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class CompositeParameterConverter implements ParameterConverter<Object[]> {

    private List<ParameterConverter<?>> converters = new ArrayList<>();

    public CompositeParameterConverter(Type[] types) {
        for (Type type : types) {
            if (Converter.support(type)) {
                if (Reflection.isArray(type)) {
                    converters.add(new ArrayParameterConverter(Reflection.cast(type)));
                } else if (Reflection.isCollection(type)) {
                    converters.add(new CollectionParameterConverter<>(type));
                } else {
                    converters.add(new SingleParameterConverter(Reflection.cast(type)));
                }
            } else {
                if (!(type instanceof Class)) {
                    throw new EuphoriaException("not supported type: " + type);
                }
                Class<?> clazz = Reflection.cast(type);
                Field[] fields = clazz.getDeclaredFields();
                // Nested beans are rejected: any field whose generic type Converter.support
                // refuses fails the whole construction instead of being converted recursively.
                Optional<Field> any = Arrays.stream(fields).filter(field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && !Converter.support(field.getGenericType())).findAny();
                if (any.isPresent()) {
                    throw new EuphoriaException("not supported type: " + type);
                }
                converters.add(new BeanParameterConverter(Reflection.cast(type)));
            }
        }
    }

    @Override
    public Object[] convert(Iterator<String> iterator) {
        if (!iterator.hasNext()) {
            // No tokens still yields one null per slot, so callers can index the result by
            // parameter position.
            return new Object[converters.size()];
        }
        return converters.stream().map(converter -> converter.convert(iterator)).toArray();
    }
}
