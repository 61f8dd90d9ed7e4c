/*
 * Uploads stored transactions to the basket server on a schedule. Each run reads at most
 * countRecordsSending transactions from BasketDataService and posts each one as a form. Posting
 * stops at the first failure, and the transactions already sent are then deleted. The HTTP client
 * and the POST request are built once in init, after property injection, and each run reuses them
 * by replacing the request entity for each record. The stored transactions are shared with
 * BasketDataService.saveRecord, which adds them, and with BasketVoidSender, which may delete one
 * before it is uploaded.
 */
package com.solsaza.ecr2eftweb.basket.sender;

import com.solsaza.ecr2eftweb.basket.entitys.ProductEntity;
import com.solsaza.ecr2eftweb.basket.entitys.TransactionEntity;
import com.solsaza.ecr2eftweb.basket.service.BasketDataService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile("basketFunctional")
public class ShedulerBasketSender {

    private static Logger log = LoggerFactory.getLogger(ShedulerBasketSender.class);

    @Value("${basket.urlUpload:http://localhost:8081/BasketServer/upload/}")
    String urlUpload;
    @Value("${basket.connectionTimeOut:2000}")
    Integer connectionTimeOut;
    @Value("${basket.responseTimeOut:2000}")
    Integer responseTimeOut;
    /**
     * Page size for getRecords, which sets the maximum number of transactions uploaded in one run.
     */
    @Value("${basket.countRecordsSending:10}")
    Integer countRecordsSending;

    @Autowired
    private BasketDataService basketDataService;

    /**
     * Set in init and reused by every run.
     */
    CloseableHttpClient httpclient;
    HttpPost httppost;

    private String param_uniqTrxnId = "uniqTrnxId";
    private String param_trxnTime = "time";
    private String param_tid = "tid";
    private String param_basketList = "basketList";

    /**
     * Starts every basket.sending.period milliseconds (default 500), measured from the start of
     * each run, not its end.
     */
    @Scheduled(fixedRateString = "${basket.sending.period:500}")
    private void ubload() throws ClientProtocolException, IOException, InterruptedException {

        // An empty page ends the run without a request.
        List<TransactionEntity> content = basketDataService.getRecords(countRecordsSending);
        if (content.size() == 0) {
            return;
        }
        int countSendingRecords = 0;
        // The first failure ends the loop and is logged only at trace level. Records not yet sent
        // stay stored for the next run. A request counts as sent only when the server answers
        // with a 2xx status.
        try{
            for (int i = 0; i < content.size(); i++) {
                HttpEntity entity = new StringEntity(createBasketInsertParams(content.get(i)));
                httppost.setEntity(entity);
                // The response is closed right after its status is read. This returns the pooled
                // connection before the next record is posted.
                CloseableHttpResponse response = httpclient.execute(httppost);
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.getStatusLine().getStatusCode();
                    response.close();
                }
                // A null response leaves statusCode at 0, which also counts as a failure. For
                // example, if a 500 reply comes after three records were sent, the loop ends with
                // countSendingRecords equal to 3.
                if (statusCode < 200 || statusCode >= 300) {
                    throw new IOException("Unexpected response status " + statusCode);
                }
                ++countSendingRecords;
                log.debug(String.format("Basket with trxnId %s is upload", content.get(i).getTrxnId()));
            }
        }catch(Throwable ex){
            // Catching Throwable also stops a run on runtime errors raised while building the
            // body, such as from reading the products, and still lets the sent prefix be deleted.
            log.trace("",ex);
        }

        // Only the records sent before a failure are removed
        if (countSendingRecords > 0)
            basketDataService.deleteRecord(new ArrayList<>(content.subList(0, countSendingRecords)));
    }

    @PostConstruct
    private void init() {
        RequestConfig.Builder requestBuilder = RequestConfig.custom();
        requestBuilder = requestBuilder.setConnectTimeout(connectionTimeOut);
        requestBuilder = requestBuilder.setConnectionRequestTimeout(responseTimeOut);
        requestBuilder = requestBuilder.setSocketTimeout(responseTimeOut);

        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestBuilder.build());
        httpclient = builder.build();

        httppost = new HttpPost(urlUpload);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Only basketList is URL-encoded, because its lines hold newlines and separators. The id, time
     * and tid are appended as they are.
     */
    private String createBasketInsertParams(TransactionEntity te) {
        List<ProductEntity> basket = te.getProducts();
        StringBuilder stringBuilder = new StringBuilder("");
        stringBuilder.append(param_uniqTrxnId).append("=")
                .append(te.getTrxnId()).append("&")
                .append(param_trxnTime).append("=")
                .append(te.getDate()).append("&")
                .append(param_tid).append("=")
                .append(te.getTid()).append("&")
                .append(param_basketList).append("=")
                .append(urlEncode(createBasketListAsParam(basket)));

        return stringBuilder.toString();
    }

    /**
     * Every Java platform supports UTF-8, so the catch branch only turns the checked exception
     * into an unchecked one.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes one line per product as barcode|quantity|descriptor|category|price followed by a
     * newline, for example "123|2|Milk|4|1.5\n". An empty basket gives an empty string.
     */
    private String createBasketListAsParam(List<ProductEntity> basket) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < basket.size(); i++) {
            stringBuilder.append(basket.get(i).getBarcode()).append("|")
                    .append(basket.get(i).getQuantity()).append("|")
                    .append(basket.get(i).getProductDescriptor()).append("|")
                    .append(basket.get(i).getProductCategory()).append("|")
                    .append(basket.get(i).getUnitPrice())
                    .append("\n");
        }
        return stringBuilder.toString();
    }
}
