/*
 * Maps a protocol version string to a new request builder on each call.
 */
package com.solsaza.eft.protocol.request.builders;

import com.solsaza.eft.protocol.EftRequestBuilder;

public class EftRequestBuilders {

	public static EftRequestBuilder getBuilder(String eftVersion) {
		
		// Only "1.20" is recognised; any other version throws RuntimeException, and a null version
		// fails in the string switch.
		switch (eftVersion) {
			case "1.20":
				return new EftRequestBuilderImplVersion20();
		    default:
		        throw new RuntimeException("Version of protocol unsuported");
		}
	}
}
