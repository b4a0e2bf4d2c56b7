/*
 * CDI extension that, while bean attributes are processed, vetoes bean types tied to an
 * EuphoriaRunner test class other than the one under test. This keeps the beans of other test
 * classes out of the container built for each test.
 */
package com.obrilio.euphoria.test;

import com.obrilio.euphoria.utils.Annotations;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Annotated;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessBeanAttributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jboss.weld.util.reflection.Reflections;
import org.junit.runner.RunWith;

public class TestEnhancedExtension implements Extension {
	private static final Logger log = LogManager.getLogger(TestEnhancedExtension.class);

    private Class<?> currentTestClass;

    public void setCurrentTestClass(Class<?> currentTestClass) {
    	this.currentTestClass = currentTestClass;
    }
	
    <T> void processBeanAttribute(@Observes ProcessBeanAttributes<T> pba, BeanManager beanManager) {
    	Annotated annotated = pba.getAnnotated();
    	if(annotated instanceof AnnotatedType) {
    		AnnotatedType<T> type = Reflections.cast(annotated);
    		// Types with no such @RunWith class are left as they are.
    		Class<?> testSuiteClass = Annotations.getDeclaringClassWithAnnotationPresent(type.getJavaClass(), RunWith.class);
    		if(testSuiteClass != null) {
    			RunWith runWith = Annotations.getAnnotation(testSuiteClass, RunWith.class);
        		// currentTestClass is dereferenced here, so it must be set before the container
        		// boots, as createWeld in EuphoriaRunner does.
        		if(runWith != null && EuphoriaRunner.class.isAssignableFrom(runWith.value()) && !currentTestClass.equals(testSuiteClass)) {
        			pba.veto();
					log.debug("Vetoed: {}", type.getJavaClass());
        		}
    		}
    	}
    }

}
