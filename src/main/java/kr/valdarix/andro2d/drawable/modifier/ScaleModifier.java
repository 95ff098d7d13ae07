/*
 * Scales the shape before each update from the values ProgressAware holds, either uniformly or per
 * axis, and does nothing after it.
 */
package kr.valdarix.andro2d.drawable.modifier;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;

public class ScaleModifier extends ProgressAware {

    public ScaleModifier(float scale) {
        // One value fills current, from and to, giving a fixed uniform scale.
        super(scale, scale, scale);
    }

    public ScaleModifier(float currentScale, float fromScale, float toScale) {
        super(currentScale, fromScale, toScale);
    }

    /**
     * Each axis gets a fixed range, since current, from and to are all the same value.
     */
    public ScaleModifier(float scaleX, float scaleY) {
        this(scaleX, scaleX, scaleX, scaleY, scaleY, scaleY);
    }

    public ScaleModifier(float currentScaleX, float fromScaleX, float toScaleX,
                         float currentScaleY, float fromScaleY, float toScaleY)
    {
        super(currentScaleX, fromScaleX, toScaleX, currentScaleY, fromScaleY, toScaleY);
    }

    @Override
    public void onBeforeUpdate(Shape shape, GL10 gl) {
        // Mode 1 uses currentValueA for x and currentValueB for y. Any other mode applies
        // currentValueA to both axes and ignores B.
        if (paramMode == 1) {
            shape.scale(currentValueA, currentValueB);
        } else {
            shape.scale(currentValueA, currentValueA);
        }
    }

    @Override
    public void onAfterUpdate(Shape shape, GL10 gl) { }
}
