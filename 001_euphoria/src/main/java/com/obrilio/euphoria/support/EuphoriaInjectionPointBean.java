/*
 * Builds singleton-scoped CDI beans whose type and qualifiers come from an injection point,
 * producing values through a factory. The singleValue overloads wrap a supplier or holder so every
 * create call hands back one lazily computed value, while newBean leaves each create call to the
 * given factory. The bean manager and point are kept for subclasses and toString.
 */
package com.obrilio.euphoria.support;

import com.obrilio.euphoria.common.BeanFactory;
import com.obrilio.euphoria.common.EuphoriaBean;

import java.util.function.Supplier;

import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Singleton;

public class EuphoriaInjectionPointBean<T> extends EuphoriaBean<T> {

  protected final BeanManager beanManager;

  protected final InjectionPoint point;

  private EuphoriaInjectionPointBean(BeanManager beanManager, InjectionPoint point, BeanFactory<T> beanFactory) {
    // Bean type and qualifiers mirror the point, so the bean satisfies exactly that injection;
    // scope is fixed to Singleton.
    super(point.getType(), beanFactory, point.getQualifiers(), Singleton.class);
    this.beanManager = beanManager;
    this.point = point;
    addType(Object.class);
  }

  public static <T> EuphoriaInjectionPointBean<T> singleValue(BeanManager beanManager,
                                                              InjectionPoint point,
                                                              SingletonBeanHolder<T> holder) {
    // Ignores the creational context and always returns the holder's shared value.
    return new EuphoriaInjectionPointBean<>(beanManager, point, (creationalContext -> holder.getValue()));
  }

  public static <T> EuphoriaInjectionPointBean<T> singleValue(BeanManager beanManager,
                                                              InjectionPoint point,
                                                              Supplier<T> supplier) {
    // Wrapping in a holder defers the supplier until the first create and reuses its result
    // afterwards.
    return singleValue(beanManager, point, SingletonBeanHolder.of(supplier));
  }

  public static <T> EuphoriaInjectionPointBean<T> newBean(BeanManager beanManager,
                                                          InjectionPoint point,
                                                          BeanFactory<T> beanFactory) {
    return new EuphoriaInjectionPointBean<>(beanManager, point, beanFactory);
  }

  @Override
  public String toString() {
    return "EuphoriaInjectionPointBean{" +
      "beanManager=" + beanManager +
      ", point=" + point +
      '}';
  }

}
