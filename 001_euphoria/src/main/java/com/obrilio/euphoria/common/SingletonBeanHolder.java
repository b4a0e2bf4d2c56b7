/*
 * Caches the supplier's result under the holder's lock. A null result is not cached, so the
 * supplier runs again on the next call.
 */
package com.obrilio.euphoria.common;

import com.google.common.base.Preconditions;

import java.util.function.Supplier;

public class SingletonBeanHolder<V> {
	private V value;
	private final Supplier<V> supplier;

	private SingletonBeanHolder(Supplier<V> supplier){
		this.supplier = Preconditions.checkNotNull(supplier);
	}

	synchronized public V getValue(){
		if(value == null){
			value = supplier.get();
		}

		return value;
	}

	public static <T> SingletonBeanHolder<T> of(Supplier<T> supplier){
		return new SingletonBeanHolder<>(supplier);
	}
}
