/*
 * Exposes one POST endpoint per terminal transaction type, plus a GET ping, and turns each JSON
 * request into an exchange with a payment terminal reached at the host and port given in the
 * request's service data. Each POST endpoint passes a path, a log message and a TransactionType to
 * the public-facing process, which either runs the exchange inline and returns its fields, or
 * hands a runnable to the endpoint executor that later posts the result to another URL. The inner
 * process opens a terminal session and registers it in the shared TransactionProcessingStorage so
 * that a concurrent cancel call can find it by host and port. It then sends version info, sends
 * the transaction itself (print data goes in chunks), converts the reply and, on an approved sale,
 * records basket data. The session is always unregistered and destroyed at the end. Failures are
 * wrapped in MainException, and errHandle turns them into an HttpResponse carrying only an error
 * text.
 */
package com.solsaza.ecr2eftweb.controllers;

import com.solsaza.ecr2eftweb.basket.service.BasketDataService;
import com.solsaza.ecr2eftweb.controllers.endpointb.EndPointExecutor;
import com.solsaza.ecr2eftweb.exceptions.IncorrectFormatException;
import com.solsaza.ecr2eftweb.exceptions.MainException;
import com.solsaza.ecr2eftweb.exceptions.TimeOutException;
import com.solsaza.ecr2eftweb.log.LogEntity;
import com.solsaza.ecr2eftweb.processing.TransactionProcessing;
import com.solsaza.ecr2eftweb.processing.TransactionProcessingStorage;
import com.solsaza.ecr2eftweb.processing.iTransactionProcessing;
import com.solsaza.ecr2eftweb.reqbuilder.iRequestBuilder;
import com.solsaza.ecr2eftweb.rest.RestClient;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.EftResponseConverter;
import com.solsaza.ecr2eftweb.structures.RequestStructure;
import com.solsaza.ecr2eftweb.structures.TransactionType;
import com.solsaza.ecr2eftweb.structures.request.PrintDataRequest;
import com.solsaza.ecr2eftweb.structures.request.RequestFactory;
import com.solsaza.ecr2eftweb.structures.request.VersionInfoRequest;
import com.solsaza.ecr2eftweb.validator.iValidator;
import com.solsaza.ecr2eftweb.versioner.VersionManager;
import com.solsaza.eft.protocol.EftResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SimpleFunctional {

    private static Logger log = LoggerFactory.getLogger(SimpleFunctional.class);

    @Autowired
    private iValidator validator;
    @Autowired
    private iRequestBuilder builder;

    /**
     * Optional bean: when no BasketDataService exists this stays null, which is why the sale
     * branch in the inner process checks it before use.
     */
    @Autowired(required = false)
    private BasketDataService basketDataService;

    /**
     * Decides per request whether the result is returned directly or delivered asynchronously to a
     * secondary endpoint, and supplies that endpoint's URL and read timeout.
     */
    @Autowired
    private EndPointExecutor endpointTool;

    /**
     * Shared entry point for every POST endpoint. It builds one LogEntity from the path, used for
     * all log lines and for error reporting, then routes the work. Any Throwable, including a
     * MainException from the inner process, is rewrapped into a new MainException so the exception
     * handler always receives the log entity.
     */
    private HttpResponse process(String path, String message, TransactionType type, RequestStructure obj) throws MainException {
        LogEntity logEntity = new LogEntity(path);
        log.info(logEntity.toString(message));

        Map<String, String> transactionData = obj.getTransactionData();
        Map<String, String> serviceData = obj.getServiceData();
        if (log.isDebugEnabled()) {
            log.debug(logEntity.toString(String.format("Service data is %s", serviceData)));
            log.debug(logEntity.toString(String.format("Transaction data is %s", transactionData)));
        }
        try {
            // Both conditions must hold to take the asynchronous route: the executor must be
            // enabled and must resolve an endpoint name for this request. Otherwise the exchange
            // runs inline on the request thread.
            String endPoint = this.endpointTool.getEndPoint(obj);
            if (endpointTool.isEnabled() && endPoint != null) {
                String endpointUrl = endpointTool.getEndPointUrl(endPoint);

                // The runnable catches every Throwable itself and converts it with errHandle
                // called directly, not through Spring. The secondary endpoint therefore receives
                // an HttpResponse with an error field instead of the failure being lost on another
                // thread.
                Runnable runnable = () -> {
                    HttpResponse endPointResponse = new HttpResponse();
                    try {
                        endPointResponse.transactionData = process(logEntity, type, transactionData, serviceData);
                    } catch (Throwable e) {
                        endPointResponse = errHandle(new MainException(e, logEntity));
                    }
                    RestClient<HttpResponse> client = new RestClient<>();
                    // The request path is reused as the sub-path on the secondary endpoint, so
                    // "resendall/start" is posted to endpointUrl + "/resendall/start".
                    boolean isSuccess = client.doRequest(endpointUrl, "/" + path, endPointResponse, endpointTool.getReadingTimeoutMs());
                    // A failed delivery is only logged here; nothing in this method retries it or
                    // reports it to the original caller.
                    if (!isSuccess) {
                        log.error(logEntity.toString("Transation sending to endpoint B was failed"));
                    }
                };

                // What the original HTTP caller receives on this route is whatever
                // endpointTool.proceed returns, not the terminal's answer.
                return endpointTool.proceed(logEntity, endpointUrl, runnable);
            } else {
                Map<String, String> responseFields = this.process(logEntity, type, transactionData, serviceData);
                return new HttpResponse(responseFields);
            }
        } catch (Throwable ex) {
            throw new MainException(ex, logEntity);
        }
    }

    /**
     * Handles cancel without opening a terminal session. It looks up the processing that another
     * in-flight request registered for the same host and port and asks it to cancel the
     * transaction with the given uniqueIntegratorId. The reply always carries responseCode "00",
     * even when no active processing was found.
     */
    private Map<String, String> processCancel(Map<String, String> transactionData, Map<String, String> serviceData) {
        log.info("Cancel request received");
        String host = serviceData.get("host");
        // A missing or non-numeric port throws NumberFormatException, which the outer process
        // wraps into MainException.
        int port = Integer.parseInt(serviceData.get("port"));
        iTransactionProcessing currentTransactionProcessing = TransactionProcessingStorage.getInstance().get(host, port);

        Map<String, String> ret = new HashMap<>();
        if (currentTransactionProcessing != null) {
            String sessionID = currentTransactionProcessing.cancel(transactionData.get("uniqueIntegratorId"));
            // An empty session id from cancel is left out of the reply, so only the responseCode
            // remains.
            if (!sessionID.isEmpty()) {
                ret.put("sessionId", sessionID);
            }
        }

        ret.put("responseCode", "00");

        return ret;
    }

    /**
     * Runs one complete terminal exchange and returns the converted response fields. The order
     * matters: validation, then session, then registration, then version info, then the actual
     * request. The finally block undoes registration and releases the processing object even when
     * any step throws.
     */
    private Map<String, String> process(LogEntity logEntity, TransactionType type,
            Map<String, String> transactionData, Map<String, String> serviceData) throws MainException, IncorrectFormatException, TimeOutException, IOException, InterruptedException {
        // Declared before the try so the finally block can see how far setup got.
        iTransactionProcessing trxnProcessing = null;
        String host = "";
        int port = 0;
        // Set only after addActiveProcessing succeeds, so the finally block never removes a
        // host/port entry that this call did not add.
        boolean registered = false;
        // Cancel returns before anything is created or registered. This keeps it from replacing or
        // removing the storage entry of the transaction it is meant to cancel.
        if (type == TransactionType.Cancel) {
            return processCancel(transactionData, serviceData);
        }

        try {
            Ecr2EftStructure request = RequestFactory.newRequest(type, transactionData);

            host = serviceData.get("host");
            port = Integer.parseInt(serviceData.get("port"));

            // Print data is not validated here. It is validated per chunk, and once more with
            // empty data, inside the PrintData branch below.
            if (type != TransactionType.PrintData) {
                validator.validate(request);
            }
            if (log.isDebugEnabled()) {
                log.debug(logEntity.toString("The request is valid"));
            }
            trxnProcessing = new TransactionProcessing(host, port);

            // If obtaining the session id throws, registered is still false, so the finally block
            // only destroys the processing object.
            String sessionId = trxnProcessing.getSessionId(logEntity);

            // From here until the finally block, processCancel can reach this processing through
            // the storage by host and port.
            TransactionProcessingStorage.getInstance().addActiveProcessing(trxnProcessing);
            registered = true;

            // Checked after registration, so a missing session id still passes through the finally
            // block's unregister step.
            if (sessionId == null || sessionId.isEmpty()) {
                throw new IncorrectFormatException("SessionId not received");
            }

            //1. Send version info
            VersionManager vManager = VersionManager.getInstance();
            // Version info is sent at the start of every session, before the real request. Its
            // response is not inspected; only an exception from that call would stop the flow.
            Ecr2EftStructure versionInfoRequest = new VersionInfoRequest(vManager.getSoftwareVersion(), vManager.getProtocolVersion());
            versionInfoRequest.setSessionId(sessionId);
            String versionInfoStr = builder.build(versionInfoRequest);
            trxnProcessing.getSimpleTransactionResponse(versionInfoStr, logEntity);

            //2. Send transaction to Terminal
            request.setSessionId(sessionId);

            // Print data is sent in slices of at most 999 characters, each as its own
            // PrintDataRequest on the same session.
            if (type == TransactionType.PrintData) {
                PrintDataRequest printDataRequest = (PrintDataRequest) request;
                StringBuilder data = new StringBuilder(printDataRequest.getData());
                if (data.length() == 0) {
                    throw new IncorrectFormatException("Data for print must be setted");
                }
                String printingResult = null;
                Map<String, String> printingData = null;
                do {
                    // For example, 2500 characters go out as 999, 999 and then 502. The delete on
                    // the builder shrinks the remaining data, which ends the loop.
                    int endString = data.length() > 999 ? 999 : data.length();
                    String dataToSend = data.substring(0, endString);
                    data.delete(0, endString);
                    printDataRequest.setData(dataToSend);
                    validator.validate(printDataRequest);
                    if (log.isDebugEnabled()) {
                        log.debug(logEntity.toString("The request is valid"));
                    }
                    String reqStr = builder.build(printDataRequest);
                    EftResponse t = trxnProcessing.getSimpleTransactionResponse(reqStr, logEntity);
                    printingData = EftResponseConverter.convertEftResponse(t);
                    printingResult = printingData.get("printingResult");
                } while ("DT".equals(printingResult) && data.length() != 0);

                // On a non-"DT" result, the converted response of the last chunk is returned as
                // is, and the final request below is never sent.
                if (!"DT".equals(printingResult)) {
                    log.info(logEntity.toString("Printing is finished unsuccessfully '" + printingResult + "'"));
                    return printingData;
                }
                // After all chunks succeed, the same request object is resent with empty data as
                // the closing step, and it goes through the common send path below.
                printDataRequest.setData("");
                validator.validate(printDataRequest);
                request = printDataRequest;
            }

            String reqStr = builder.build(request);

            EftResponse result = trxnProcessing.getSimpleTransactionResponse(reqStr, logEntity);
            Map<String, String> responseFields = EftResponseConverter.convertEftResponse(result);
            log.info(logEntity.toString("Transaction is finished RC=" + responseFields.get("responseCode")));

            // A basket record is saved only for a Sale whose responseCode is "00" and only when
            // the optional service is present. It links the ecrId, the uniqueTxnId and the
            // terminal id returned by the terminal.
            if (type == TransactionType.Sale && basketDataService != null && "00".equals(responseFields.get("responseCode"))) {
                this.basketDataService.saveRecord(serviceData.get("ecrId"), transactionData.get("uniqueTxnId"), responseFields.get("eftTerminalId"));
            }
            return responseFields;
        } finally {
            // Unregistering comes before destroy, so a cancel arriving now no longer finds a
            // processing that is being torn down.
            if (registered) {
                TransactionProcessingStorage.getInstance().removeActiveProcessing(host, port);
            }
            if (trxnProcessing != null) {
                trxnProcessing.destroy();
            }
        }
    }

    /**
     * Each endpoint below follows the same pattern. The path string labels the log entity and
     * becomes the sub-path on the secondary endpoint, and the TransactionType selects the request
     * built by RequestFactory.
     */
    @RequestMapping(path = "/sale", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse sale(@RequestBody RequestStructure obj) throws MainException {
        return process("sale", "Sale transaction", TransactionType.Sale, obj);
    }

    @RequestMapping(path = "/refund", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse refund(@RequestBody RequestStructure obj) throws MainException {
        return process("refund", "Refund transaction", TransactionType.Refund, obj);
    }

    @RequestMapping(path = "/loyaltyrefund", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse loyaltyrefund(@RequestBody RequestStructure obj) throws MainException {
        return process("loyaltyrefund", "Loyaltyrefund transaction", TransactionType.LoyaltyRefund, obj);
    }

    @RequestMapping(path = "/void", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse voidtrxn(@RequestBody RequestStructure obj) throws MainException {
        return process("void", "Void transaction", TransactionType.VoidTrxn, obj);
    }

    @RequestMapping(path = "/fullvoid", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse fullvoid(@RequestBody RequestStructure obj) throws MainException {
        return process("fullvoid", "Fullvoid transaction", TransactionType.FullVoid, obj);
    }

    @RequestMapping(path = "/reconciliation", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse reconciliation(@RequestBody RequestStructure obj) throws MainException {
        return process("reconciliation", "Reconciliation transaction", TransactionType.Reconciliation, obj);
    }

    @RequestMapping(path = "/fullreconciliation", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse fullreconciliation(@RequestBody RequestStructure obj) throws MainException {
        return process("fullreconciliation", "Fullreconciliation transaction", TransactionType.FullReconciliation, obj);
    }

    @RequestMapping(path = "/merchantinfo", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse merchantinfo(@RequestBody RequestStructure obj) throws MainException {
        return process("merchantinfo", "Merchantinfo transaction", TransactionType.MerchantInfo, obj);
    }

    @RequestMapping(path = "/normalpreauth", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse normalpreauth(@RequestBody RequestStructure obj) throws MainException {
        return process("normalpreauth", "Normalpreauth transaction", TransactionType.NormalPreAuth, obj);
    }

    @RequestMapping(path = "/smartpreauth", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse smartpreauth(@RequestBody RequestStructure obj) throws MainException {
        return process("smartpreauth", "Smartpreauth transaction", TransactionType.SmartPreAuth, obj);
    }

    @RequestMapping(path = "/preauthcompletion", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse preauthcompletion(@RequestBody RequestStructure obj) throws MainException {
        return process("preauthcompletion", "Preauthcompletion transaction", TransactionType.PreAuthCompletion, obj);
    }

    @RequestMapping(path = "/transactiondetails", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse transactiondetails(@RequestBody RequestStructure obj) throws MainException {
        return process("transactiondetails", "Transactiondetails transaction", TransactionType.TransactionDetails, obj);
    }

    @RequestMapping(path = "/loyaltysale", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse loyaltysale(@RequestBody RequestStructure obj) throws MainException {
        return process("loyaltysale", "Loyaltysale transaction", TransactionType.LoyaltySale, obj);
    }

    @RequestMapping(path = "/loyaltyvoid", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse loyaltyvoid(@RequestBody RequestStructure obj) throws MainException {
        return process("loyaltyvoid", "Loyaltyvoid transaction", TransactionType.LoyaltyVoid, obj);
    }

    /**
     * The only type whose data is split into chunks and validated per chunk in the inner process.
     */
    @RequestMapping(path = "/printdata", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse printdata(@RequestBody RequestStructure obj) throws MainException {
        return process("printdata", "Printdata transaction", TransactionType.PrintData, obj);
    }

    @RequestMapping(path = "/onetappreauth", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse onetappreauth(@RequestBody RequestStructure obj) throws MainException {
        return process("onetappreauth", "Onetappreauth transaction", TransactionType.OneTapPreauth, obj);
    }

    @RequestMapping(path = "/onetappreauthcompletion", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse onetappreauthcompletion(@RequestBody RequestStructure obj) throws MainException {
        return process("onetappreauthcompletion", "Onetappreauthcompletion transaction", TransactionType.OneTapAuthCompletion, obj);
    }

    @RequestMapping(path = "/echo", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse echo(@RequestBody RequestStructure obj) throws MainException {
        return process("echo", "Echo transaction", TransactionType.Echo, obj);
    }

    @RequestMapping(path = "/regreceipt", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse regreceipt(@RequestBody RequestStructure obj) throws MainException {
        return process("regreceipt", "RegReceipt transaction", TransactionType.RegReceipt, obj);
    }

    @RequestMapping(path = "/control", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse control(@RequestBody RequestStructure obj) throws MainException {
        return process("control", "Control transaction", TransactionType.Control, obj);
    }

    @RequestMapping(path = "/resendone", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse resendOne(@RequestBody RequestStructure obj) throws MainException {
        return process("resendone", "ResendOne transaction", TransactionType.ResendOne, obj);
    }

    /**
     * The resend-all sequence is exposed as three separate endpoints, start, next and finish. Each
     * one opens and closes its own terminal session, and nothing in this class links the calls to
     * one another.
     */
    @RequestMapping(path = "/resendall/start", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse resendAllStart(@RequestBody RequestStructure obj) throws MainException {
        return process("resendall/start", "StartResendAll transaction", TransactionType.StartResendAll, obj);
    }

    @RequestMapping(path = "/resendall/next", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse resendNext(@RequestBody RequestStructure obj) throws MainException {
        return process("resendall/next", "ResendNext transaction", TransactionType.ResendNext, obj);
    }

    @RequestMapping(path = "/resendall/finish", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse resendAllFinish(@RequestBody RequestStructure obj) throws MainException {
        return process("resendall/finish", "FinishResendAll transaction", TransactionType.FinishResendAll, obj);
    }

    /**
     * Cancel goes through the same outer process, including possible asynchronous routing, but the
     * inner process hands it straight to processCancel.
     */
    @RequestMapping(path = "/cancel", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public HttpResponse cancel(@RequestBody RequestStructure obj) throws MainException {
        return process("cancel", "Cancel transaction", TransactionType.Cancel, obj);
    }

    /**
     * Health check that touches neither the terminal nor the endpoint executor, and always returns
     * the plain string "Success".
     */
    @RequestMapping(path = "/ping", method = RequestMethod.GET, produces = "application/json")
    public String ping() throws MainException {
        return "Success";
    }

    /**
     * Used in two ways: by Spring for any MainException thrown from an endpoint, and directly by
     * the asynchronous runnable. It logs the transaction name from the log entity together with
     * the cause's message, logs the cause's stack trace, and builds a response carrying only the
     * error text.
     */
    @ExceptionHandler(MainException.class)
    @ResponseBody
    HttpResponse errHandle(MainException ex) {
        log.info(ex.logEntity.toString(ex.logEntity.getTrxnName() + " failed. - " + ex.ex.getMessage()));
        log.error("", ex.ex);
        HttpResponse response = new HttpResponse();
        // When the cause has a null or empty message, a fixed generic text is returned instead, so
        // the error field is never empty.
        if (ex.ex.getMessage() != null && !ex.ex.getMessage().isEmpty()) {
            response.error = ex.ex.getMessage();
        } else {
            response.error = "Incorect data.";
        }
        return response;
    }
}
