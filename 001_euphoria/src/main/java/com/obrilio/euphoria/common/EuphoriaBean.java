/*
 * Adapts a BeanFactory to the CDI Bean contract, so the container gets each instance by calling
 * the factory. A bean starts with one type and, unless told otherwise, the Default and Any
 * qualifiers and Dependent scope. More types can be added later. It has no name, stereotypes or
 * injection points of its own, and destroying an instance only releases its creational context.
 */
package com.obrilio.euphoria.common;

import com.google.common.collect.ImmutableSet;
import com.obrilio.euphoria.utils.Reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.util.AnnotationLiteral;

/**
 * A bean whose instances come from a {@link BeanFactory}. Two beans of the same types, qualifiers and scope are equal,
 * so that a set of them holds one bean for injection points that ask for the same thing.
 */
public class EuphoriaBean<T> implements Bean<T> {
	/**
	 * The qualifiers CDI gives a bean that declares none. The two-argument constructor uses them,
	 * and the other constructor copies whatever set it is given into a set of the bean's own.
	 */
	private static final Set<Annotation> DEFAULT_QUALIFIERS = ImmutableSet.of(
			new AnnotationLiteral<Default>() {
			}, new AnnotationLiteral<Any>() {
			});

	private final Type type;
	private final Set<Type> types = new HashSet<>();
	private final BeanFactory<T> factory;
	private final Set<Annotation> qualifiers;
	private final Class<? extends Annotation> scope;

	public EuphoriaBean(Type type, BeanFactory<T> factory) {
		this(type, factory, DEFAULT_QUALIFIERS, Dependent.class);
	}

	public EuphoriaBean(Type type, BeanFactory<T> factory, Set<Annotation> qualifiers, Class<? extends Annotation> scope) {
		this.type = type;
		// The primary type also goes into types, so getTypes and equality include it.
		this.types.add(type);
		this.factory = factory;
		this.qualifiers = new HashSet<>(qualifiers);
		this.scope = scope;
	}

	/**
	 * This changes the set that equals and hashCode read, so add types before the bean is put into
	 * a hash-based set or map.
	 */
	public void addType(Type type) {
		types.add(type);
	}

	@Override
	public Class<?> getBeanClass() {
		// Uses the constructor's type only, never an added one: for List<String> this is
		// List.class.
		return Reflection.getRawType(type);
	}

	@Override
	public T create(CreationalContext<T> creationalContext) {
		return factory.create(creationalContext);
	}

	@Override
	public void destroy(T instance, CreationalContext<T> creationalContext) {
		creationalContext.release();
	}

	@Override
	public Set<Type> getTypes() {
		return Collections.unmodifiableSet(types);
	}

	@Override
	public Set<Annotation> getQualifiers() {
		return Collections.unmodifiableSet(qualifiers);
	}

	@Override
	public Class<? extends Annotation> getScope() {
		return scope;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Set<Class<? extends Annotation>> getStereotypes() {
		return Collections.emptySet();
	}

	@Override
	public boolean isAlternative() {
		return false;
	}

	@Override
	public Set<InjectionPoint> getInjectionPoints() {
		return Collections.emptySet();
	}

	@Override
	public boolean isNullable() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		EuphoriaBean<?> that = (EuphoriaBean<?>) o;
		// The factory and the primary type take no part, so beans with the same types, qualifiers
		// and scope but different factories count as equal.
		return types.equals(that.types) && qualifiers.equals(that.qualifiers) && scope.equals(that.scope);
	}

	@Override
	public int hashCode() {
		return Objects.hash(types, qualifiers, scope);
	}

	@Override
	public String toString() {
		return "EuphoriaBean{types=" + types + ", qualifiers=" + qualifiers + ", scope=" + scope.getSimpleName() + '}';
	}
}
