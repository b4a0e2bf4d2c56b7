/*
 * Callback that produces a bean instance for a given creational context.
 */
package com.obrilio.euphoria.common;

import javax.enterprise.context.spi.CreationalContext;

public interface BeanFactory<T> {
	T create(CreationalContext<T> creationalContext);
}
