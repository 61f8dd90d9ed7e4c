/*
 * Sends JSON POST requests and HEAD probes through the Jersey JAX-RS client and reports each
 * outcome as a boolean that is true only for HTTP status 200. doRequest serializes any request
 * object with Gson and posts it to url plus path. isAvailable checks whether a URL answers a HEAD
 * request. Each call builds its own Client and closes it in a finally block, so calls share no
 * connection state.
 */
package com.solsaza.ecr2eftweb.rest;

import com.google.gson.Gson;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient<T>{
	
	private static Logger log = LoggerFactory.getLogger(RestClient.class);
	 	/**
	 	 * The timeout argument sets the read timeout in milliseconds, while the connect timeout is
	 	 * fixed at 10000 ms; an exception thrown by the post goes to the caller after the client
	 	 * is closed.
	 	 */
	 	public boolean doRequest(String url, String path, T request, int timeout){
	        Response rsp = null;
	        Client client = null;
	        WebTarget target = null;
	        
	        client = ClientBuilder.newClient();
	        try{
	        client.property(ClientProperties.READ_TIMEOUT, timeout);
	        client.property(ClientProperties.CONNECT_TIMEOUT, 10000);
	        target = client.target(url);
	        target = target.path(path);
	        
	        Gson gson = new Gson();
	        String input = gson.toJson(request);
	        
	        rsp = target.request(MediaType.APPLICATION_JSON).post(Entity.entity(input, MediaType.APPLICATION_JSON), Response.class);
	        
	        try{
	        	// Buffering lets the body be read for the debug log without consuming it, and any
	        	// failure while logging is caught so it cannot change the status result.
	        	rsp.bufferEntity();
	        	if(!rsp.hasEntity())
	        		log.debug("Response has not any entity");
	        	else
	        		log.debug("Response entity: " +  (String)rsp.readEntity(String.class));
	        }catch(Exception e){
	        	log.debug("Debug error:",e);
	        }
	 
	        if(rsp.getStatus() != 200){
	            rsp.close();
	            return false;
	        }
	        rsp.close();
	        return true;
	        }finally{
	        	client.close();
	        }
	    }
	 
	    /**
	     * Uses short 1000 ms connect and read timeouts; a null path probes the base URL itself.
	     */
	    public static boolean isAvailable(String url,String path){
	        Response rsp = null;
	        Client client = null;
	        WebTarget target = null;
	 
	        client = ClientBuilder.newClient();
	        try{
	        client.property(ClientProperties.READ_TIMEOUT, 1000);
	        client.property(ClientProperties.CONNECT_TIMEOUT, 1000);
	        target = client.target(url);
	        if(path != null)
	            target = target.path(path);
	        // HEAD fetches only the status line and headers, so no body is transferred.
	        rsp = target.request().head();
	        if(rsp.getStatus() != 200){
	            rsp.close();
	            return false;
	        }
	        rsp.close();
	        return true;
	        }finally{
	        	client.close();
	        }
	    }
	 

}
