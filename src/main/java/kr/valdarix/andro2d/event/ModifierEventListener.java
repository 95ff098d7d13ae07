/*
 * Callbacks for when a ShapeModifier starts and finishes on a Shape, receiving both objects.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.modifier.ShapeModifier;

public interface ModifierEventListener {

	public void onModifierStart(ShapeModifier modifier, Shape shape);
	public void onModifierFinished(ShapeModifier modifier, Shape shape);
}
