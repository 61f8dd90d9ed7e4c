package Main.Remote.TableView.Common.client;

import java.io.Serializable;

/**
 * A table of a module, with the module's description.
 */
public class tableName implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String module;
	private final String description;
	private final String table;

	public tableName(String module, String description, String table) {
		this.module = module;
		this.description = description;
		this.table = table;
	}

	/** "module:table", the name the table view asks for */
	@Override
	public String toString() {
		return module + ":" + table;
	}
}
