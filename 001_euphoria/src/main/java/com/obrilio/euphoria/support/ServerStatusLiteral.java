package com.obrilio.euphoria.support;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.ServerStatus;

import javax.enterprise.util.AnnotationLiteral;

public class ServerStatusLiteral extends AnnotationLiteral<ServerStatus> implements ServerStatus {

  private Euphoria.Status status;

  public ServerStatusLiteral(Euphoria.Status status) {
    this.status = status;
  }

  @Override
  public Euphoria.Status value() {
    return this.status;
  }
}
