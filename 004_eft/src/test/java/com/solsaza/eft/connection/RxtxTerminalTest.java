/*
 * Runs two transactions, a frame-joining check and a silent-terminal check over a socat pty pair,
 * each test opening its own PtyPair at the ECR path named by gnu.io.rxtx.SerialPorts. The static
 * block first copies the native serial library out of the classpath. connector() gives every
 * connector test the same module, timeout and 1.20 builder and parser, and differs only in the
 * connection-request flag.
 */
package com.solsaza.eft.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solsaza.eft.connection.network.SerialNetworkModule;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.request.builders.EftRequestBuilders;
import com.solsaza.eft.protocol.response.parsers.EftResponseParsers;
import com.solsaza.eft.protocol.structures.EftFullReconciliationStructure;
import com.solsaza.eft.protocol.structures.EftSaleStructure;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import stubs.eft.EftTerminal;

/**
 * Transactions over a serial line with RXTX (nrjavaserial): SerialNetworkModule on one end of a socat pty
 * pair, the stand-in on the other; parser 1.20. RXTX only knows the ports named in
 * gnu.io.rxtx.SerialPorts, which the pom sets to the ECR end made here.
 */
class RxtxTerminalTest {
    /**
     * If the property is unset, Paths.get receives null and throws, so the class fails to load.
     */
    private static final Path ECR_END = Paths.get(System.getProperty("gnu.io.rxtx.SerialPorts"));
    /**
     * Both transaction ids are exactly 32 characters long.
     */
    private static final String UID_SALE = "RXTXSALE000000000000000000000001";
    private static final String UID_RECON = "RXTXRECON00000000000000000000001";

    static {
        // SerialNetworkModule loads "rxtxSerial" from java.library.path; the pom points that and
        // nrjavaserial (libNRJavaSerial.userlib) at this one file, the native nrjavaserial carries.
        String arch = System.getProperty("os.arch").equals("aarch64") ? "ARM_64/libNRJavaSerialv8.so" : "x86_64/libNRJavaSerial.so";
        // Any os.arch other than aarch64 takes the x86_64 library. If that resource is missing,
        // getResourceAsStream returns null and Files.copy throws NullPointerException.
        Path lib = Paths.get(System.getProperty("libNRJavaSerial.userlib"));
        try (InputStream in = RxtxTerminalTest.class.getClassLoader().getResourceAsStream("native/linux/" + arch)) {
            Files.createDirectories(lib.getParent());
            // REPLACE_EXISTING lets a later run overwrite a library left by an earlier one instead
            // of failing with FileAlreadyExistsException.
            Files.copy(in, lib, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the failure surfaces as
            // ExceptionInInitializerError when the class loads.
            throw new UncheckedIOException(e);
        }
    }

    private static EftSimpleConnectorImpl connector(boolean connectionRequest) {
        EftSimpleConnectorImpl connector = new EftSimpleConnectorImpl();
        // receive threshold 0: each read takes what has arrived (with 1, every event delivers one byte
        // and the module never sees a whole STX..ETX frame)
        connector.setNetworkModule(new SerialNetworkModule(9600, 8, 1, 0, 0));
        connector.setRequestBuilder(EftRequestBuilders.getBuilder("1.20"));
        connector.setResponseParser(EftResponseParsers.getParser("1.20"));
        connector.setConnectionSettings(ECR_END.toString(), 0);
        // With false, getSessionId ends in EftTimoutException in the last test.
        connector.setNeedConnectionRequest(connectionRequest);
        connector.setConnectionTimeout(1000);
        return connector;
    }

    @Test
    void saleThenFullReconciliationOverRxtx() throws Exception {
        try (PtyPair pty = new PtyPair(ECR_END, ECR_END.resolveSibling("rxtx-terminal"));
             EftTerminal terminal = EftTerminal.startSerial(pty.terminalEnd.toString())) {
            EftSimpleConnectorImpl connector = connector(true);

            EftResponse sale = connector.send(new EftSaleStructure(connector.getSessionId(), UID_SALE, "25.40"));
            assertEquals("00", sale.get(EftField.RESPONSE_CODE));
            assertEquals("25.40", sale.get(EftField.AMOUNT));

            // The sale's batch number goes into the reconciliation, whose totals must show just
            // this sale: a count of 1 and a net amount of 25.40.
            EftResponse recon = connector.send(new EftFullReconciliationStructure(connector.getSessionId(), UID_RECON,
                    sale.get(EftField.BATCH_NUMBER), "A"));
            assertEquals("510", recon.get(EftField.MSG_TYPE));
            assertEquals("00", recon.get(EftField.RESPONSE_CODE));
            assertEquals(sale.get(EftField.BATCH_NUMBER), recon.get(EftField.BATCH_NUMBER));
            assertEquals("A", recon.get(EftField.RECONCILIATION_MODE));
            assertEquals("1", recon.get(EftField.BATCH_TOTAL_COUNTER));
            assertEquals("25.40", recon.get(EftField.BATCH_NET_AMOUNT));
        }
    }

    @Test
    void frameSplitAcrossEventsIsJoined() throws Exception {
        try (PtyPair pty = new PtyPair(ECR_END, ECR_END.resolveSibling("rxtx-split"))) {
            SerialNetworkModule module = new SerialNetworkModule(9600, 8, 1, 0, 0);
            module.connect(ECR_END.toString(), 0, 1000);
            try (FileOutputStream terminal = new FileOutputStream(pty.terminalEnd.toFile())) {
                // Sends STX, '1', '2' without an ETX, then 300 ms later ETX plus one more byte.
                // read must join the two pieces and return only the bytes between STX and ETX.
                terminal.write(new byte[] {0x02, '1', '2'});
                terminal.flush();
                Thread.sleep(300);
                terminal.write(new byte[] {0x03, 0x03});
                terminal.flush();
            }
            assertArrayEquals("12".getBytes(), module.read(2000));
            module.close();
        }
    }

    @Test
    void withoutConnectionRequestTheSerialTerminalStaysSilent() throws Exception {
        try (PtyPair pty = new PtyPair(ECR_END, ECR_END.resolveSibling("rxtx-terminal"));
             EftTerminal terminal = EftTerminal.startSerial(pty.terminalEnd.toString())) {
            // No answer comes within the 1000 timeout, so getSessionId throws EftTimoutException.
            assertThrows(EftTimoutException.class, connector(false)::getSessionId);
        }
    }
}
