/*
 * Static helpers for code running under Weld. They turn off the Weld SE shutdown hook, find an
 * annotation on a method, its parameters or a class, and unwrap a bean manager to Weld's
 * implementation. They also resolve the type of an injection point, looking through delegate
 * wrappers.
 */
package com.obrilio.euphoria.utils;

import com.obrilio.euphoria.common.DelegateInjectionPoint;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.interceptor.InvocationContext;

import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedMethod;
import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedParameter;
import org.jboss.weld.manager.BeanManagerImpl;
import org.jboss.weld.manager.api.WeldManager;

public class WeldUtils {

	private WeldUtils() {

	}

	public static void setUpWeldEnvironment() {

		// This is a JVM-wide system property, so it applies to every Weld SE container in this
		// process.
		System.setProperty("org.jboss.weld.se.shutdownHook", "false");

	}

	/*
	 * Get the annotation for the given EnhancedAnnotatedMethod either it's declared upon the method
	 * or a parameter of the method
	 */
	public static <A extends Annotation, X> A getAnnotation(final EnhancedAnnotatedMethod<?, ? super X> method,
			final Class<A> annotationType) {
		A annotation = null;
		// An annotation on the method itself wins over one on its parameters.
		if (method.isAnnotationPresent(annotationType)) {
			annotation = method.getAnnotation(annotationType);
		} else {
			final List<? extends EnhancedAnnotatedParameter<?, ? super X>> parameters = method
					.getEnhancedParameters(annotationType);
			if (!parameters.isEmpty()) {
				// Only the first annotated parameter counts, and the method returns null when
				// neither the method nor any parameter has the annotation.
				annotation = parameters.get(0).getAnnotation(annotationType);
			}
		}
		return annotation;
	}

	public static <A extends Annotation> A getAnnotation(final InvocationContext ctx, final Class<A> annotationType) {
		A annotation = ctx.getMethod().getAnnotation(annotationType);
		if (annotation == null) {
			// fall back to the declaring class or the target class, whichever is more specific
			Class<?> declaringClass = ctx.getMethod().getDeclaringClass();
			Class<?> targetClass = ctx.getTarget().getClass();
			// For example, if the method is declared in Base and the target is a Sub that extends
			// Base, the lookup uses Sub.
			annotation = Annotations.getAnnotation(targetClass.isAssignableFrom(declaringClass) ? declaringClass : targetClass, annotationType);
		}
		return annotation;
	}

	/**
	 * Unwraps a {@link BeanManager} to a {@link BeanManagerImpl}.
	 */
	public static BeanManagerImpl unwrap(final BeanManager beanManager) {
		BeanManagerImpl manager = null;
		if (beanManager instanceof BeanManagerImpl) {
			manager = (BeanManagerImpl) beanManager;
		} else if (beanManager instanceof WeldManager) {
			// This recurses because the unwrapped manager may itself be a WeldManager, and any
			// other kind of manager yields null.
			manager = unwrap(((WeldManager) beanManager).unwrap());
		}

		return manager;
	}

	public static <T> Class<T> getType(InjectionPoint ip) {
		if (ip instanceof DelegateInjectionPoint) {
			// A delegate wrapper is replaced by its wrapped point, so the type comes from that
			// point.
			ip = ((DelegateInjectionPoint) ip).delegate();
		}
		return Reflection.getRawType(ip.getType());
	}

}
