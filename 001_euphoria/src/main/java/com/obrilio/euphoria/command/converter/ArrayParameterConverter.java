/*
 * Turns all remaining tokens into one array of the given class by draining the iterator into
 * strings for Converter.convertToArray; an empty iterator yields null, not an empty array.
 */
package com.obrilio.euphoria.command.converter;

import com.google.common.collect.Iterators;
import com.obrilio.euphoria.utils.Converter;

import java.util.Iterator;

public class ArrayParameterConverter<T> implements ParameterConverter<T> {

    private final Class<T> type;

    public ArrayParameterConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T convert(Iterator<String> iterator) {
        if (!iterator.hasNext()) {
            return null;
        }
        String[] strings = Iterators.toArray(iterator, String.class);
        return Converter.convertToArray(strings, type);
    }
}
