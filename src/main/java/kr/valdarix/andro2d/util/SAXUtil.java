package kr.valdarix.andro2d.util;

import org.xml.sax.Attributes;

/**
 * Reads attributes of a SAX element by name.
 */
public final class SAXUtil {

	private SAXUtil() {
	}

	/**
	 * @return the attribute's value, or null when the element does not have it
	 */
	public static String getString(final Attributes attributes, final String name) {
		// Looked up with an empty namespace URI, so only attributes in no namespace match.
		return attributes.getValue("", name);
	}

	/**
	 * The attribute must be present; a missing or non-numeric value throws NumberFormatException.
	 */
	public static int getInt(final Attributes attributes, final String name) {
		return Integer.parseInt(getString(attributes, name));
	}

	/**
	 * @return the attribute's value, or defaultValue when the element does not have it
	 */
	public static int getInt(final Attributes attributes, final String name, final int defaultValue) {
		final String value = getString(attributes, name);
		// Only an absent attribute gets the default; a present but non-numeric value still throws
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}
}
