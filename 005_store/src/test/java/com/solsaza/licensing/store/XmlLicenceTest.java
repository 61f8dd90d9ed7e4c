package com.solsaza.licensing.store;

import static org.junit.jupiter.api.Assertions.*;

import com.solsaza.licensing.LicensingObjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L1: without a licence the store stays closed and every id is refused. */
class XmlLicenceTest {

	@Test
	void refusesEverythingWithoutALicence(@TempDir Path dir) throws Exception {
		// Plain XML is no licence: the decrypter refuses it, so no store is opened.
		File lic = Files.writeString(dir.resolve("restrictions.lic"),
				"<licence licensee=\"x\"><a name=\"pkg\" validUntil=\"" + Long.MAX_VALUE + "\"/></licence>").toFile();
		XmlLicence licence = new XmlLicence();
		assertThrows(Exception.class, () -> licence.openRestrictionsStore(lic));

		assertFalse(licence.isAllowed("pkg"));
		assertEquals(0L, licence.getValidUntil("pkg"));
		assertEquals(0L, licence.getDelay("pkg"));
		assertEquals(0L, licence.getUptimeMaximum("pkg"));
		assertEquals(0, licence.getMaxCount("pkg"));
		assertNull(licence.getLicensee());
		assertArrayEquals(new String[0], licence.getRestrictions());
		assertArrayEquals(new String[0], licence.getRestrictions("pkg"));

		// The licence gate hands out no object the validator refuses.
		assertThrows(IllegalAccessException.class,
				() -> new LicensingObjectFactory().get(new StringBuilder(), CharSequence.class, licence));
	}

	@Test
	void compositeIdLeavesOutEmptyParts() {
		XmlLicence licence = new XmlLicence();
		assertEquals("a.b.c", licence.getCompositeId("a", "b", "c"));
		assertEquals("b", licence.getCompositeId("", "b"));
		assertEquals("a", licence.getCompositeId("a", ""));
	}
}
