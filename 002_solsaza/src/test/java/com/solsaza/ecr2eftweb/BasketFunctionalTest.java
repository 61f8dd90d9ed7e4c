package com.solsaza.ecr2eftweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsaza.ecr2eftweb.basket.repository.TransactionEntityRepository;
import com.solsaza.springcfg.SpringConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.eft.EftTerminal;
import stubs.http.HttpReceiver;

/** Profile basketFunctional: basket endpoints, the store after a sale, the scheduled upload and the void sender. */
@SpringBootTest(classes = SpringConfig.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "basket.sending.period=200")
@ActiveProfiles("basketFunctional")
class BasketFunctionalTest {

    static EftTerminal terminal;
    static HttpReceiver basketServer;

    @Autowired
    TestRestTemplate rest;
    @Autowired
    TransactionEntityRepository transactions;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws IOException {
        terminal = EftTerminal.start(0);
        basketServer = HttpReceiver.start(0);
        String url = "http://127.0.0.1:" + basketServer.port() + "/BasketServer/";
        registry.add("ProgramData", TestSetup::programData);
        registry.add("basket.urlUpload", () -> url + "upload/");
        registry.add("basket.urlVoid", () -> url + "void/");
    }

    @AfterAll
    static void stopStandIns() {
        try {
            terminal.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        basketServer.stop();
    }

    /**
     * fields are key/value pairs in turn, so basket("/voidbasket", "uniqueTxnId", uid, "tid",
     * "STANDIN00001") posts {"basketData": {uniqueTxnId=uid, tid=STANDIN00001}}. An odd count
     * fails on fields[i + 1]. The reply must carry the text "null" as its error, and the
     * basketData result is returned.
     */
    @SuppressWarnings("unchecked")
    private String basket(String path, String... fields) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        Map<String, Object> reply = rest.postForObject(path, Collections.singletonMap("basketData", data), Map.class);
        assertEquals("null", reply.get("error"), () -> path + ": " + reply);
        return ((Map<String, String>) reply.get("basketData")).get("result");
    }

    @Test
    void basketOfASaleIsUploadedAndVoided() throws Exception {
        String uid = TestSetup.uid("W5");
        assertEquals("0", basket("/addbarcode", "ecrId", "ECR5", "barcode", "4006381333931", "quantity", "2",
                "productDescriptor", "Tea", "productCategory", "5", "unitPrice", "1.5"));
        // The ecrId ECR5 ties this sale to the basket added above.
        Map<?, ?> sale = rest.postForObject("/sale", TestSetup.request(terminal.getPort(), Collections.singletonMap("ecrId", "ECR5"),
                "uniqueTxnId", uid, "amount", "3.00"), Map.class);
        assertEquals("00", ((Map<?, ?>) sale.get("transactionData")).get("responseCode"), sale.toString());

        // await blocks until the receiver holds the given total number of requests, or until 10 s
        // pass.
        List<HttpReceiver.Received> got = basketServer.await(1, 10_000);
        assertEquals("/BasketServer/upload/", got.get(0).path);
        assertTrue(got.get(0).body.startsWith("uniqTrnxId=" + uid + "&time="), got.get(0).body);
        // The basket line is barcode|quantity|descriptor|category|price ending in a newline,
        // URL-encoded: "4006381333931|2|Tea|5|1.5\n" becomes 4006381333931%7C2%7CTea%7C5%7C1.5%0A.
        assertTrue(got.get(0).body.endsWith("&tid=STANDIN00001&basketList=4006381333931%7C2%7CTea%7C5%7C1.5%0A"), got.get(0).body);
        // Polls at most 50 times 100 ms, about 5 s, and stops early once the repository is empty.
        for (int i = 0; i < 50 && transactions.count() > 0; i++) {
            Thread.sleep(100); // the sender deletes what it uploaded
        }
        assertEquals(0, transactions.count());

        assertEquals("0", basket("/voidbasket", "uniqueTxnId", uid, "tid", "STANDIN00001"));
        // A total of 2 is awaited, so index 0 is the upload above and index 1 is the void.
        got = basketServer.await(2, 10_000);
        assertEquals("/BasketServer/void/", got.get(1).path);
        assertTrue(got.get(1).body.startsWith("uniqTrnxId=" + uid + "&time="), got.get(1).body);
    }
}
