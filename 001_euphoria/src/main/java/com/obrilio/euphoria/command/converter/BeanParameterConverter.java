/*
 * Builds one object of a given class from command tokens. Its instance fields are read once, and
 * their types feed a CompositeParameterConverter. Each conversion instantiates the class and
 * assigns the composite's results to the fields in the same order.
 */
package com.obrilio.euphoria.command.converter;

import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.utils.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;

public class BeanParameterConverter<T> implements ParameterConverter<T> {

    private final Class<T> type;
    private final Field[] fields;
    private CompositeParameterConverter converter;

    public BeanParameterConverter(Class<T> type) {
        this.type = type;
        // Static and synthetic fields are skipped, so the types built below and the objects
        // returned by the composite line up index for index with this array.
        fields = Arrays.stream(type.getDeclaredFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()).toArray(Field[]::new);
        Type[] types = Arrays.stream(fields).map(Field::getType).toArray(Type[]::new);
        converter = new CompositeParameterConverter(types);
    }

    @Override
    public T convert(Iterator<String> iterator) {
        // Checked before instantiating, so an exhausted iterator gives null rather than an object
        // whose fields are all unset.
        if (!iterator.hasNext()) {
            return null;
        }
        Object instance = Reflection.newInstance(type);
        Object[] objects = converter.convert(iterator);
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            try {
                fields[i].set(instance, objects[i]);
            } catch (IllegalAccessException e) {
                throw new EuphoriaException(e);
            }
        }
        return Reflection.cast(instance);
    }
}
