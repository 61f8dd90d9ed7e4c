package com.solsaza.licensing;

/**
 * Hands out an object only when the licence validator allows its class.
 */
public class LicensingObjectFactory {

	/**
	 * Answers restriction queries for ids such as "pkg1.modifyBeans.createBean".
	 */
	public interface iLicenseValidator {

		boolean isAllowed(String id);

		long getDelay(String id);

		long getUptimeMaximum(String id);

		int getMaxCount(String id);

		String getCompositeId(String scope, String id, String... composite);

		long getValidUntil(String id);
	}

	/**
	 * @param instance the object to hand out
	 * @param iface the interface the caller will use it through
	 * @param validator the licence restrictions
	 * @return instance itself, when validator allows the fully qualified name of its class
	 * @throws IllegalAccessException when the licence does not allow the class
	 */
	public Object get(final Object instance, final Class<?> iface, final iLicenseValidator validator)
			throws IllegalAccessException {
		final String id = instance.getClass().getName();
		if (!validator.isAllowed(id)) {
			throw new IllegalAccessException("No licence for " + id + " as " + iface.getName());
		}
		return instance;
	}
}
