/*
 * Opens a restrictions store when the plugin starts, then answers licensing queries by passing
 * each call straight to that store: whether an id is allowed, its delay, uptime maximum, maximum
 * count, composite id and valid-until value. Start must run before any query, because the store is
 * created there. A failed open is only logged, so startup goes on.
 */
package Main.Classes;

import Main.Classes.Util.DiskTools;
import Main.Interfaces.iPluginHolder;

import com.solsaza.licensing.LicensingObjectFactory;
import com.solsaza.licensing.store.XmlLicence;

import java.io.File;

import org.apache.log4j.Logger;

public class LicenseStorageAndValidator extends LicenseStoragePlugins
implements LicensingObjectFactory.iLicenseValidator{

	/**
	 * Файл с токенами для рестрикций
	 */
	private static final String licenseFileName = "restrictions.lic";

	private static final Logger log = Logger.getLogger(LicenseStoragePlugins.class);

	/**
	 *  Интерфейс проверки ограничений
	 */
	private XmlLicence validator;

	@Override
	public void Start(iPluginHolder holder) throws Exception {
		super.Start(holder);
		validator = new XmlLicence();
		try {
			validator.openRestrictionsStore(new File(getLicensePath()));
		} catch (Exception e) {
			log.error("Could not load restrictions, file \"restrictions.lic\" does not exists or invalid.", e);
		}
	}

	/**
	 * Uses the configured disk path joined with the file name, but only when configuration exists
	 * and that file is present. Otherwise it returns the bare name, which File resolves against
	 * the working directory.
	 */
	private String getLicensePath()
	{
		String res = licenseFileName;
		if( DiskTools.isAlreadyConfigured() )
		{
			res = DiskTools.getPath()+File.separator+res;
			File f = new File(res);
			if(!f.exists()) res = licenseFileName;
		}
		log.trace("getting license from "+res);

		return res;
	}


	public boolean isAllowed(String id) {
		return validator.isAllowed(id);
	}

	public long getDelay(String id) {
		return validator.getDelay(id);
	}

	public long getUptimeMaximum(String id) {
		return validator.getUptimeMaximum(id);
	}

	public int getMaxCount(String id) {
		return validator.getMaxCount(id);
	}

	public String getCompositeId(String scope, String id, String... ids) {
		return validator.getCompositeId(scope, id, ids);
	}

	public long getValidUntil(String id) {
		return validator.getValidUntil(id);
	}
}
