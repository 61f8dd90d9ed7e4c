/*
 * Checks that EndPointExecutor.proceed, with its request-address flag set to false, probes the
 * endpoint held in its configured field and not the address passed in the call, where nothing
 * listens; the error field must then read the string "null".
 */
package com.solsaza.ecr2eftweb.controllers.endpointb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solsaza.ecr2eftweb.log.LogEntity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class EndPointExecutorTest {

    @Test
    void theConfiguredEndpointIsProbedWhenTheRequestsOneIsNotUsed() throws Exception {
        EndPointExecutor executor = new EndPointExecutor();
        ReflectionTestUtils.setField(executor, "isEndPoointUrlFromRequest", false);
        // Port 0 lets the system pick a free port, and the loopback bind with backlog 1 keeps the
        // listener local; try-with-resources keeps it open only while proceed runs.
        try (ServerSocket endpointB = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ReflectionTestUtils.setField(executor, "endPoointUrl", "http://127.0.0.1:" + endpointB.getLocalPort() + "/endpointB");

            // mended: the request's own address, where nothing listens, was probed instead
            assertEquals("null", executor.proceed(new LogEntity("sale"), "http://127.0.0.1:1/endpointB", () -> { }).error);
        }
    }
}
