/*
 * Holds one object built from an object element's attributes. Its properties start empty and are
 * added afterwards through addObjectProperty, kept in call order. Position and size are map
 * pixels, as read.
 */
package kr.valdarix.andro2d.drwable.tmx;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;

/**
 * An object of an object group: its name, position and size in map pixels and its
 * properties. A size the element does not give is 0.
 */
public class TMXObject {

	private static final String TAG_OBJECT_ATTRIBUTE_NAME = "name";
	private static final String TAG_OBJECT_ATTRIBUTE_X = "x";
	private static final String TAG_OBJECT_ATTRIBUTE_Y = "y";
	private static final String TAG_OBJECT_ATTRIBUTE_WIDTH = "width";
	private static final String TAG_OBJECT_ATTRIBUTE_HEIGHT = "height";

	private final String name;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	/**
	 * Grows only through addObjectProperty.
	 */
	private final List<TMXProperty> properties = new ArrayList<TMXProperty>();

	public TMXObject(final Attributes attributes) {
		this.name = SAXUtil.getString(attributes, TAG_OBJECT_ATTRIBUTE_NAME);
		// x and y are read without a default, so what a missing one yields depends on
		// SAXUtil.getInt.
		this.x = SAXUtil.getInt(attributes, TAG_OBJECT_ATTRIBUTE_X);
		this.y = SAXUtil.getInt(attributes, TAG_OBJECT_ATTRIBUTE_Y);
		// Width and height fall back to 0 when the element does not give them.
		this.width = SAXUtil.getInt(attributes, TAG_OBJECT_ATTRIBUTE_WIDTH, 0);
		this.height = SAXUtil.getInt(attributes, TAG_OBJECT_ATTRIBUTE_HEIGHT, 0);
	}

	public void addObjectProperty(final TMXProperty property) {
		this.properties.add(property);
	}

	public String getName() {
		return this.name;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * Returns the live list, so changes made through it change this object.
	 */
	public List<TMXProperty> getObjectProperties() {
		return this.properties;
	}
}
