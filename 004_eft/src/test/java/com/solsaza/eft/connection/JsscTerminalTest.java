/*
 * Drives an EFT sale and a refund over a pseudo-terminal pair: the connector writes to one end
 * through JSSConnector while EftTerminal serves the other end. The connector helper sets up the
 * client with request builder 1.20 and fixed line settings. Each test that needs a line opens its
 * own PtyPair and terminal and closes both through try-with-resources. A device path that does not
 * exist checks the failure case.
 */
package com.solsaza.eft.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solsaza.eft.connection.network.JSSConnector;
import com.solsaza.eft.exceptions.EftConnectionException;
import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.request.builders.EftRequestBuilders;
import com.solsaza.eft.protocol.response.parsers.EftResponseParsers;
import com.solsaza.eft.protocol.structures.EftRefundStructure;
import com.solsaza.eft.protocol.structures.EftSaleStructure;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import jssc.SerialPort;
import stubs.eft.EftTerminal;

/** Transactions over a serial line with jssc: JSSConnector on one end of a socat pty pair, the stand-in on the other; parser 3.0. */
class JsscTerminalTest {
    private static final Path DIR = Paths.get("target", "pty");
    /**
     * Each unique id is exactly 32 characters, its prefix padded with zeros and a final digit.
     */
    private static final String UID_SALE = "JSSCSALE000000000000000000000001";
    private static final String UID_REFUND = "JSSCREFUND0000000000000000000001";

    private static EftSimpleConnectorImpl connector(String device) {
        EftSimpleConnectorImpl connector = new EftSimpleConnectorImpl();
        // The line runs at 9600 baud with 8 data bits, 1 stop bit and no parity.
        connector.setNetworkModule(new JSSConnector(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE));
        connector.setRequestBuilder(EftRequestBuilders.getBuilder("1.20"));
        connector.setResponseParser(EftResponseParsers.getParser("3.0"));
        connector.setConnectionSettings(device, 0);
        // on a serial line the terminal answers a connection request; it pushes nothing by itself
        connector.setNeedConnectionRequest(true);
        return connector;
    }

    @Test
    void saleAndRefundOverJssc() throws Exception {
        // The pty pair is opened before the terminal, so the terminal end exists when startSerial
        // opens it; the resources close in reverse order.
        try (PtyPair pty = new PtyPair(DIR.resolve("jssc-ecr").toAbsolutePath(), DIR.resolve("jssc-terminal").toAbsolutePath());
             EftTerminal terminal = EftTerminal.startSerial(pty.terminalEnd.toString())) {
            EftSimpleConnectorImpl connector = connector(pty.ecrEnd.toString());

            // A sale of 7.00 on a Mastercard test number is approved with 00, and the number comes
            // back masked down to its last four digits.
            EftResponse sale = connector.send(new EftSaleStructure(connector.getSessionId(), UID_SALE, "7.00").setPan("5500000000000004"));
            assertEquals("210", sale.get(EftField.MSG_TYPE));
            assertEquals("00", sale.get(EftField.RESPONSE_CODE));
            assertEquals("MASTERCARD", sale.get(EftField.CARD_TYPE));
            assertEquals("************0004", sale.get(EftField.ACCOUNT_NUMBER));

            // The refund of 3.99 is declined with code 05.
            EftResponse refund = connector.send(new EftRefundStructure(connector.getSessionId(), UID_REFUND, "3.99"));
            assertEquals("20", refund.get(EftField.MSG_CODE));
            assertEquals("05", refund.get(EftField.RESPONSE_CODE));
            assertEquals("DECLINED", refund.get(EftField.RESPONSE_CODE_MESSAGE));
        }
    }

    @Test
    void missingPortIsAConnectionError() {
        EftSimpleConnectorImpl connector = connector(DIR.resolve("no-such-tty").toAbsolutePath().toString());
        // A device path that does not exist must surface as EftConnectionException from the first
        // call that needs the line, getSessionId.
        assertThrows(EftConnectionException.class, connector::getSessionId);
    }
}
