/*
 * Rotates the shape by currentValueA before each update and does nothing after it.
 */
package kr.valdarix.andro2d.drawable.modifier;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;

public class RotateModifier extends ProgressAware {

    public RotateModifier(float degree) {
        // Current, from and to are equal, so the angle stays fixed.
        super(degree, degree, degree);
    }

    public RotateModifier(float degree, float from, float to) {
        super(degree, from, to);
    }

    @Override
    public void onBeforeUpdate(Shape shape, GL10 gl) {
        shape.rotate(currentValueA);
    }

    @Override
    public void onAfterUpdate(Shape shape, GL10 gl) { }
}
