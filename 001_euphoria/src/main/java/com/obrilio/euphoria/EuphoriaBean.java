/*
 * Describes a CDI bean whose bean class, types and qualifiers all come from one InjectionPoint, so
 * the container can fill that point with whatever a subclass's create returns. The scope is
 * Singleton, and the bean has no name, stereotypes or injection points of its own.
 */
package com.obrilio.euphoria;

import com.obrilio.euphoria.utils.WeldUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Singleton;

import org.jboss.weld.util.reflection.Reflections;

public abstract class EuphoriaBean<T> implements Bean<T> {
    protected final BeanManager beanManager;
    protected final InjectionPoint point;

    public EuphoriaBean(BeanManager beanManager, InjectionPoint point) {
        this.beanManager = beanManager;
        this.point = point;
    }

    @Override
    public Class<T> getBeanClass() {
        // For a parameterized point such as List<String> the raw List class is returned, while a
        // plain class type passes through unchanged.
        Type type = point.getType();
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return Reflections.cast(type);
    }

    @Override
    public abstract T create(CreationalContext<T> context);

    @Override
    public void destroy(T instance, CreationalContext<T> context) {
    }

    @Override
    public Set<InjectionPoint> getInjectionPoints() {
        return Collections.emptySet();
    }

    @Override
    public Set<Type> getTypes() {
        HashSet<Type> types = new HashSet<>();
        // The exact declared type, generics included, is kept alongside Object, so type-safe
        // resolution matches points declaring that same type.
        types.add(point.getType());
        types.add(Object.class);
        return types;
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
    public Set<Annotation> getQualifiers() {
        // Reusing the point's own qualifiers lets this bean satisfy the point it was built for.
        return point.getQualifiers();
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return Singleton.class;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    /**
     * Looks up another bean of class bClass through WeldUtil, using this bean's manager and
     * creation context from inside create.
     */
    protected <B> B resolve(CreationalContext<T> context, Class<B> bClass) {
        return WeldUtil.resolve(beanManager, context, bClass);
    }
}
