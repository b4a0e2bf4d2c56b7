package com.obrilio.euphoria.utils;

import java.lang.annotation.Annotation;

public class Annotations {

    private Annotations() {
    }

    /**
     * The annotation on the class, its super classes or its interfaces.
     */
    public static <A extends Annotation> A getAnnotation(Class<?> type, Class<A> annotationType) {
        if (type == null) {
            return null;
        }
        A annotation = type.getAnnotation(annotationType);
        if (annotation == null) {
            for (Class<?> anInterface : type.getInterfaces()) {
                annotation = getAnnotation(anInterface, annotationType);
                if (annotation != null) {
                    return annotation;
                }
            }
            annotation = getAnnotation(type.getSuperclass(), annotationType);
        }
        return annotation;
    }

    /**
     * The class itself or the nearest class enclosing it that carries the annotation, null when none does.
     */
    public static Class<?> getDeclaringClassWithAnnotationPresent(Class<?> type, Class<? extends Annotation> annotationType) {
        for (Class<?> current = type; current != null; current = current.getEnclosingClass()) {
            if (current.isAnnotationPresent(annotationType)) {
                return current;
            }
        }
        return null;
    }
}
