package com.solsaza.ecr2eftweb;

import com.solsaza.ecr2eftweb.deployer.Deployer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** What the web tests share: ${ProgramData} filled by Deployer, and request bodies. */
final class TestSetup {

    private static String programData;

    private TestSetup() {
    }

    /** A fresh ${ProgramData} holding the default files, copied there by Deployer as at the start. */
    static synchronized String programData() {
        if (programData == null) {
            try {
                programData = Files.createTempDirectory("programdata").toString();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ProgramData", programData);
            try {
                Deployer.init();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return programData;
    }

    /** {"serviceData":{host,port,...},"transactionData":{...}}; fields are key, value pairs. */
    static Map<String, Object> request(int terminalPort, Map<String, String> service, String... fields) {
        Map<String, String> serviceData = new HashMap<>(service);
        serviceData.put("host", "127.0.0.1");
        serviceData.put("port", String.valueOf(terminalPort));
        Map<String, String> transactionData = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            transactionData.put(fields[i], fields[i + 1]);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("serviceData", serviceData);
        body.put("transactionData", transactionData);
        return body;
    }

    /** A 32-character uniqueTxnId. */
    static String uid(String prefix) {
        return (prefix + "00000000000000000000000000000000").substring(0, 32);
    }
}
