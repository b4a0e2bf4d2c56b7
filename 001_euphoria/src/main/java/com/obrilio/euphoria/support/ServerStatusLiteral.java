/*
 * Runtime instance of the ServerStatus qualifier, usable wherever an annotation object is needed,
 * such as addQualifier.
 */
package com.obrilio.euphoria.support;

import com.obrilio.euphoria.common.Status;
import com.obrilio.euphoria.ServerStatus;

import javax.enterprise.util.AnnotationLiteral;

/**
 * Equality and hashCode come from AnnotationLiteral, which compares by value().
 */
public class ServerStatusLiteral extends AnnotationLiteral<ServerStatus> implements ServerStatus {

  private Status status;

  public ServerStatusLiteral(Status status) {
    this.status = status;
  }

  @Override
  public Status value() {
    return this.status;
  }
}
