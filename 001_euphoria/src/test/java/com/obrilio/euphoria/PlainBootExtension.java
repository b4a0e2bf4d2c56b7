package com.obrilio.euphoria;

import com.obrilio.euphoria.utils.Annotations;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessBeanAttributes;

import org.junit.runner.RunWith;

/**
 * Test helper: when a test boots through Euphoria.run ("euphoria.plain" set), the EuphoriaRunner test classes
 * of the same folder are no beans (only their runner mocks their dependencies).
 */
public class PlainBootExtension implements Extension {
    <T> void veto(@Observes ProcessBeanAttributes<T> pba) {
        // Boolean.getBoolean is true only when the property is "true". Only classes are checked,
        // not producer methods or fields. A non-null result vetoes a @RunWith test class and, per
        // EuphoriaRunnerTest, the classes nested in one.
        if (Boolean.getBoolean("euphoria.plain") && pba.getAnnotated() instanceof AnnotatedType
                && Annotations.getDeclaringClassWithAnnotationPresent(((AnnotatedType<?>) pba.getAnnotated()).getJavaClass(), RunWith.class) != null) {
            pba.veto();
        }
    }
}
