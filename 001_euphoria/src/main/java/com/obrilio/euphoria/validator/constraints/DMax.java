/*
 * Bean Validation constraint checked by DMaxValidator, kept at runtime, for methods, fields,
 * parameters and other annotations.
 */
package com.obrilio.euphoria.validator.constraints;

import com.obrilio.euphoria.validator.DMaxValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value must be a double not greater than {@link #value()}; null is valid.
 */
@Documented
@Constraint(validatedBy = DMaxValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DMax {

    double value();

    // {value} is replaced by this constraint's value during message interpolation.
    String message() default "must be less than or equal to {value}";

    // groups and payload are the attributes every Bean Validation constraint must declare.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
