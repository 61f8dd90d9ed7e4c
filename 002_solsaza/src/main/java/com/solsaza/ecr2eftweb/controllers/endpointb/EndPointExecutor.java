/*
 * Gates a single background job, called endpoint B, behind a busy flag and a reachability probe.
 * proceed first checks the flag, then probes the target URL, either with a plain TCP connect or
 * through RestClient when checkByHeadRequest is true. It then hands the job to execute, which
 * claims the flag with compare-and-set and runs the job on a one-thread pool that clears the flag
 * when the job ends. The outcome is reported only through HttpResponse.error, which stays unset
 * when the job was accepted. Settings come from properties with defaults, and the setters can
 * override them at runtime.
 */
package com.solsaza.ecr2eftweb.controllers.endpointb;

import com.solsaza.ecr2eftweb.controllers.HttpResponse;
import com.solsaza.ecr2eftweb.log.LogEntity;
import com.solsaza.ecr2eftweb.rest.RestClient;
import com.solsaza.ecr2eftweb.structures.RequestStructure;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EndPointExecutor {

	private static Logger log = LoggerFactory.getLogger(EndPointExecutor.class);


	@Value("${endpoint.check.head:false}")
	private boolean checkByHeadRequest;

	@Value("${endpoint.enabled:true}")
	private boolean isEndPoointEnabled;

	@Value("${endpoint.url.fromrequest:true}")
	private boolean isEndPoointUrlFromRequest;

	@Value("${endpoint.url:http://localhost:8082/endpointB}")
	private String endPoointUrl;

	@Value("${endpoint.read.timeout:30000}")
	private int readingTimeoutMs;

	/**
	 * One worker thread, so only one job can run at a time; the busy flag stops a second job from
	 * even being queued behind it.
	 */
	ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	private final AtomicBoolean busy = new AtomicBoolean(false);

	private boolean isBusy() {
		return busy.get();
	}

	private boolean execute(Runnable runnable) throws InterruptedException {
		// compareAndSet lets only one caller win, even if two callers both passed the isBusy check
		// in proceed at the same moment.
		if (!busy.compareAndSet(false, true))
			return false;
		try {
			executor.submit(() -> {
				try {
					runnable.run();
				} finally {
					// Runs in finally, so the flag is cleared even when the job throws.
					busy.set(false);
				}
			});
		} catch (RuntimeException e) {
			// If submit itself fails, for example by rejecting the task, the flag is released so
			// that later calls are not refused as busy forever.
			busy.set(false);
			throw e;
		}
		return true;
	}

	public boolean isEnabled() {
		return isEndPoointEnabled;
	}


	private boolean isAvailable(String endPoint) {
		String url = getEndPointUrl(endPoint);

		// Without the HEAD check, reachability means a successful TCP connect, and
		// readingTimeoutMs is used as the connect timeout.
		if (!checkByHeadRequest) {
			try {
				URL endPointUrl = new URL(url);
				try{

					try (Socket socket = new Socket()) {
						// getPort returns -1 when the URL names no port, so the scheme's default
						// is used instead: 80 for http, 443 for https.
						socket.connect(new InetSocketAddress(endPointUrl.getHost(), endPointUrl.getPort() == -1 ? endPointUrl.getDefaultPort() : endPointUrl.getPort()), readingTimeoutMs);
						if (socket.isConnected()){
							socket.close();
							return true;
						}
						socket.close();
					}
					
				}catch (Exception e){
					return false;
				}
				return false;
			}
			catch (Exception e){
				// Any exception, such as a malformed URL, counts as unavailable.
				return false;
			}
		}

		if (RestClient.isAvailable(url,null))
			return true;
		else return false;
	}


	/**
	 * Returns the URL from the request, even a null one, when the fromrequest flag is set;
	 * otherwise it returns the configured URL.
	 */
	public String getEndPointUrl(String fromRequest) {
		String url = fromRequest;
		if (!isEndPoointUrlFromRequest)
			url = endPoointUrl;
		return url;
	}


	public int getReadingTimeoutMs(){
		return readingTimeoutMs;
	}


	/**
	 * Returns the non-empty "responseEndpoint" service value, or null when the key is absent or
	 * the value is empty; a value that is not a String makes the cast throw.
	 */
	public String getEndPoint(RequestStructure obj){
		if (obj.getServiceData().containsKey("responseEndpoint")){
			String endPoint = (String)obj.getServiceData().get("responseEndpoint");
			if (!endPoint.isEmpty())
				return endPoint;
		}
		return null;
	}


	/**
	 * The error is THE_EFTPOS_IS_BUSY or ENDPOINT_B_IS_UNAVAILABLE, and is left unset when the job
	 * was submitted.
	 */
	public HttpResponse proceed(LogEntity logEntity, String checkUrl, Runnable processMethod) throws InterruptedException {
		log.debug(logEntity.toString("Endpoint B is selected"));
		HttpResponse response = new HttpResponse();
		if (isBusy()) {
			log.debug(logEntity.toString("Endpoint B is busy"));
			response.error = "THE_EFTPOS_IS_BUSY";
		}
		else {
			if (!isAvailable(checkUrl)){
				log.debug(logEntity.toString("Endpoint B is unavailable"));
				response.error = "ENDPOINT_B_IS_UNAVAILABLE";
			}
			else {
				// This can still return false if another caller claimed the flag between the
				// isBusy check and this call.
				boolean executionStatus = execute(processMethod);
	
				if (executionStatus == false) {
					response.error = "THE_EFTPOS_IS_BUSY";
				}
				
			}
		}
		return response;
	}

	public boolean isCheckByHeadRequest() {
		return checkByHeadRequest;
	}
	
	public void setCheckByHeadRequest(boolean checkByHeaderRequest) {
		this.checkByHeadRequest = checkByHeaderRequest;
	}


	public boolean isEndPoointEnabled() {
		return isEndPoointEnabled;
	}

	public void setEndPoointEnabled(boolean isEndPoointEnabled) {
		this.isEndPoointEnabled = isEndPoointEnabled;
	}

	public boolean isEndPoointUrlFromRequest() {
		return isEndPoointUrlFromRequest;
	}

	public void setEndPoointUrlFromRequest(boolean isEndPoointUrlFromRequest) {
		this.isEndPoointUrlFromRequest = isEndPoointUrlFromRequest;
	}
	
	public String getEndPoointUrl() {
		return endPoointUrl;
	}

	public void setEndPoointUrl(String endPoointUrl) {
		this.endPoointUrl = endPoointUrl;
	}
	
	public void setReadingTimeoutMs(int readingTimeout) {
		this.readingTimeoutMs = readingTimeout;
	}

}
