/*
 * Contract for turning a shared token iterator into one value.
 */
package com.obrilio.euphoria.command.converter;

import java.util.Iterator;

public interface ParameterConverter<T> {

    T convert(Iterator<String> iterator);
}
