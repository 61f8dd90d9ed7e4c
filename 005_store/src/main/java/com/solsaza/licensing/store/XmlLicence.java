package com.solsaza.licensing.store;

import com.solsaza.licensing.LicensingObjectFactory;
import com.solsaza.licensing.decrypt.Decrypter;
import com.solsaza.licensing.iLicenseInformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlLicence implements LicensingObjectFactory.iLicenseValidator, iLicenseInformer {


	private final String NAME_ATTRIBUTE_NAME = "name",
			NAME_DELIMITER = ".",
			VALID_UNTIL_ATTRIBUTE_NAME = "validUntil",
			DELAY_ATTRIBUTE_NAME = "delay",
			UPTIME_LIMIT_ATTRIBUTE_NAME = "uptimeLimit",
			DATA_COUNT_LIMIT_ATTIBUTE_NAME = "dataCountMax";

	private String restrictionsStorePath;
	private Node restrictions;

	/**
	 * Set the path under which the restriction file is located.
	 * Use this for later opening the restriction store.
	 *
	 * @param p absolute path to the restriction file.
	 */
	public void setRestrictionsStorePath(final String p) {
		restrictionsStorePath = p;
	}

	/**
	 * @return the path to the restriction file
	 */
	public String getRestrictionsStorePath() {
		return restrictionsStorePath;
	}

	/**
	 * @throws Exception if either decoding or parsing fails.
	 */
	public void openRestrictionsStore() throws Exception {
		openRestrictionsStore(new File(restrictionsStorePath));
	}

	/**
	 * @param restrictionsStore File containing the license information
	 * @throws Exception if either decoding or parsing fails.
	 */
	public void openRestrictionsStore(final File restrictionsStore) throws Exception {
		// The path is stored before reading, so it reflects the last file attempted even when
		// decoding or parsing then throws.
		restrictionsStorePath = restrictionsStore.getAbsolutePath();
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		final DocumentBuilder db = dbf.newDocumentBuilder();

		// Every external entity resolves to empty content, so a DOCTYPE or entity reference in the
		// file never loads anything from disk or network.
		db.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(final String arg0, final String arg1)
					throws SAXException, IOException {
				return new InputSource(new StringReader(""));
			}
		});

		final InputStream in = new FileInputStream(restrictionsStore);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The whole file is decrypted into memory first; the parser only ever sees the decrypted
		// bytes.
		final Decrypter dec = new Decrypter();
		dec.decrypt(in, out);

		final Document dom = db.parse(new ByteArrayInputStream(out.toByteArray()));
		// Relies on the root element being the document's first child; a comment or processing
		// instruction placed before it would be taken instead.
		restrictions = dom.getFirstChild();
	}

	/**
	 * @param id unique id for the item in question in some popular format, e.g.
	 *        "pkg1.modifyBeans.createBean"
	 * @return true if a time restriction ("validUntil" information) is set for the id and the
	 *         current timestamp is before the time restriction value. false otherwise
	 */
	@Override
	public boolean isAllowed(final String id) {

		// No store opened means nothing is allowed.
		if( restrictions == null ) {
			return false;
		}
		final String expTime = getAttributeForId(id, VALID_UNTIL_ATTRIBUTE_NAME);
		if (expTime == null) {
			return false;
		}
		// validUntil is epoch milliseconds and must lie strictly in the future; a non-numeric
		// value throws NumberFormatException.
		return Long.parseLong(expTime) > (System.currentTimeMillis());
	}

	@Override
	public long getValidUntil(final String id)
	{
		if( restrictions == null ) {
			return 0L;
		}
		final String expTime = getAttributeForId(id, VALID_UNTIL_ATTRIBUTE_NAME);
		if (expTime == null) {
			return 0L;
		}
		return Long.parseLong(expTime);
	}

	private String getAttributeForId(final String id, final String attrName) {
		Node n = restrictions;
		String attr = null;
		// The bracket makes the dot literal in the regex; "pkg1.modifyBeans.createBean" yields
		// three segments, each matched against the name attribute one level deeper.
		for (final String i : id.split("[" + NAME_DELIMITER + "]")) {
			final NodeList children = n.getChildNodes();
			int j = 0;
			while (j < children.getLength()) {
				final NamedNodeMap attributes = children.item(j).getAttributes();
				final Node name = attributes == null ? null : attributes
						.getNamedItem(NAME_ATTRIBUTE_NAME);
				if (name != null && name.getNodeValue().equals(i)) {
					n = children.item(j);
					// attr keeps the value from the deepest matched node that has it, so a
					// validUntil on "pkg1" also applies to "pkg1.modifyBeans" unless that node
					// sets its own.
					if( n.getAttributes() != null && n.getAttributes().getNamedItem(attrName) != null )
						attr = n.getAttributes().getNamedItem(attrName).getNodeValue();
					break;
				}
				// No child matched this segment, so the nearest ancestor's value found so far is
				// returned.
				if (j == n.getChildNodes().getLength() - 1) {
					return attr;
				}
				++j;
			}
		}
		return attr;
	}

    /**
     *
     * @param id of the item to be checked for a delay
     * @return the delay or 0 if no such restriction is defined
     */
    @Override
	public long getDelay(final String id) {
		if (restrictions == null) {
			return 0L;
		}
		final String delay = getAttributeForId(id, DELAY_ATTRIBUTE_NAME);
		if( delay == null ) {
			return 0L;
		} else {
			return Long.parseLong(delay);
		}
	}

    /**
     * <p>
     * The item with name id gets uptime metered. The maximum value for this uptime is given by the restriction file
     * </p>
     * @param id of the item we want to read uptime data for
     * @return the maximum uptime or 0 if no such restriction is defined
     */
    @Override
	public long getUptimeMaximum(final String id) {
		if (restrictions == null) {
			return 0L;
		}
		final String uptimeLimit = getAttributeForId(id, UPTIME_LIMIT_ATTRIBUTE_NAME);
		if (uptimeLimit == null) {
			return 0L;
		}
		return Long.parseLong(uptimeLimit);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public int getMaxCount (final String id){
		if (restrictions == null) {
			return 0;
		}
		final String dataCountMax = getAttributeForId(id, DATA_COUNT_LIMIT_ATTIBUTE_NAME);
		if (dataCountMax == null) {
			return 0;
		}
		// Values outside the int range throw NumberFormatException.
		return Integer.parseInt(dataCountMax);
	}

	/**
	 * Format is <b>scope.id.composite</b>
	 * If either the scope or id is empty, it is left out.
	 *
	 * @param scope
	 * @param id
	 * @param composite
	 * @return the concatenation of the given parameters with schematics as declared in this methods documentation
	 */
	@Override
	public String getCompositeId(final String scope, final String id, final String... composite){
		// Examples: ("a","b","c") gives "a.b.c", ("","b") gives "b", ("a","") gives "a".
		String coId = scope + NAME_DELIMITER + id;
		if (scope.isEmpty()) {
			coId = id;
		}
		if (id.isEmpty()) {
			coId = scope;
		}
		// Every composite part is appended with a leading dot, even when scope and id are both
		// empty.
		for( final String i : composite ) {
			coId += NAME_DELIMITER + i;
		}
		return coId;
	}
	/* License information */
	private static final String LICENSEE_ATTRIBUTE_NAME = "licensee";
	private static final String LICENSOR_ATTRIBUTE_NAME = "licensor";
	private static final String NOTE_ATTRIBUTE_NAME = "note";

	@Override
	public String getLicensee() {
		if (restrictions == null) {
			return null;
		}
		// Licence information is read from attributes of the root element itself.
		final NamedNodeMap attributes = restrictions.getAttributes();
		final Node node = attributes.getNamedItem(LICENSEE_ATTRIBUTE_NAME);
		return node == null ? null : node.getNodeValue();
	}

	@Override
	public String getLicensor() {
		if (restrictions == null) {
			return null;
		}
		final NamedNodeMap attributes = restrictions.getAttributes();
		final Node node = attributes.getNamedItem(LICENSOR_ATTRIBUTE_NAME);
		return node == null ? null : node.getNodeValue();
	}

	@Override
	public String getNote() {
		if (restrictions == null) {
			return null;
		}
		final NamedNodeMap attributes = restrictions.getAttributes();
		final Node node = attributes.getNamedItem(NOTE_ATTRIBUTE_NAME);
		return node == null ? null : node.getNodeValue();
	}

	/**
	 * Lists only direct children that carry a name attribute; text nodes have no attributes and
	 * are skipped.
	 */
	private String[] getRestrictions(final Node node) {
		if (node == null) {
			return new String[0];
		}
		final List<String> result = new LinkedList<>();
		final NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); ++j) {
			final NamedNodeMap attributes = children.item(j).getAttributes();
			final Node name = attributes == null ? null : attributes
					.getNamedItem(NAME_ATTRIBUTE_NAME);
			if (name != null) {
				result.add(name.getNodeValue());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getRestrictions() {
		return getRestrictions(restrictions);
	}

	/**
	 * Only the first top-level child whose name equals scope is listed; an unknown scope gives an
	 * empty array.
	 */
	@Override
	public String[] getRestrictions(final String scope) {
		if (restrictions == null) {
			return new String[0];
		}
		final NodeList children = restrictions.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			final NamedNodeMap attributes = children.item(i).getAttributes();
			final Node name = attributes == null ? null : attributes
					.getNamedItem(NAME_ATTRIBUTE_NAME);
			if (name != null && name.getNodeValue().equals(scope)) {
				final List<String> result = new LinkedList<>();
				// This local shadows the restrictions field inside the loop.
				final NodeList restrictions = children.item(i).getChildNodes();
				for (int j = 0; j < restrictions.getLength(); ++j) {
					final NamedNodeMap attrs = restrictions.item(j).getAttributes();
					final Node n = attrs == null ? null : attrs
							.getNamedItem(NAME_ATTRIBUTE_NAME);
					if (n != null) {
						result.add(n.getNodeValue());
					}
				}
				return result.toArray(new String[result.size()]);
			}
		}

		return new String[0];
	}
}
