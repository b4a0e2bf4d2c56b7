/*
 * A CDI extension that registers a synthetic bean for every injection point whose type is an
 * AbstractStub subtype. Each bean is collected while injection points are processed and handed to
 * the container after bean discovery. Its factory builds the stub through GRPCClientFactory for
 * that injection point.
 */
package com.obrilio.euphoria.grpc;

import com.obrilio.euphoria.common.BeanFactory;
import com.obrilio.euphoria.common.EuphoriaInjectionPointBean;

import io.grpc.stub.AbstractStub;

import java.util.HashSet;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

import org.apache.deltaspike.core.api.provider.BeanProvider;

public class GRPCExtension implements Extension {

    private Set<EuphoriaInjectionPointBean<AbstractStub<?>>> clients = new HashSet<>();

    @SuppressWarnings("rawtypes")
    <T, X extends AbstractStub> void processInjectionPoint(@Observes ProcessInjectionPoint<T, X> pip, final BeanManager beanManager) {
        InjectionPoint ip = pip.getInjectionPoint();

        // The lookup happens when the bean is created, not during discovery, so GRPCClientFactory
        // has already observed Initializing by then only if creation follows that event.
        BeanFactory<AbstractStub<?>> factory = context -> {
            GRPCClientFactory clientFactory = BeanProvider.getContextualReference(beanManager, GRPCClientFactory.class, false);
            return clientFactory.buildStub(ip);
        };

        EuphoriaInjectionPointBean<AbstractStub<?>> bean = EuphoriaInjectionPointBean.newBean(beanManager, ip, factory);
        // Kept until afterBeanDiscovery, since beans can only be added through that event.
        clients.add(bean);
    }

    void afterBeanDiscovery(@Observes final AfterBeanDiscovery abd) {
        clients.forEach(abd::addBean);
        // Drops the references once the container holds the beans.
        clients.clear();
    }
}
