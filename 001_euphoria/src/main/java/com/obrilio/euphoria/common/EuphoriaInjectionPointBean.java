/*
 * Builds singleton-scoped beans whose type and qualifiers come straight from one injection point.
 * Such a bean matches that point's required type and qualifiers, and the given BeanFactory creates
 * its instances. The singleValue factories wrap a SingletonBeanHolder, so one value is shared by
 * every create call.
 */
package com.obrilio.euphoria.common;

import java.util.function.Supplier;

import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Singleton;

public class EuphoriaInjectionPointBean<T> extends EuphoriaBean<T> {
	protected final BeanManager beanManager;
	protected final InjectionPoint point;

	protected EuphoriaInjectionPointBean(BeanManager beanManager, InjectionPoint point, BeanFactory<T> factory){
		// Passes the point's type, its qualifiers, the factory and Singleton scope to the
		// superclass.
		super(point.getType(), factory, point.getQualifiers(), Singleton.class);
		this.beanManager = beanManager;
		this.point = point;
		addType(Object.class);
	}

	static public <T> EuphoriaInjectionPointBean<T> singleValue(BeanManager beanManager, InjectionPoint point, SingletonBeanHolder<T> holder){
		// Each create call returns the holder's value, which the holder computes on first use and
		// then reuses.
		return new EuphoriaInjectionPointBean<T>(beanManager, point, creationalContext -> holder.getValue());
	}

	static public <T> EuphoriaInjectionPointBean<T> singleValue(BeanManager beanManager, InjectionPoint point, Supplier<T> supplier){
		return singleValue(beanManager, point, SingletonBeanHolder.of(supplier));
	}

	static public <T> EuphoriaInjectionPointBean<T> newBean(BeanManager beanManager, InjectionPoint point, BeanFactory<T> factory){
		return new EuphoriaInjectionPointBean<>(beanManager, point, factory);
	}

	@Override
	public String toString() {
		return "EuphoriaInjectionPointBean{" +
				"beanManager=" + beanManager +
				", point=" + point +
				'}';
	}
}
