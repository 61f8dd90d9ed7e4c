package Main.Remote.TableView.Common.client;

import java.io.Serializable;

/**
 * A filter of table rows.
 */
public class CommonDataFilter implements Serializable {

	private static final long serialVersionUID = 1L;
}
