/*
 * Supplies gRPC client stubs for CDI injection by handing each creation to a GRPCClientFactory
 * bean.
 */
package com.obrilio.euphoria.grpc;

import com.obrilio.euphoria.EuphoriaBean;

import io.grpc.stub.AbstractStub;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;

public class GRPCClientBean extends EuphoriaBean<AbstractStub<?>> {

    public GRPCClientBean(BeanManager manager, InjectionPoint ip) {
        super(manager, ip);
    }

    @Override
    public AbstractStub<?> create(CreationalContext<AbstractStub<?>> creationalContext) {
        // The factory is looked up again on every create call, using the creational context passed
        // in, rather than kept in a field.
        final GRPCClientFactory factory = resolve(creationalContext, GRPCClientFactory.class);

        return factory.buildStub(point);
    }
}
