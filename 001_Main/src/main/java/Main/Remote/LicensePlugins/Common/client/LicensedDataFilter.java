package Main.Remote.LicensePlugins.Common.client;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One licence UUID: its validity {start, finish}, its activity flag and its plug-ins with their flags.
 */
public class LicensedDataFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date[] validity;
	private boolean enabled;
	private final Map<String, Boolean> plugins = new HashMap<String, Boolean>();

	public LicensedDataFilter(Date[] validity, boolean enabled) {
		this.validity = validity;
		this.enabled = enabled;
	}

	public Date[] getValidity() {
		return validity;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void addPlugin(String name, boolean enabled) {
		plugins.put(name, enabled);
	}

	public Map<String, Boolean> getPlugins() {
		return plugins;
	}

	/** @return true when the date lies within the validity */
	public boolean isValidity(Date date) {
		return !date.before(validity[0]) && !date.after(validity[1]);
	}

	/** Widens the validity to cover the other one too. */
	public void additionTwoLicenses(Date[] other) {
		Date start = other[0].before(validity[0]) ? other[0] : validity[0];
		Date finish = other[1].after(validity[1]) ? other[1] : validity[1];
		validity = new Date[] { start, finish };
	}
}
