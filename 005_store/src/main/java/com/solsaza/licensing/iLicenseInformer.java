package com.solsaza.licensing;

/**
 * Licence information read from an opened restrictions store.
 */
public interface iLicenseInformer {

	String getLicensee();

	String getLicensor();

	String getNote();

	/**
	 * @return the names of the top-level restrictions
	 */
	String[] getRestrictions();

	/**
	 * @return the names of the restrictions below the given scope
	 */
	String[] getRestrictions(String scope);
}
