/*
 * Voids a transaction in one of two ways. If the transaction is still in the local store, waiting
 * for the scheduled upload, it is deleted there and no request is sent. Otherwise the transaction
 * id, the current time in milliseconds and the tid are posted as a form to urlVoid. Each call
 * builds and closes its own HTTP client, so no connection state is kept between calls. Both paths
 * return 0. Connection and timeout failures reach the caller as IOException.
 */
package com.solsaza.ecr2eftweb.basket.sender;

import com.solsaza.ecr2eftweb.basket.entitys.TransactionEntity;
import com.solsaza.ecr2eftweb.basket.service.BasketDataService;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile("basketFunctional")
public class BasketVoidSender {

    /**
     * The URL comes from a property with the shown default. The timeouts are milliseconds, as
     * RequestConfig expects.
     */
    @Value("${basket.urlVoid:http://localhost:8081/BasketServer/void/}")
    String urlVoid;
    @Value("${basket.connectionTimeOut:2000}")
    Integer connectionTimeOut;
    @Value("${basket.responseTimeOut:2000}")
    Integer responseTimeOut;

    @Autowired
    private BasketDataService basketDataService;

    /**
     * Form field names the server parses. The upload sender uses the same three names.
     */
    private String param_uniqTrxnId = "uniqTrnxId";
    private String param_trxnTime = "time";
    private String param_tid = "tid";

    public Integer voidTrxn(String uniqTrxnId,
                            String tid) throws ClientProtocolException, IOException {

        // A locally stored, not yet uploaded transaction is simply dropped
        if (basketDataService.deleteIsTrxnExits(uniqTrxnId)) {
            return 0;
        }

        RequestConfig.Builder requestBuilder = RequestConfig.custom();
        requestBuilder = requestBuilder.setConnectTimeout(connectionTimeOut);
        // responseTimeOut bounds both the wait for a pooled connection and the wait for the reply.
        requestBuilder = requestBuilder.setConnectionRequestTimeout(responseTimeOut);
        requestBuilder = requestBuilder.setSocketTimeout(responseTimeOut);

        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestBuilder.build());
        // The client is closed in the finally below, even when execute throws.
        CloseableHttpClient httpClientForVoid = builder.build();

        HttpPost httppost = new HttpPost(urlVoid);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

        // The TransactionEntity only carries the three values into createVoidParams and is never
        // saved. The time is the current epoch milliseconds written as a decimal string.
        String voidParams = createVoidParams(new TransactionEntity(uniqTrxnId,
                new Date().getTime() + "",
                tid));
        HttpEntity reqEntity = new StringEntity(voidParams);
        httppost.setEntity(reqEntity);
        try {
            // The response is closed at once and its status is not examined, so any reply from the
            // server leads to a return of 0.
            httpClientForVoid.execute(httppost).close();
        } finally {
            httpClientForVoid.close();
        }
        return 0;
    }

    /**
     * Joins the fields in a fixed order: id A1, time 5 and tid T9 give
     * "uniqTrnxId=A1&time=5&tid=T9". Only the field names are fixed; the values are inserted as
     * they are.
     */
    private String createVoidParams(TransactionEntity te) {
        StringBuilder stringBuilder = new StringBuilder("");
        stringBuilder.append(param_uniqTrxnId).append("=")
                .append(te.getTrxnId()).append("&")
                .append(param_trxnTime).append("=")
                .append(te.getDate()).append("&")
                .append(param_tid).append("=")
                .append(te.getTid());
        return stringBuilder.toString();
    }
}
