/*
 * Collects every remaining token into a collection described by a reflective type, via
 * Converter.convertToCollection; the whole iterator is consumed, and an empty one yields null.
 */
package com.obrilio.euphoria.command.converter;

import com.google.common.collect.Iterators;
import com.obrilio.euphoria.utils.Converter;
import com.obrilio.euphoria.utils.Reflection;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public class CollectionParameterConverter<T> implements ParameterConverter<T> {
    /**
     * Held as a Type, not a Class, and cast only when handed to the converter.
     */
    private final Type type;

    public CollectionParameterConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(Iterator<String> iterator) {
        if (!iterator.hasNext()) {
            return null;
        }
        String[] strings = Iterators.toArray(iterator, String.class);
        Collection<?> collection = Converter.convertToCollection(strings, Reflection.cast(type));
        return Reflection.cast(collection);
    }
}
