/*
 * Reads one argument from an iterator and converts it to a fixed primitive or string type through
 * ConvertUtils, consuming at most one element.
 */
package com.obrilio.euphoria.command.converter;

import com.obrilio.euphoria.utils.ConvertUtils;

import java.util.Iterator;

public class PrimitiveOrStringParameterConverter<T> implements ParameterConverter<T> {

    private final Class<T> type;

    public PrimitiveOrStringParameterConverter(Class<T> type) {
        this.type = type;
    }


    @Override
    public T convert(Iterator<String> iterator) {
        // An exhausted iterator yields null instead of throwing.
        return iterator.hasNext() ? ConvertUtils.convert(iterator.next(), type) : null;
    }
}
