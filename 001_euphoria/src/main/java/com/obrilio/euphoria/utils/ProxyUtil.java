/*
 * Creates a cglib subclass proxy of the given class whose real target comes from the supplier on
 * first call and is reused afterwards.
 */
package com.obrilio.euphoria.utils;

import java.util.function.Supplier;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.LazyLoader;

public class ProxyUtil {

    private ProxyUtil() {
    }

    public static <T> T lazyLoader(Class<T> tClass, Supplier<T> supplier) {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(tClass);
        enhancer.setCallback((LazyLoader) supplier::get);
        return Reflection.cast(enhancer.create(), tClass);
    }

}
