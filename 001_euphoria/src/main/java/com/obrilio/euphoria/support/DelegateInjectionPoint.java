/*
 * Wraps a CDI injection point so its type and qualifiers can be rewritten while every other query
 * forwards to the wrapped point. The qualifiers are copied once at construction, so edits never
 * touch the wrapped point's own set.
 */
package com.obrilio.euphoria.support;

import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import javax.enterprise.inject.spi.InjectionPoint;

import org.jboss.weld.injection.ForwardingInjectionPoint;

public class DelegateInjectionPoint extends ForwardingInjectionPoint {

  private final InjectionPoint delegate;

  private final Set<Annotation> qualifiers;

  private Type type;

  public DelegateInjectionPoint(InjectionPoint delegate) {
    this.delegate = delegate;
    // Copying into a new mutable set keeps removeQualifiers and addQualifier off the wrapped
    // point's set.
    this.qualifiers = Sets.newHashSet(delegate.getQualifiers());
    this.type = delegate.getType();
  }

  public void setType(Type type) {
    this.type = type;
  }

  /**
   * Matches by isInstance, so one class removes every qualifier of that annotation type whatever
   * its members; passing no types removes nothing.
   */
  @SafeVarargs
  public final void removeQualifiers(Class<? extends Annotation>... types) {
    // Collecting matches first and removing afterwards avoids modifying the set while iterating
    // it.
    Set<Annotation> removed = Sets.newHashSet();
    for (Annotation annotation : qualifiers) {
      for (Class<? extends Annotation> type : types) {
        if (type.isInstance(annotation)) {
          removed.add(annotation);
        }
      }
    }
    qualifiers.removeAll(removed);
  }

  public <T extends Annotation> void addQualifier(T qualifier) {
    qualifiers.add(qualifier);
  }

  @Override
  public InjectionPoint delegate() {
    return delegate;
  }


  @Override
  public Type getType() {
    return type;
  }

  @Override
  public Set<Annotation> getQualifiers() {
    return qualifiers;
  }

}
