/*
 * Starts the whole service through Loader.main on a new temporary ProgramData folder and a free
 * port. It then checks that the settings file was copied under that folder and that GET /ping
 * answers 200 with the body Success. Loader.stop and restoring the previous ProgramData property
 * run in finally, so later tests see the JVM as before.
 */
package com.solsaza.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LoaderTest {

    @Test
    void loaderStartsOnTheSettingsDeployerCopied() throws Exception {
        Path programData = Files.createTempDirectory("programdata-w1");
        // The old value is kept so the finally block can put the property back.
        String before = System.getProperty("ProgramData");
        System.setProperty("ProgramData", programData.toString());
        int port;
        // Binding port 0 and closing the socket at once yields a port that is free at that moment,
        // which the service then binds through --server.port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        try {
            Loader.main(new String[] {"--server.port=" + port});

            // mended: Deployer wrote to another company folder than the one the service reads
            assertTrue(Files.exists(programData.resolve("ExampleVendor/Ecr2EftWEB/application.properties")));
            HttpURLConnection ping = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ping").openConnection();
            assertEquals(200, ping.getResponseCode());
            assertEquals("Success", new String(ping.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            Loader.stop(new String[0]);
            // A null previous value is cleared rather than set back, since System.setProperty
            // refuses a null value.
            if (before == null) {
                System.clearProperty("ProgramData");
            } else {
                System.setProperty("ProgramData", before);
            }
        }
    }
}
