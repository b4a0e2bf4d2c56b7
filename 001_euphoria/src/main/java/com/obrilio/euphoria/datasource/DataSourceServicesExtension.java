/*
 * Strips @Named from the qualifiers of every injection point whose declared type is a
 * CommonDataSource class, so the container can resolve them against the unqualified producers in
 * DataSourceServices. The wrapper forwards everything else, including getAnnotated, so those
 * producers can still read the @Named value to pick a pool.
 */
package com.obrilio.euphoria.datasource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Vetoed;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;
import javax.inject.Named;
import javax.sql.CommonDataSource;

import org.jboss.weld.injection.ForwardingInjectionPoint;

@Vetoed
public class DataSourceServicesExtension implements Extension {

	<T, X> void processInjectionPoint(@Observes ProcessInjectionPoint<T, X> pip) {
		final InjectionPoint ip = pip.getInjectionPoint();
		Type baseType = ip.getAnnotated().getBaseType();
		// Only raw class types are checked; a parameterized type fails the instanceof Class test
		// and is left unchanged.
		if (baseType instanceof Class && CommonDataSource.class.isAssignableFrom((Class<?>) baseType)) {
			ForwardingInjectionPoint delegate = new ForwardingInjectionPoint() {
				@Override
				protected InjectionPoint delegate() {
					return ip;
				}

				@Override
				public Set<Annotation> getQualifiers() {
					Set<Annotation> annotations = super.getQualifiers().stream()
							.filter(anno -> !(anno instanceof Named))
							.collect(Collectors.toSet());
					return Collections.unmodifiableSet(annotations);
				}
			};
			pip.setInjectionPoint(delegate);
		}
	}
}
