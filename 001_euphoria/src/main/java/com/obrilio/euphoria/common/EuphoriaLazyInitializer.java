/*
 * Lazily computes a value once, using commons-lang's LazyInitializer. get turns a checked
 * ConcurrentException into an Euphoria service error.
 */
package com.obrilio.euphoria.common;

import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.Lambda;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

public abstract class EuphoriaLazyInitializer<T> extends LazyInitializer<T> {
	@Override
	public T get() {
		try {
			return super.get();
		} catch (ConcurrentException e) {
			throw Errors.service(e, "Cannot acquire lazy instance from CDI");
		}
	}

	static public <T> EuphoriaLazyInitializer<T> of(Lambda.Throwing.Supplier<T> supplier){
		return new EuphoriaLazyInitializer<T>() {
			@Override
			protected T initialize() throws ConcurrentException {
				try{
					return supplier.get();
				}catch (Throwable throwable){
					// Any Throwable from the supplier, including unchecked ones, is wrapped, so
					// get reports it as a service error.
					throw new ConcurrentException(throwable);
				}
			}
		};
	}
}
