package Main.Remote.TableView.Common.client;

import java.io.Serializable;

/**
 * A column of a table: its name and friendly name.
 */
public class CommonTableColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String friendlyName;

	public CommonTableColumn(String name, String friendlyName) {
		this.name = name;
		this.friendlyName = friendlyName;
	}
}
