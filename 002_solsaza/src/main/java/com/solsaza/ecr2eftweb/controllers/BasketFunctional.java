/*
 * Exposes basket-editing REST endpoints that are active only under the Spring profile
 * basketFunctional. Each endpoint reads the basketData map from a JSON body, checks that ecrId is
 * present for the data operations, and delegates to BasketDataService or BasketVoidSender. It then
 * wraps the returned integer as the text value result in a BasketHttpResponse. errHandle2 turns
 * any exception thrown by an endpoint into a response that carries only an error message.
 */
package com.solsaza.ecr2eftweb.controllers;

import com.solsaza.ecr2eftweb.basket.sender.BasketVoidSender;
import com.solsaza.ecr2eftweb.basket.service.BasketDataService;
import com.solsaza.ecr2eftweb.structures.BasketHttpResponse;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Profile("basketFunctional")
public class BasketFunctional {

	private static Logger log = LoggerFactory.getLogger(BasketFunctional.class);
	
	@Autowired
	BasketDataService basketDataService;
	
	@Autowired
	BasketVoidSender basketVoidSender;
	
	@RequestMapping(path = "/addbarcode", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public BasketHttpResponse addBarcode(@RequestBody BasketHttpRequest req) throws Throwable {
		Map<String, String> entity = req.getBasketData();
		if(verify(entity) == false) {
			throw new Throwable("ecrId not found");
		}
		Integer result = basketDataService.addBarcode(entity);
		
		BasketHttpResponse bs = new BasketHttpResponse();
		bs.basketData.put("result", result.toString());
		if (log.isDebugEnabled()) {
			log.debug("Save record in basket with ecrId={} barcode={}; quantity={}; productDescriptor={}; productCategory={}; unitPrice={} ",				
				entity.get("ecrId"), entity.get("barcode"), entity.get("quantity"),
				entity.get("productDescriptor"), entity.get("productCategory"), entity.get("unitPrice"));
		}
		return bs;
	}
	
	@RequestMapping(path = "/removebarcode", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public BasketHttpResponse removeBarcode(@RequestBody BasketHttpRequest req) throws Throwable {
		Map<String, String> entity = req.getBasketData();
		if(verify(entity) == false) {
			throw new Throwable("ecrId not found");
		}
		Integer result = basketDataService.removeBarcode(entity);

		BasketHttpResponse bs = new BasketHttpResponse();
		bs.basketData.put("result", result.toString());
		if (log.isDebugEnabled()) {
			// A result of 0 is logged as a removal and any other value as not found; the raw
			// number is returned to the caller in result either way.
			if(result == 0) {
				log.debug("Remove barcode in basket with ecrId={} barcode={};",
					entity.get("ecrId"), entity.get("barcode"));
			}else {
				log.debug("Barcode={} not found in basket with ecrId={};",
						entity.get("barcode"), entity.get("ecrId"));
			}
		}
		return bs;
	}
	
	@RequestMapping(path = "/editrecord", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public BasketHttpResponse editRecord(@RequestBody BasketHttpRequest req) throws Throwable {
		Map<String, String> entity = req.getBasketData();
		if(verify(entity) == false) {
			throw new Throwable("ecrId not found");
		}
		Integer result = basketDataService.editRecord(entity);

		BasketHttpResponse bs = new BasketHttpResponse();
		bs.basketData.put("result", result.toString());
		if (log.isDebugEnabled()) {
			if(result == 0) {
				log.debug("Edit record barcode in basket with ecrId={}; barcode={}; quantity={};",
						entity.get("ecrId"), entity.get("barcode"), entity.get("quantity"));
			}else {
				log.debug("Barcode={} not found in basket with ecrId={};",
						entity.get("barcode"), entity.get("ecrId"));
			}
		}
		return bs;
	}
	
	@RequestMapping(path = "/voidbasket", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public BasketHttpResponse voidBasket(@RequestBody BasketHttpRequest req)
			throws ClientProtocolException, IOException {
		Map<String, String> entity = req.getBasketData();

		// There is no ecrId check here: the void is keyed only on uniqueTxnId and tid, which are
		// passed through as given, including null when absent.
		Integer result = basketVoidSender.voidTrxn(entity.get("uniqueTxnId"), entity.get("tid"));

		BasketHttpResponse bs = new BasketHttpResponse();
		bs.basketData.put("result", result.toString());
		log.debug("Void basket is succesful with uniqTrxnId={}; tid={}",
			entity.get("uniqueTxnId"), entity.get("tid"));
		return bs;
	}
	
	@RequestMapping(path = "/clearbasket", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public BasketHttpResponse clearBasket(@RequestBody BasketHttpRequest req) throws Throwable {
		Map<String, String> entity = req.getBasketData();
		if(verify(entity) == false) {
			throw new Throwable("ecrId not found");
		}
		basketDataService.clearBasket(entity);

		BasketHttpResponse bs = new BasketHttpResponse();
		// clearBasket returns nothing, so result is always 0 when it returns normally; a failure
		// reaches errHandle2 instead.
		bs.basketData.put("result", "0");
		log.debug("Basket clear with ecrId={}", entity.get("ecrId"));
		return bs;
	}
	
	@ExceptionHandler(Throwable.class)
	@ResponseBody
	BasketHttpResponse errHandle2(Throwable ex) {
		// Handles every Throwable from this controller's endpoints, including the ones thrown
		// deliberately above; an exception with a null or empty message yields the generic text
		// Incorect data.
		log.error("", ex);
		BasketHttpResponse response = new BasketHttpResponse();
		if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
			response.error = ex.getMessage();
		} else {
			response.error = "Incorect data.";
		}
		return response;
	}
	
	private boolean verify(Map<String, String> entity) {
		// A missing key and an empty string both fail the check, so a request with ecrId set to an
		// empty string is rejected just like one without ecrId.
		if(entity.get("ecrId") == null || entity.get("ecrId").isEmpty()) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * The JSON object under the key basketData is bound into this map through the setter; its keys
	 * are the field names the endpoints read, such as ecrId, barcode, quantity, uniqueTxnId and
	 * tid.
	 */
	private static class BasketHttpRequest {
		private Map<String, String> basketData;

		public Map<String, String> getBasketData() {
			return basketData;
		}

		public void setBasketData(Map<String, String> basketData) {
			this.basketData = basketData;
		}
	}
}
