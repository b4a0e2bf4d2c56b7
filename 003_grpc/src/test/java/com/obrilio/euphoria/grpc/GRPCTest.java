/*
 * Serves EchoService and calls it through stubs injected three ways: by @GRPCClient name, with no
 * qualifier, and by @Named. It also checks that a client name absent from the configuration fails.
 * Each echo reply is "echo " plus the request message.
 */
package com.obrilio.euphoria.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obrilio.euphoria.test.EuphoriaRunner;

import io.grpc.stub.StreamObserver;
import io.grpc.testing.protobuf.SimpleRequest;
import io.grpc.testing.protobuf.SimpleResponse;
import io.grpc.testing.protobuf.SimpleServiceGrpc;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class GRPCTest {

    /**
     * Picked up as a service and served; request "0" answers "echo 0".
     */
    public static class EchoService extends SimpleServiceGrpc.SimpleServiceImplBase {
        @Override
        public void unaryRpc(SimpleRequest request, StreamObserver<SimpleResponse> responseObserver) {
            responseObserver.onNext(SimpleResponse.newBuilder().setResponseMessage("echo " + request.getRequestMessage()).build());
            responseObserver.onCompleted();
        }
    }

    /**
     * Resolved only through Instance, so the unconfigured "missing" client fails at get() instead
     * of at boot.
     */
    public static class UnknownClient {
        @Inject @GRPCClient("missing") SimpleServiceGrpc.SimpleServiceBlockingStub stub;
    }

    @Inject @GRPCClient("default") SimpleServiceGrpc.SimpleServiceBlockingStub blocking;
    @Inject SimpleServiceGrpc.SimpleServiceFutureStub future;
    @Inject @Named("other") SimpleServiceGrpc.SimpleServiceBlockingStub other;
    @Inject Instance<UnknownClient> unknownClient;

    @Test
    public void servesAndCallsThroughInjectedStubs() throws Exception {
        // Three calls in a row on one blocking stub reuse its channel.
        for (int i = 0; i < 3; i++) {
            assertEquals("echo " + i, blocking.unaryRpc(request("" + i)).getResponseMessage());
        }
        // get() blocks until the future stub's reply arrives.
        assertEquals("echo f", future.unaryRpc(request("f")).get().getResponseMessage());
        assertEquals("echo o", other.unaryRpc(request("o")).getResponseMessage());
        try {
            unknownClient.get();
            fail("a client that is not configured");
        } catch (RuntimeException expected) {
        }
    }

    private static SimpleRequest request(String message) {
        return SimpleRequest.newBuilder().setRequestMessage(message).build();
    }
}
