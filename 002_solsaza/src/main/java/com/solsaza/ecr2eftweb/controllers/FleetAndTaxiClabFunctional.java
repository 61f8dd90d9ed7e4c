/*
 * Turns fleet and taxi-club REST requests into tag-buffer messages for a payment host and returns
 * the decoded reply as JSON. Each endpoint passes its path and a transaction type to the private
 * process. That method runs the transaction inline, or, when EndPointExecutor is enabled and
 * yields an endpoint for the request, wraps the work in a Runnable that posts the outcome to that
 * endpoint and lets EndPointExecutor decide what to return. The public process sets msgType and
 * msgCode from the type, serialises the data with the shared builder, opens a
 * TransactionProcessing for each call to the host and port given in serviceData, and decodes the
 * reply.
 */
package com.solsaza.ecr2eftweb.controllers;

import com.solsaza.ecr2eftweb.controllers.endpointb.EndPointExecutor;
import com.solsaza.ecr2eftweb.exceptions.MainException;
import com.solsaza.ecr2eftweb.exceptions.ParseResponseException;
import com.solsaza.ecr2eftweb.exceptions.TimeOutException;
import com.solsaza.ecr2eftweb.fleet.TagBuffer;
import com.solsaza.ecr2eftweb.log.LogEntity;
import com.solsaza.ecr2eftweb.processing.TransactionProcessing;
import com.solsaza.ecr2eftweb.processing.iTransactionProcessing;
import com.solsaza.ecr2eftweb.reqbuilder.RequestBuilder;
import com.solsaza.ecr2eftweb.reqbuilder.iRequestBuilder;
import com.solsaza.ecr2eftweb.rest.RestClient;
import com.solsaza.ecr2eftweb.structures.RequestStructure;
import com.solsaza.ecr2eftweb.structures.TransactionTypeFleetAndTaxiClub;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FleetAndTaxiClabFunctional {
	private static Logger log = LoggerFactory.getLogger(FleetAndTaxiClabFunctional.class);
	
	@Autowired
	private EndPointExecutor endpointTool;
	
	/**
	 * One builder instance serves every request to this controller, on both the inline path and
	 * the endpoint runnables.
	 */
	private iRequestBuilder builder = new RequestBuilder();
	
	/**
	 * path serves as the log label and as the route appended to the endpoint URL, so the endpoint
	 * receives each result under the same name the request came in on, for example /voidtaxi.
	 */
	private HttpResponse process(String path, String message, TransactionTypeFleetAndTaxiClub type, RequestStructure obj) throws TimeOutException, InterruptedException, IOException {		
		LogEntity logEntity = new LogEntity(path);
		log.info(logEntity.toString(message));

		// Both maps are taken from the request object itself, so the switch in process writes into
		// the request's own transaction data.
		Map<String, String> transactionData = obj.getTransactionData();
		Map<String, String> serviceData = obj.getServiceData();

		if (log.isDebugEnabled()) {
			log.debug(logEntity.toString(String.format("Service data is %s", serviceData)));
			log.debug(logEntity.toString(String.format("Transaction data is %s", transactionData)));
		}
		
		TagBuffer resultBuffer = null;

		// Both conditions are needed: if the executor is disabled or no endpoint is chosen for
		// this request, the transaction runs inline and its result is returned directly.
		String endPoint = endpointTool.getEndPoint(obj);
		if (endpointTool.isEnabled() && endPoint != null) {
			final String endpointUrl = endpointTool.getEndPointUrl(endPoint);
			// Any Throwable from the transaction is converted by errHandle into an HttpResponse
			// that carries only error, so the endpoint is sent a body in both outcomes.
			final Runnable executor = () -> {
				HttpResponse endPointResponse = new HttpResponse();
				try {
					endPointResponse.transactionData = process(logEntity, type, transactionData, serviceData).getBuffer();
				} catch (Throwable e) {
					endPointResponse = errHandle(new MainException(e, logEntity));
				}
				
				RestClient<HttpResponse> client = new RestClient<HttpResponse>();
				// The endpoint call uses the executor's reading timeout; its boolean outcome is
				// the only failure signal checked, and a failed delivery is only logged.
				boolean isSuccess = client.doRequest(endpointUrl, "/" + path, endPointResponse, endpointTool.getReadingTimeoutMs());
				if (!isSuccess) {
					log.error(logEntity.toString("Transation sending to endpoint B was failed"));
				}
			};
			// The HTTP reply here is whatever proceed returns for this runnable; the runnable
			// delivers the transaction result itself to the endpoint.
			return endpointTool.proceed(logEntity, endpointUrl, executor);
		} else {
			// On the inline path, exceptions from process propagate out of the endpoint method
			// unchanged.
			resultBuffer = process(logEntity, type, transactionData, serviceData);
			return new HttpResponse(resultBuffer);
		}	
	}
	
	/**
	 * Changes the caller's transactionData by adding msgType and msgCode, so the caller's map
	 * holds them afterwards. For example, SaleTaxiStart puts msgType 200 and msgCode 50, and
	 * VoidFleetEnd puts 200 and 42.
	 */
	public TagBuffer process(LogEntity logEntity, TransactionTypeFleetAndTaxiClub type, Map<String, String> transactionData, Map<String, String> serviceData) throws TimeOutException, InterruptedException, IOException {
		
		switch (type) {
		case PriceChange:
			transactionData.put("msgType", "800");
			transactionData.put("msgCode", "41");
			break;
		case PriceChangeTaxi:
			transactionData.put("msgType", "800");
			transactionData.put("msgCode", "51");
			break;
		case ReadCard:
			transactionData.put("msgType", "800");
			transactionData.put("msgCode", "40");
			break;
		case ReconciliationFleet:
			transactionData.put("msgType", "500");
			transactionData.put("msgCode", "40");
			break;
		case ReconciliationTaxi:
			transactionData.put("msgType", "500");
			transactionData.put("msgCode", "50");
			break;
		// The start, middle and end stages of a sale share one code pair, so these two fields do
		// not tell the stages apart.
		case SaleFleetEnd:
		case SaleFleetMiddle:
		case SaleFleetStart:
			transactionData.put("msgType", "200");
			transactionData.put("msgCode", "40");
			break;
		case SaleTaxiEnd:
		case SaleTaxiMiddle:
		case SaleTaxiStart:
			transactionData.put("msgType", "200");
			transactionData.put("msgCode", "50");
			break;
		case VoidFleet:
		case VoidFleetEnd:
			transactionData.put("msgType", "200");
			transactionData.put("msgCode", "42");
			break;
		case VoidTaxi:
		case VoidTaxiEnd:
			transactionData.put("msgType", "200");
			transactionData.put("msgCode", "52");
			break;
		// Execute and any other type set neither field, so any msgType and msgCode already in the
		// request are sent unchanged.
		default:
			break;
		}

		iTransactionProcessing transactionProcessing = null;
		try {
			TagBuffer tbReq = new TagBuffer(transactionData);
			String reqStr = builder.build(tbReq);
			String host = serviceData.get("host");
			// A missing or non-numeric port throws NumberFormatException before any connection is
			// opened; a missing host is passed on as null.
			int port = Integer.parseInt(serviceData.get("port"));

			// A new processing object is created for each call and released in the finally block,
			// even when the exchange or decoding throws.
			transactionProcessing = new TransactionProcessing(host, port);
			String responseStr = transactionProcessing.getFleetAndTaxiClubResponse(reqStr, logEntity);
		    TagBuffer result = new TagBuffer();
		    try{ result.decodeTagBuffer(responseStr);
			}catch(IllegalArgumentException e) {
				// ParseResponseException carries the raw response string along with the parser's
				// message.
				throw new ParseResponseException(e.getMessage(), responseStr);
			}
			// responseCode is read from the decoded reply only for the log; the whole buffer is
			// returned.
			log.info(logEntity.toString("Transaction is finished RC=" + result.get("responseCode")));
			return result;
		} finally {
			if (transactionProcessing != null) {
				transactionProcessing.destroy();
			}
		}
	}
	
	/**
	 * Each endpoint below fixes only the path, the log message and the transaction type; all
	 * differences in behaviour come from the switch in process.
	 */
	@RequestMapping(path = "/salefleetstart", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleFleetStart(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("salefleetstart", "Salefleetstart transaction.", TransactionTypeFleetAndTaxiClub.SaleFleetStart, obj);
	}
	
	@RequestMapping(path = "/salefleetmiddle", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleFleetMiddle(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("salefleetmiddle", "Salefleetmiddle transaction.", TransactionTypeFleetAndTaxiClub.SaleFleetMiddle, obj);
	}
	
	@RequestMapping(path = "/salefleetend", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleFleetEnd(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("salefleetend", "Salefleetend transaction.", TransactionTypeFleetAndTaxiClub.SaleFleetEnd, obj);
	}
	
	@RequestMapping(path = "/voidfleet", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse voidFleet(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("voidfleet", "Voidfleet transaction.", TransactionTypeFleetAndTaxiClub.VoidFleet, obj);
	}
	
	@RequestMapping(path = "/voidfleetend", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse voidFleetEnd(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("voidfleetend", "Voidfleetend transaction.", TransactionTypeFleetAndTaxiClub.VoidFleetEnd, obj);
	}
	
	@RequestMapping(path = "/reconciliationfleet", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse reconciliationFleet(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("reconciliationfleet", "Reconciliationfleet transaction.", TransactionTypeFleetAndTaxiClub.ReconciliationFleet, obj);
	}
	
	@RequestMapping(path = "/saletaxistart", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleTaxiStart(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("saletaxistart", "Saletaxistart transaction.", TransactionTypeFleetAndTaxiClub.SaleTaxiStart, obj);
	}
	
	@RequestMapping(path = "/saletaximiddle", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleTaxiMiddle(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("saletaximiddle", "Saletaximiddle transaction.", TransactionTypeFleetAndTaxiClub.SaleTaxiMiddle, obj);
	}
	
	@RequestMapping(path = "/saletaxiend", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse saleTaxiEnd(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("saletaxiend", "Saletaxiend transaction.", TransactionTypeFleetAndTaxiClub.SaleTaxiEnd, obj);
	}
	
	@RequestMapping(path = "/voidtaxi", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse voidTaxi(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("voidtaxi", "Voidtaxi transaction.", TransactionTypeFleetAndTaxiClub.VoidTaxi, obj);
	}
	
	@RequestMapping(path = "/voidtaxiend", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse voidTaxiEnd(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("voidtaxiend", "Voidtaxiend transaction.", TransactionTypeFleetAndTaxiClub.VoidTaxiEnd, obj);
	}
	
	@RequestMapping(path = "/reconciliationtaxi", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse reconciliationTaxi(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("reconciliationtaxi", "Reconciliationtaxi transaction.", TransactionTypeFleetAndTaxiClub.ReconciliationTaxi, obj);
	}
	
	@RequestMapping(path = "/readcard", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse readCard(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("readcard", "Readcard transaction.", TransactionTypeFleetAndTaxiClub.ReadCard, obj);
	}
	
	@RequestMapping(path = "/pricechange", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse priceChange(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("pricechange", "Pricechange transaction.", TransactionTypeFleetAndTaxiClub.PriceChange, obj);
	}
	
	@RequestMapping(path = "/pricechangetaxi", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse priceChangeTaxi(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("pricechangetaxi", "Pricechangetaxi transaction.", TransactionTypeFleetAndTaxiClub.PriceChangeTaxi, obj);
	}
	
	/**
	 * Execute falls to the default branch of the switch, so msgType and msgCode come from the
	 * request itself.
	 */
	@RequestMapping(path = "/execute", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HttpResponse execute(@RequestBody RequestStructure obj) throws TimeOutException, InterruptedException, IOException {
		return process("execute", "Execute transaction.", TransactionTypeFleetAndTaxiClub.Execute, obj);
	}

	/**
	 * Only MainException is mapped here, and the endpoint runnable also calls this method
	 * directly. The message comes from the wrapped exception, and Incorect data. is used when that
	 * message is null or empty.
	 */
	@ExceptionHandler(MainException.class)
	@ResponseBody
	HttpResponse errHandle(MainException ex) {		
		HttpResponse response = new HttpResponse();
		if (ex.ex.getMessage() != null && !ex.ex.getMessage().isEmpty()) {
			response.error = ex.ex.getMessage();
		} else {
			response.error = "Incorect data.";
		}
		return response;
	}
}
