/*
 * CDI extension that replaces selected injection points with Mockito mocks. As the container
 * processes injection points, it builds a bean for each point that qualifies, adds Default and Any
 * as qualifiers, and registers every collected bean after discovery. A point qualifies when its
 * type was listed through addMockBean or the point carries @MockBean.
 */
package com.obrilio.euphoria.test;

import com.obrilio.euphoria.common.DelegateInjectionPoint;
import com.obrilio.euphoria.common.EuphoriaInjectionPointBean;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.enhance.Lazy;
import com.obrilio.euphoria.utils.Annotations;
import com.obrilio.euphoria.utils.WeldUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Annotated;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

import org.jboss.weld.literal.AnyLiteral;
import org.jboss.weld.literal.DefaultLiteral;
import org.junit.runner.RunWith;
import org.mockito.Mockito;

public class MockBeanExtension implements Extension {

	private Set<Class> mockBeanClass = new HashSet<>();

	private Set<EuphoriaInjectionPointBean<?>> mockBeans = new HashSet<>();
	
	public void addMockBean(MockBeans bean) {
		Collections.addAll(mockBeanClass, bean.value());
	}
	
	<T, X> void processInjectionPoint(@Observes ProcessInjectionPoint<T, X> pip, BeanManager beanManager) {
		InjectionPoint injectionPoint = pip.getInjectionPoint();
		Class<?> aClass = WeldUtils.getType(injectionPoint);

		if (checkIfMockBeanShouldAdded(aClass, injectionPoint)) {
			DelegateInjectionPoint dip = new DelegateInjectionPoint(injectionPoint);
			// With Default added, the bean also matches injection points of this type that declare
			// no qualifier.
			dip.addQualifier(DefaultLiteral.INSTANCE);
			dip.addQualifier(AnyLiteral.INSTANCE);
			// The supplier creates the Mockito mock of the point's type when the bean needs it,
			// not at this point.
			mockBeans.add(EuphoriaInjectionPointBean.singleValue(beanManager, dip, () -> Mockito.mock(aClass)));
		}
	}

	void afterBeanDiscovery(@Observes AfterBeanDiscovery abd) {
		for (EuphoriaInjectionPointBean<?> mockBean : mockBeans) {
			abd.addBean(mockBean);
		}
	}
	
	private boolean checkIfMockBeanShouldAdded(Class<?> type, InjectionPoint point) {
		RunWith runWith = Annotations.getAnnotation(type, RunWith.class);
		// Types whose @RunWith names EuphoriaRunner or a subclass are test classes and are
		// injected normally, not mocked.
		boolean isTestSuite = runWith != null && EuphoriaRunner.class.isAssignableFrom(runWith.value());
		boolean isMockMarkPresent = mockBeanClass.contains(type) || point.getAnnotated().isAnnotationPresent(MockBean.class);
		
		// skip classes run with EuphoriaRunner, conflicting annotations, or no mock mark
		if(isTestSuite || conflictAnnotationExists(point.getAnnotated()) || !isMockMarkPresent) {
			return false;
		}
		
		// If an already-collected mock's bean class equals or is a supertype of this type, no
		// second mock is made for it.
		for(EuphoriaInjectionPointBean<?> mockBean : mockBeans) {
			if(mockBean.getBeanClass().isAssignableFrom(type)){
				return false;
			}
		}
		
		return true;
	}
	
	private boolean conflictAnnotationExists(Annotated annotated) {
		if(annotated.isAnnotationPresent(Lazy.class)) {
			return true;
		}
		if(annotated.isAnnotationPresent(Configuration.class)) {
			return true;
		}
		return false;
	}
}
