/*
 * Holds a name and value read once from a property element's attributes. Both are final and never
 * change.
 */
package kr.valdarix.andro2d.drwable.tmx;

import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;

/**
 * A name and value pair from a property element.
 */
public class TMXProperty {

	private static final String TAG_PROPERTY_ATTRIBUTE_NAME = "name";
	private static final String TAG_PROPERTY_ATTRIBUTE_VALUE = "value";

	private final String name;
	private final String value;

	public TMXProperty(final Attributes attributes) {
		this.name = SAXUtil.getString(attributes, TAG_PROPERTY_ATTRIBUTE_NAME);
		// The value is kept as text, with no type conversion.
		this.value = SAXUtil.getString(attributes, TAG_PROPERTY_ATTRIBUTE_VALUE);
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
