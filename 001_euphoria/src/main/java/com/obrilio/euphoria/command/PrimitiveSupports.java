/*
 * Turns a target type into an object that gathers raw string arguments and later yields a value of
 * that type. createHolder picks by type: a single primitive or string, an array of them, or a
 * collection of them each get a ParameterHolder subclass, and any other type is instantiated
 * directly through ReflectionUtil. A holder's string fields must be filled before unwrapHolder is
 * called. unwrapHolder converts holders and returns anything else unchanged.
 */
package com.obrilio.euphoria.command;

import com.obrilio.euphoria.utils.ConvertUtils;
import com.obrilio.euphoria.utils.ReflectionUtil;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class PrimitiveSupports {

    abstract static class ParameterHolder {
        final Type type;
        ParameterHolder(Type type) {
            this.type = type;
        }
        abstract Object getParameter();
    }

    private static class SingleParameterHolder extends ParameterHolder {

        String parameter;

        SingleParameterHolder(Type type) {
            super(type);
        }

        @Override
        Object getParameter() {
            return ConvertUtils.convert(parameter, (Class)type);
        }
    }

    private static class MultipleParameterHolder extends ParameterHolder {

        List<String> parameters;

        MultipleParameterHolder(Type type) {
            super(type);
        }

        @Override
        Object getParameter() {
            // An unset list gives null, not an empty array.
            if(parameters == null) {
                return null;
            }

            // Here type is an array class, so for int[] the component type is int and each string
            // is converted to int.
            Class<?> componentType = ((Class)type).getComponentType();
            // Array.newInstance and Array.set also work for primitive component types, unboxing
            // each converted value into the array slot.
            Object instance = Array.newInstance(componentType, parameters.size());
            for(int i=0;i<parameters.size();++i) {
                String parameter = parameters.get(i);

                Object v = ConvertUtils.convert(parameter, componentType);
                Array.set(instance, i, v);
            }

            return instance;
        }
    }

    private static class CollectionParameterHolder extends ParameterHolder {

        List<String> parameters;

        CollectionParameterHolder(Type type) {
            super(type);
        }

        @Override
        Object getParameter() {
            if(parameters == null) {
                return null;
            }

            Class parameterType;
            // For List<Integer> the first actual type argument, Integer, becomes the element type;
            // a wildcard or type variable argument fails the Class cast.
            if(type instanceof  ParameterizedType) {
                parameterType = (Class)((ParameterizedType) type).getActualTypeArguments()[0];
            } else {
                // raw collection type: use the bound of its first type variable
                parameterType = (Class)((Class) type).getTypeParameters()[0].getBounds()[0];
            }
            // The collection object itself comes from the declared type through ReflectionUtil,
            // and elements are added in the order of the list.
            Collection instance = (Collection) ReflectionUtil.newInstance(type);
            for(String parameter : parameters) {
                instance.add(ConvertUtils.convert(parameter, parameterType));
            }

            return instance;
        }
    }

    public static Object createHolder(Type type) {
        // The tests run in this order, and the first match decides the holder kind.
        if(ReflectionUtil.isPrimitiveOrString(type)) {
            return new SingleParameterHolder(type);
        } else if(ReflectionUtil.isPrimitiveOrStringArray(type)) {
            return new MultipleParameterHolder(type);
        } else if(ReflectionUtil.isPrimitiveOrStringCollection(type)) {
            return new CollectionParameterHolder(type);
        } else {
            return ReflectionUtil.newInstance(type);
        }
    }

    public static Object unwrapHolder(Object object) {
        // Any object that is not a holder, null included, is returned as is.
        if(object instanceof ParameterHolder) {
            return ((ParameterHolder) object).getParameter();
        }

        return object;
    }

}
