package kr.valdarix.andro2d.drawable.modifier;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;

/**
 * Changes a shape each frame: onBeforeUpdate runs before the shape's quad is drawn, onAfterUpdate
 * after it.
 */
public interface ShapeModifier {

    /**
     * Called before the quad is drawn, so a change made here shows in this frame.
     */
    void onBeforeUpdate(Shape shape, GL10 gl);

    void onAfterUpdate(Shape shape, GL10 gl);
}
