package com.solsaza.ecr2eftweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsaza.springcfg.SpringConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.eft.EftTerminal;
import stubs.http.HttpReceiver;

/**
 * The service as Loader joins it (SpringConfig, the API-key filter chain, the settings Deployer
 * copied to ${ProgramData}) in front of the terminal stand-in and an endpoint-B receiver.
 */
@SpringBootTest(classes = SpringConfig.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"security.api-header=X-API-KEY", "security.api-key=test-key"})
class Ecr2EftWebTest {

    // The terminal's port goes into each request body through TestSetup.request rather than into a
    // property, so starting it in @BeforeAll is early enough.
    static EftTerminal terminal;
    static HttpReceiver endpointB;

    @Autowired
    TestRestTemplate rest;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("ProgramData", TestSetup::programData);
    }

    @BeforeAll
    static void startStandIns() throws Exception {
        terminal = EftTerminal.start(0);
        endpointB = HttpReceiver.start(0);
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        terminal.close();
        endpointB.stop();
    }

    // withKey false leaves out the header so the filter's refusal can be tested. The double cast
    // is needed because postForEntity with Map.class yields a raw Map type.
    @SuppressWarnings("unchecked")
    private ResponseEntity<Map<String, Object>> post(String path, Map<String, Object> body, boolean withKey) {
        HttpHeaders headers = new HttpHeaders();
        if (withKey) {
            headers.set("X-API-KEY", "test-key");
        }
        return (ResponseEntity<Map<String, Object>>) (ResponseEntity<?>) rest.postForEntity(path, new HttpEntity<>(body, headers), Map.class);
    }

    // A successful reply carries the text "null" under error, and the assertion prints the whole
    // reply when it does not.
    @SuppressWarnings("unchecked")
    private Map<String, String> call(String path, Map<String, Object> body) {
        Map<String, Object> reply = post(path, body, true).getBody();
        assertEquals("null", reply.get("error"), () -> path + ": " + reply);
        return (Map<String, String>) reply.get("transactionData");
    }

    private Map<String, Object> request(String... fields) {
        return TestSetup.request(terminal.getPort(), Collections.emptyMap(), fields);
    }

    @Test
    void saleIsApprovedByTheTerminalThenVoided() {
        Map<String, String> sale = call("/sale", request("uniqueTxnId", TestSetup.uid("W2"), "amount", "12.50"));

        assertEquals("210", sale.get("msgType"));
        assertEquals("00", sale.get("responseCode"));
        assertEquals("12.50", sale.get("amount"));
        assertEquals("STANDIN00001", sale.get("eftTerminalId"));

        // The void finds the sale through the referenceNumber the sale returned. The check on
        // uniquePaymentId shows both replies concern the same payment.
        Map<String, String> voided = call("/void", request("firstByteOriginalTrans", "0", "uniqueTxnId", TestSetup.uid("W2V"), "amount", "12.50",
                "referenceNumber", sale.get("referenceNumber")));
        assertEquals("00", voided.get("responseCode"));
        assertEquals(sale.get("uniquePaymentId"), voided.get("uniquePaymentId"));
        assertEquals("12.50", voided.get("amountPayable"));
    }

    @Test
    void serviceOperationsComeBackFromTheTerminal() {
        Map<String, String> echo = call("/echo", request("text", "hello", "ecrId", "ECR1"));

        // 810 is the reply type the echo comes back with, and its text must match what was sent.
        assertEquals("810", echo.get("msgType"));
        assertEquals("hello", echo.get("text"));
        assertEquals("00", echo.get("responseCode"));

        // the data goes out (DT), then the closing request without data prints it
        Map<String, String> print = call("/printdata", request("data", "LINE 1\nLINE 2"));
        assertEquals("PR", print.get("printingResult"));

        // each call opens its own link: the resend cursor must last between them
        call("/reconciliation", request("uniqueTxnId", TestSetup.uid("W3R"), "batchNumber", "000001"));
        // The expected count of 2 relies on the reconciliation just before leaving only these two
        // sales to resend.
        Map<String, String> first = call("/sale", request("uniqueTxnId", TestSetup.uid("W3S1"), "amount", "1.00"));
        Map<String, String> second = call("/sale", request("uniqueTxnId", TestSetup.uid("W3S2"), "amount", "2.00"));
        assertEquals("2", call("/resendall/start", request("dateTimeRA", "20261217120000")).get("totalTxnsCount"));
        // Both next calls use the same resendSessionId and must return the sales in the order they
        // were made.
        assertEquals(first.get("uniquePaymentId"), call("/resendall/next", request("resendSessionId", "000001")).get("uniquePaymentId"));
        assertEquals(second.get("uniquePaymentId"), call("/resendall/next", request("resendSessionId", "000001")).get("uniquePaymentId"));
    }

    @Test
    void cancelWhileWaitingEndsTheSale() throws Exception {
        // The sale runs on another thread so cancel can be sent while it waits on the terminal.
        // The loop sends a cancel every 50 ms until the sale ends, and keeps the last session id a
        // cancel reply carried. The sale must then end with response code 17 under that same
        // session id.
        CompletableFuture<Map<String, String>> sale = CompletableFuture.supplyAsync(
                () -> call("/sale", request("uniqueTxnId", TestSetup.uid("W3C"), "amount", "7.00")));
        String sessionId = null;
        while (!sale.isDone()) {
            Map<String, String> cancel = call("/cancel", request("uniqueIntegratorId", "1"));
            assertEquals("00", cancel.get("responseCode"));
            if (cancel.get("sessionId") != null) {
                sessionId = cancel.get("sessionId");
            }
            Thread.sleep(50);
        }

        assertEquals("17", sale.get().get("responseCode"));
        assertEquals(sessionId, sale.get().get("sessionId"));
    }

    @Test
    void waitOnHostSetsTheTimeOut() {
        // the stand-in sends wait-on-host 001 and answers only after 3 s
        Map<String, Object> reply = post("/sale", request("uniqueTxnId", TestSetup.uid("W3T"), "amount", "5.98"), true).getBody();

        // The error text is compared exactly, brackets included.
        assertEquals("[THE_POS_DID_NOT_RESPOND_ON_TIME]", reply.get("error"));
    }

    @Test
    void fleetSaleIsAnsweredWithItsTagBuffer() {
        Map<String, String> fleet = call("/salefleetstart", request("amount", "30.00", "pump", "3"));

        assertEquals("210", fleet.get("msgType"));
        // The fleet start reply comes back with msgCode 40 beside an approving response code.
        assertEquals("40", fleet.get("msgCode"));
        assertEquals("00", fleet.get("responseCode"));
    }

    @Test
    void resultGoesToEndpointBOnTheCallsPath() throws Exception {
        // With a responseEndpoint set, the result is posted to that URL plus the call's path, and
        // the direct reply's transactionData is empty. before counts earlier deliveries, since the
        // receiver is shared with other tests.
        Map<String, String> service = Collections.singletonMap("responseEndpoint", "http://127.0.0.1:" + endpointB.port() + "/endpointB");
        int before = endpointB.received().size();

        Map<String, String> now = call("/sale", TestSetup.request(terminal.getPort(), service, "uniqueTxnId", TestSetup.uid("W6"), "amount", "3.00"));
        assertTrue(now.isEmpty());
        List<HttpReceiver.Received> got = endpointB.await(before + 1, 10_000);
        assertEquals("/endpointB/sale", got.get(before).path);
        assertTrue(got.get(before).body.contains("\"responseCode\":\"00\""), got.get(before).body);

        // mended: /control and the resend family called back on "regreceipt", /loyaltyrefund on "loyaltysale"
        Map<String, Object> control = TestSetup.request(terminal.getPort(), service, "ecrId", "ECR1", "commandName", "LOCK", "parameterValue", "1");
        // The call is retried while the service reports busy, then the second delivery is awaited
        // on the control path.
        while ("THE_EFTPOS_IS_BUSY".equals(post("/control", control, true).getBody().get("error"))) {
            Thread.sleep(100); // the single worker is still finishing the sale's delivery
        }
        got = endpointB.await(before + 2, 10_000);
        assertEquals("/endpointB/control", got.get(before + 1).path);
    }

    @Test
    void fleetFailureReachesEndpointBWithItsCause() throws Exception {
        int closedPort;
        // The port comes from a socket that is closed at once, so the fleet call aims at a port
        // where nothing should listen and the connection fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Map<String, String> service = Collections.singletonMap("responseEndpoint", "http://127.0.0.1:" + endpointB.port() + "/endpointB");
        Map<String, Object> fleet = TestSetup.request(closedPort, service, "amount", "30.00", "pump", "3");
        int before = endpointB.received().size();
        // Retried until the service accepts the call instead of answering busy. The failure itself
        // is then expected only at endpoint B.
        while ("THE_EFTPOS_IS_BUSY".equals(post("/salefleetstart", fleet, true).getBody().get("error"))) {
            Thread.sleep(100);
        }

        // mended: the handler read the wrapper's message, always null, and answered "Incorect data."
        HttpReceiver.Received got = endpointB.await(before + 1, 10_000).get(before);
        assertEquals("/endpointB/salefleetstart", got.path);
        // The delivered body must carry a non-empty error string that is not the generic "Incorect
        // data." text.
        assertTrue(got.body.contains("\"error\":\"") && !got.body.contains("Incorect data."), got.body);
    }

    @Test
    void requestWithoutApiKeyIsRefused() {
        // No key header is sent, so the filter answers 401. The body is read as a String because
        // the filter writes a plain message, not JSON.
        ResponseEntity<String> reply = rest.postForEntity("/echo", request("text", "hello"), String.class);

        assertEquals(HttpStatus.UNAUTHORIZED, reply.getStatusCode());
    }

    @Test
    void saleWithoutUniqueTxnIdIsRejectedByTheValidator() {
        Map<String, Object> reply = post("/sale", request("amount", "12.50"), true).getBody();

        // The request omits uniqueTxnId, and the validator's message comes back as the error.
        assertEquals("uniqueTxnId should be set.", reply.get("error"));
    }

    @Test
    void transactionDetailsKeepTheEcrId() {
        // mended: the 6.0 parser read the ecrId slot as ecrToken
        Map<String, String> sale = call("/sale", request("uniqueTxnId", TestSetup.uid("TD"), "amount", "4.00"));
        // The details request carries a different ecrId, ECR7, so the reply can only show it if
        // the ecrId slot was parsed as such.
        Map<String, String> details = call("/transactiondetails",
                request("uniqueTxnId", TestSetup.uid("TD"), "referenceNumber", sale.get("referenceNumber"), "ecrId", "ECR7"));

        assertEquals("00", details.get("responseCode"));
        assertEquals("ECR7", details.get("ecrId"));
    }

    @Test
    void noSessionIdMeansNothingIsSentToTheTerminal() throws Exception {
        // mended: the version info went out (with no session id) before the session check
        StringBuffer received = new StringBuffer();
        // The fake greets with a frame whose session-id slot is not what the service expects. The
        // empty received buffer proves the service wrote nothing before refusing.
        try (ServerSocket fake = scriptedTerminal(received, frame("|123456|810|40"))) {
            Map<String, Object> reply = post("/echo", TestSetup.request(fake.getLocalPort(), Collections.emptyMap(), "text", "hello"), true).getBody();

            assertEquals("SessionId not received", reply.get("error"));
            assertEquals("", received.toString());
        }
    }

    @Test
    void printDataWithoutPrintingResultIsReturned() throws Exception {
        // mended: a print reply whose options do not start with '3' (no printingResult) gave a NullPointerException
        StringBuffer received = new StringBuffer();
        // Three frames: the greeting, the reply to the data message and a 610 reply whose options
        // 0000 do not start with 3.
        try (ServerSocket fake = scriptedTerminal(received, frame("|810|00|123456"), frame("|123456|810|40"),
                frame("|123456|610|00|0000|STANDIN00001"))) {
            Map<String, Object> reply = post("/printdata", TestSetup.request(fake.getLocalPort(), Collections.emptyMap(), "data", "HELLO"), true).getBody();

            assertEquals("null", reply.get("error"));
            // The reply succeeds and exposes the raw options instead of a printingResult.
            assertEquals("0000", ((Map<?, ?>) reply.get("transactionData")).get("msgOptions"));
        }
    }

    // Prefixes the body with its length as four zero-padded digits: "|123456|810|40" has 14
    // characters, so it is sent as "0014|123456|810|40".
    private static String frame(String body) {
        return String.format("%04d", body.length()) + body;
    }

    /** A one-connection terminal: writes the first reply on accept, then one reply per message read; keeps what it read. */
    private static ServerSocket scriptedTerminal(StringBuffer received, String... replies) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Handles only a single connection, then the thread ends.
        Thread t = new Thread(() -> {
            try (Socket c = server.accept()) {
                InputStream in = c.getInputStream();
                OutputStream out = c.getOutputStream();
                // The first reply is written before anything is read, as a terminal would greet on
                // connect.
                out.write(replies[0].getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[8192];
                int n;
                // Each read counts as one message, so replies are matched to reads and not to
                // parsed frames. The loop ends when the service closes the link and read returns
                // -1.
                for (int i = 1; (n = in.read(buf)) > 0; i++) {
                    received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    // Once the replies run out, the socket keeps reading and recording but answers
                    // nothing more.
                    if (i < replies.length) {
                        out.write(replies[i].getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException ignored) {
                // the service closed the link
            }
        });
        // A daemon thread, so a socket left waiting in accept or read cannot keep the JVM alive
        // after the tests.
        t.setDaemon(true);
        t.start();
        return server;
    }
}
