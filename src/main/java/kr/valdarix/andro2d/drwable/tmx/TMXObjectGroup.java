/*
 * Collects the objects of one object group element, in the order addObject is called. The group's
 * name comes from the element's attributes.
 */
package kr.valdarix.andro2d.drwable.tmx;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;

/**
 * A named group of objects, in document order.
 */
public class TMXObjectGroup {

	private static final String TAG_OBJECTGROUP_ATTRIBUTE_NAME = "name";

	private final String name;
	private final List<TMXObject> objects = new ArrayList<TMXObject>();

	public TMXObjectGroup(final Attributes attributes) {
		this.name = SAXUtil.getString(attributes, TAG_OBJECTGROUP_ATTRIBUTE_NAME);
	}

	public void addObject(final TMXObject object) {
		this.objects.add(object);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The live list, so changing it changes the group.
	 */
	public List<TMXObject> getObjects() {
		return this.objects;
	}
}
