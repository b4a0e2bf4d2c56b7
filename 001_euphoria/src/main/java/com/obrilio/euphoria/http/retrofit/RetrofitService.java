/*
 * Marks a field with a client name as its value, and is kept at runtime so the name can be read by
 * reflection.
 */
package com.obrilio.euphoria.http.retrofit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Component
public @interface RetrofitService {

  String value();

}
