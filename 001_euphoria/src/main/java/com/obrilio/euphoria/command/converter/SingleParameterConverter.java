/*
 * Consumes exactly one token and converts it to the given class with Converter.convert, leaving
 * the rest for later converters; no token gives null.
 */
package com.obrilio.euphoria.command.converter;

import com.obrilio.euphoria.utils.Converter;

import java.util.Iterator;

public class SingleParameterConverter<T> implements ParameterConverter<T> {

    private final Class<T> type;

    public SingleParameterConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T convert(Iterator<String> iterator) {
        return iterator.hasNext() ? Converter.convert(iterator.next(), type) : null;
    }
}
