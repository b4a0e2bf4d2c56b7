/*
 * Wraps an injection point so a CDI extension can change its type and qualifiers, while other
 * calls still forward to the wrapped point. The qualifiers are copied into a mutable set at
 * construction, so edits never reach the delegate.
 */
package com.obrilio.euphoria.common;

import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import javax.enterprise.inject.spi.InjectionPoint;

import org.jboss.weld.injection.ForwardingInjectionPoint;

public class DelegateInjectionPoint extends ForwardingInjectionPoint {
	private final InjectionPoint delegate;
	private final Set<Annotation> qualifiers;

	private Type type;

	public DelegateInjectionPoint(InjectionPoint delegate) {
		this.delegate = delegate;
		this.qualifiers = Sets.newHashSet(delegate.getQualifiers());
		this.type = delegate.getType();
	}

	public void setType(Type type){
		this.type = type;
	}

	@SafeVarargs
	final public void removeQualifiers(Class<? extends Annotation>... types){
		// Matches are collected first and removed afterwards, because removing from the set inside
		// forEach would throw ConcurrentModificationException.
		Set<Annotation> removed = Sets.newHashSet();
		qualifiers.forEach(qualifier -> {
			for (Class<? extends Annotation> type : types) {
				if(type.isInstance(qualifier)){
					removed.add(qualifier);
				}
			}
		});

		qualifiers.removeAll(removed);
	}

	public <T extends Annotation> void addQualifier(T annotation){
		qualifiers.add(annotation);
	}

	@Override
	public InjectionPoint delegate() {
		return delegate;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Set<Annotation> getQualifiers() {
		// Returns the live set, so callers can see later changes.
		return qualifiers;
	}
}
