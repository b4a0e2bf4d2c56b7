/*
 * Opens plaintext gRPC channels for the configured client names when the Initializing event fires,
 * and builds injected stubs on top of them. start fills a name-keyed channel map, but only when
 * clients are configured. stop shuts those channels down and drops the map. buildStub picks a
 * channel by name and reflectively finds the static method on the stub's enclosing class that
 * takes a Channel and returns the stub type. It caches that method for each stub class. buildStub
 * depends on start having created both maps.
 */
package com.obrilio.euphoria.grpc;

import com.google.common.base.Preconditions;
import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Reflection;
import com.obrilio.euphoria.utils.WeldUtils;

import io.grpc.Channel;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.AbstractStub;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.inject.Named;

@ApplicationScoped
public class GRPCClientFactory {

    @Inject
    @Configuration("euphoria.grpc")
    private GRPCConfiguration configuration;

    /**
     * Null until start finds clients configured, and set back to null by stop; buildStub reads it
     * without a null check.
     */
    private Map<String, Channel> channelMap;

    /**
     * Filled lazily by buildStub so the reflective search runs once per stub class.
     */
    private Map<Class<AbstractStub>, Method> factoryMethods;

    public void start(@Observes @Initializing Euphoria euphoria) {
        if (!configuration.isClientConfigured()) {
            return;
        }
        channelMap = new HashMap<>();
        for (Map.Entry<String, GRPCConfiguration.ClientConfig> entry : configuration.getClients().entrySet()) {
            GRPCConfiguration.ClientConfig config = entry.getValue();
            // Plaintext means these connections carry no TLS.
            ManagedChannel channel = ManagedChannelBuilder.forAddress(config.getHost(), config.getPort())
                .usePlaintext(true)
                .build();
            channelMap.put(entry.getKey(), channel);
        }
        factoryMethods = new ConcurrentHashMap<>();
    }

    public void stop(@Observes @Stopped Euphoria euphoria) {
        if (channelMap == null || channelMap.isEmpty()) {
            return;
        }

        channelMap.values().forEach(channel -> {
            // Entries are ManagedChannels built in start; the check narrows the declared Channel
            // type so shutdown can be called.
            if (channel instanceof ManagedChannel) {
                ManagedChannel managedChannel = (ManagedChannel) channel;
                // Starts an orderly shutdown and returns without waiting for calls already in
                // progress to finish.
                managedChannel.shutdown();
            }
        });

        // After this, buildStub fails with a NullPointerException when it reaches channelMap.get.
        channelMap = null;
    }

    private Method getFactoryMethod(Class<AbstractStub> stubClass) {
        // Generated stubs are nested in the service class, so the declaring class is that outer
        // class; a top-level class yields null, which the check below reports.
        Class<?> rpcClass = stubClass.getDeclaringClass();
        Preconditions.checkNotNull(rpcClass, "cannot found rpc class for %s", stubClass.getName());
        // find the static method of the rpc class that takes a Channel and returns this stub type
        for (Method method : rpcClass.getMethods()){
            if (method.getReturnType().equals(stubClass)) {
                Parameter[] parameters = method.getParameters();
                // Takes the first public method returning exactly this stub type whose single
                // parameter accepts a Channel; e.g. a newStub(Channel) returning FooStub matches,
                // while methods returning other stub types are skipped.
                if (parameters.length == 1 && parameters[0].getType().isAssignableFrom(Channel.class)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        // Nothing is cached when this throws, so the next request for the same stub class searches
        // again.
        throw Errors.service("cannot found factory method for %s in rpc class %s", stubClass.getName(), rpcClass.getName());
    }

    public AbstractStub<?> buildStub(InjectionPoint ip) {
        GRPCClient client = ip.getAnnotated().getAnnotation(GRPCClient.class);
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        // Precedence: @GRPCClient("orders") wins over @Named("x"); with neither annotation the
        // name is "default".
        String name = client != null ? client.value() :
            (named != null ? named.value() : "default");

        Channel channel = channelMap.get(name);
        // Sits outside the try, so an unknown name surfaces as a plain NullPointerException rather
        // than a service error.
        Preconditions.checkNotNull(channel, "cannot found channel for %s", name);

        Class<AbstractStub> rawType = WeldUtils.getType(ip);
        try {
            LOG.RPC.info("Build gRPC client for {} with {}", rawType.getSimpleName(), configuration.getClients().get(name));
            Method method = factoryMethods.computeIfAbsent(rawType, this::getFactoryMethod);
            // Null receiver because the factory method is static.
            Object stub = method.invoke(null, channel);
            return Reflection.cast(stub);
        } catch (Exception e) {
            // Wraps reflection failures and factory-method lookup errors thrown from
            // computeIfAbsent.
            throw Errors.service(e, "cannot build stub for %s", rawType.getName());
        }
    }
}
