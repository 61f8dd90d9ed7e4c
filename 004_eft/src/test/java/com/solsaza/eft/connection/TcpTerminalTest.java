package com.solsaza.eft.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solsaza.eft.connection.network.TcpNetworkModule;
import com.solsaza.eft.exceptions.EftTimoutException;
import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.request.builders.EftRequestBuilders;
import com.solsaza.eft.protocol.response.parsers.EftResponseParsers;
import com.solsaza.eft.protocol.structures.EftSaleStructure;
import com.solsaza.eft.protocol.structures.EftVoidStructure;

import org.junit.jupiter.api.Test;

import stubs.eft.EftTerminal;

/** Transactions over TCP: EftSimpleConnectorImpl + TcpNetworkModule against the terminal stand-in, parser 6.0. */
class TcpTerminalTest {
    private static final String UID_SALE = "TCPSALE0000000000000000000000001";
    private static final String UID_VOID = "TCPVOID0000000000000000000000001";

    private static EftSimpleConnectorImpl connector(int port) {
        EftSimpleConnectorImpl connector = new EftSimpleConnectorImpl();
        connector.setNetworkModule(new TcpNetworkModule());
        connector.setRequestBuilder(EftRequestBuilders.getBuilder("1.20"));
        connector.setResponseParser(EftResponseParsers.getParser("6.0"));
        connector.setConnectionSettings("127.0.0.1", port);
        return connector;
    }

    @Test
    void saleThroughHoldOnAndWaitOnHostThenVoidOfIt() throws Exception {
        try (EftTerminal terminal = EftTerminal.start(0)) {
            EftSimpleConnectorImpl connector = connector(terminal.getPort());

            EftResponse sale = connector.send(new EftSaleStructure(connector.getSessionId(), UID_SALE, "12.50"));
            assertEquals("210", sale.get(EftField.MSG_TYPE));
            assertEquals("00", sale.get(EftField.RESPONSE_CODE));
            assertEquals("12.50", sale.get(EftField.AMOUNT));
            assertEquals(UID_SALE, sale.get(EftField.UNIQUE_PAYMENT_ID_ECR));

            EftResponse voided = connector.send(new EftVoidStructure(connector.getSessionId(), UID_VOID,
                    sale.get(EftField.REFERENCE_NUMBER), "12.50", "0"));
            assertEquals("02", voided.get(EftField.MSG_CODE));
            assertEquals("00", voided.get(EftField.RESPONSE_CODE));
            assertEquals(sale.get(EftField.REFERENCE_NUMBER), voided.get(EftField.REFERENCE_NUMBER));
        }
    }

    @Test
    void hostLaterThanWaitOnHostEndsInTimeout() throws Exception {
        try (EftTerminal terminal = EftTerminal.start(0)) {
            EftSimpleConnectorImpl connector = connector(terminal.getPort());
            String sid = connector.getSessionId();
            // the stand-in answers wait-on-host 001 s and the host only after 3 s for cents .98
            assertThrows(EftTimoutException.class, () -> connector.send(new EftSaleStructure(sid, UID_SALE, "10.98")));
        }
    }
}
