/*
 * A serializable set of final fields describing one parameter for a remote editor; of the members
 * shown, only toString reads them.
 */
package Main.Remote.ParamModification.Common.client;

import java.io.Serializable;

/**
 * A parameter sent to a remote editor: name, friendly name, value, description, and the limits.
 */
public class SendableParameter implements Serializable {

	/**
	 * Keeps the serialized form's version fixed, so both ends of a transfer agree on it.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String friendlyName;
	private final Object value;
	private final String description;
	private final boolean readOnly;
	private final int min;
	private final int max;

	public SendableParameter(String name, String friendlyName, Object value, String description, boolean readOnly, int min, int max) {
		this.name = name;
		this.friendlyName = friendlyName;
		this.value = value;
		this.description = description;
		this.readOnly = readOnly;
		this.min = min;
		this.max = max;
	}

	@Override
	public String toString() {
		// A value of 1099 under the name "port" gives "port=1099"; a null value gives "port=null".
		return name + "=" + value;
	}
}
