package com.obrilio.euphoria.common;

import java.lang.annotation.Annotation;

import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

/**
 * Extension for Euphoria
 *
 */
public abstract class EuphoriaExtension implements Extension {
	/**
	 * Create a new {@link DelegateInjectionPoint} to delegate the specified {@code injectionPoint}.
	 *
	 * @param injectionPoint  the injection point to be delegated.
	 * @param add the qualifiers annotation to add of injection point.
	 * @param removed the qualifiers annotation type to remove of injection point.
	 * @return delegate injection point.
	 */
	@SafeVarargs
	final protected DelegateInjectionPoint delegateInjectionPoint(InjectionPoint injectionPoint, Annotation add, Class<? extends Annotation>... removed){
		// The add happens before the removal. If add is an instance of one of the removed types,
		// it is removed again.
		DelegateInjectionPoint delegate = new DelegateInjectionPoint(injectionPoint);
		if(add != null){
			delegate.addQualifier(add);
		}
		// removed is null only when null is passed explicitly. An empty varargs array removes
		// nothing.
		if(removed != null){
			delegate.removeQualifiers(removed);
		}

		return delegate;
	}

	/**
	 * Create the delegate of {@link InjectionPoint} from {@link ProcessInjectionPoint} and set new delegate injection point to current processing {@link ProcessInjectionPoint}.
	 *
	 * @param pip the injection point
	 * @param <T> the type of injection point.
	 * @param <X> the java type.
	 */
	@SafeVarargs
	final protected <T, X> void delegateTo(ProcessInjectionPoint<T, X> pip, Annotation add, Class<? extends Annotation>... removed) {
		InjectionPoint injectionPoint = pip.getInjectionPoint();
		DelegateInjectionPoint delegate = delegateInjectionPoint(injectionPoint, add, removed);
		// From here on, the container sees the delegate's type and qualifiers for this injection
		// point.
		pip.setInjectionPoint(delegate);
	}

}
