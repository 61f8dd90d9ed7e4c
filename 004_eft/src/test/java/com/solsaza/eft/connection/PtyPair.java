/*
 * Test helper that runs one socat process linking two pseudo-terminals and exposes their link
 * paths. The constructor returns only once both links exist, and close stops the process.
 */
package com.solsaza.eft.connection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Two linked pseudo-terminals made by socat (Debian package socat): the ECR opens one end, the terminal stand-in the other. */
final class PtyPair implements AutoCloseable {
    final Path ecrEnd;
    final Path terminalEnd;
    private final Process socat;

    PtyPair(Path ecrEnd, Path terminalEnd) throws IOException, InterruptedException {
        this.ecrEnd = ecrEnd;
        this.terminalEnd = terminalEnd;
        Files.createDirectories(ecrEnd.getParent());
        // Old links are removed first, so the check below waits for links made by this socat and
        // not for ones left by an earlier run.
        Files.deleteIfExists(ecrEnd);
        Files.deleteIfExists(terminalEnd);
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ecrEnd, "pty,raw,echo=0,link=" + terminalEnd)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times at 50 ms, about 5 seconds in all, for both links to appear.
        for (int i = 0; i < 100 && !(Files.exists(ecrEnd) && Files.exists(terminalEnd)); i++)
            Thread.sleep(50);
        if (!Files.exists(ecrEnd) || !Files.exists(terminalEnd))
            throw new IOException("socat made no pty pair");
    }

    @Override
    public void close() throws InterruptedException {
        // Waits for exit for at most 5 seconds; if socat is still running after that, close
        // returns anyway.
        socat.destroy();
        socat.waitFor(5, TimeUnit.SECONDS);
    }
}
