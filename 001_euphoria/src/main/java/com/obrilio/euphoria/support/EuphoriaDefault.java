/*
 * Qualifier usable on fields, parameters, methods, types and type uses; @Inherited carries it to
 * subclasses of an annotated class.
 */
package com.obrilio.euphoria.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Qualifier;

@Qualifier
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EuphoriaDefault {
    static class EuphoriaDefaultLiteral extends AnnotationLiteral<EuphoriaDefault> implements EuphoriaDefault {
    }

    // Runtime instance for passing the qualifier as an object; fields in an annotation type are
    // implicitly public static final.
    EuphoriaDefaultLiteral INSTANCE = new EuphoriaDefaultLiteral();
}
