/*
 * Single-method factory that builds a T within a CDI creational context.
 */
package com.obrilio.euphoria.support;

import javax.enterprise.context.spi.CreationalContext;

public interface BeanFactory<T> {

  T create(CreationalContext<T> creationalContext);
}
