/*
 * Bean Validation check that a Double does not exceed the DMax value read in initialize; null
 * counts as valid.
 */
package com.obrilio.euphoria.validator;

import com.obrilio.euphoria.validator.constraints.DMax;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class DMaxValidator implements ConstraintValidator<DMax, Double> {

  private double max;

  @Override
  public void initialize(DMax constraintAnnotation) {
    max = constraintAnnotation.value();
  }

  @Override
  public boolean isValid(Double value, ConstraintValidatorContext context) {
    // The bound is inclusive: with max 5.0, a value of 5.0 passes and 5.1 fails.
    return null == value || value <= max;
  }

}
