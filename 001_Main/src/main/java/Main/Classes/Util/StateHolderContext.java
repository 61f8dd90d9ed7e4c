/*
 * Holds three context strings (communication, protocol and forward host) that together identify a
 * state, builds a dash-joined display name from them, and matches them against given values.
 * Matching is exact and null-aware: a null field matches only a null argument. The shorter compare
 * overloads check fewer fields, so callers pick the overload by how many parts they care about.
 */
package Main.Classes.Util;

public class StateHolderContext {
	private String communicationContext;
	private String protocolContext;
	private String forwardHostContext;

	/**
	 * @return the forwardHostContext
	 */
	public String getForwardHostContext() {
		return forwardHostContext;
	}

	/**
	 * @param forwardHostContext
	 *            the forwardHostContext to set
	 */
	public void setForwardHostContext(String forwardHostContext) {
		this.forwardHostContext = forwardHostContext;
	}

	/**
	 * Fields are set through the setters, so each value is stored as given; no part is required,
	 * and any may be null.
	 */
	public StateHolderContext(String communication, String protocol, String forward) {
		setCommunicationContext(communication);
		setProtocolContext(protocol);
		setForwardHostContext(forward);
	}

	public String getCommunicationContext() {
		return communicationContext;
	}

	public void setCommunicationContext(String communicationContext) {
		this.communicationContext = communicationContext;
	}

	public String getProtocolContext() {
		return protocolContext;
	}

	public void setProtocolContext(String protocolContext) {
		this.protocolContext = protocolContext;
	}

	/**
	 * Skips null or empty parts and puts a dash only before protocol and forward host; e.g.
	 * ("tcp","http","h1") gives "tcp-http-h1", (null,"http",null) gives "-http", and all parts
	 * empty give "".
	 */
	public String getContextName() {
		StringBuilder sb = new StringBuilder();
		if (communicationContext != null && communicationContext.length() > 0) {
			sb.append(communicationContext);
		}
		if (protocolContext != null && protocolContext.length() > 0) {
			sb.append("-").append(protocolContext);
		}
		if (forwardHostContext != null && forwardHostContext.length() > 0) {
			sb.append("-").append(forwardHostContext);
		}
		return sb.toString();
	}

	public boolean compare(String communicationProtocolContext, String protocolContext,
			String forwardHostContext) {
		return compareStrings(this.communicationContext, communicationProtocolContext) &&
				compareStrings(this.forwardHostContext, forwardHostContext) &&
				compareStrings(this.protocolContext, protocolContext);
	}

	/**
	 * Ignores the forward host, so contexts that differ only in it still match.
	 */
	public boolean compare(String communicationProtocolContext, String messagingContext) {
		return compareStrings(this.communicationContext, communicationProtocolContext) &&
				compareStrings(this.protocolContext, messagingContext);
	}

	public boolean compare(String communicationProtocolContext) {
		return compareStrings(this.communicationContext, communicationProtocolContext);
	}

	public boolean compare(StateHolderContext o) {
		return compareStrings(o.communicationContext, this.communicationContext) &&
				compareStrings(o.forwardHostContext, this.forwardHostContext) &&
				compareStrings(o.protocolContext, this.protocolContext);
	}

	/**
	 * True when both are null or both hold the same characters (compareTo returns 0); one null
	 * against a non-null is false.
	 */
	private boolean compareStrings(String str1, String str2) {
		if (str1 == null) {
			if (str2 == null) {
				return true;
			}
			return false;
		}
		if (str2 == null) {
			return false;
		}
		if (str1.compareTo(str2) == 0) {
			return true;
		}
		return false;
	}

}
