/*
 * Holds a wait-on-host message with a session id, a message code and a timeout, using the
 * WAIT_ON_HOST layout and the fixed msgType "810".
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class WaitOnHost extends Ecr2EftStructure {
	
	public WaitOnHost(List<String> list) {
		// The list needs at least three entries, in the order sessionId, msgCode, timeout.
		this(list.get(0),list.get(1),list.get(2));
	}

	public WaitOnHost(final String sessionId, final String msgCode, final String timeout) {
		describeStructure.addAll(DescribeStructure.WAIT_ON_HOST.getDescribe());

		fields.put("sessionId", sessionId);
		fields.put("msgType", "810");
		fields.put("msgCode", msgCode);
		fields.put("timeout", timeout);
	}
	@Override
	public String getSessionId() {
		return fields.get("sessionId");
	}
	@Override
	public String getMsgCode() {
		return fields.get("msgCode");
	}
	
	public String getTimeout() {
		return fields.get("timeout");
	}
}
