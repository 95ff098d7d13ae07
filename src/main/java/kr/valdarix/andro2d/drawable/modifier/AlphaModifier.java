package kr.valdarix.andro2d.drawable.modifier;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;

/**
 * Sets the shape's alpha (0 transparent .. 1 opaque) before it is drawn.
 */
public class AlphaModifier extends ProgressAware {

    /**
     * Fades from the given alpha to 0.
     */
    public static AlphaModifier getFadeOutModifier(float alpha) {
        // Without a ProgressModifier nothing changes the current value, so the shape simply keeps
        // the given alpha.
        return new AlphaModifier(alpha, alpha, 0f);
    }

    public AlphaModifier(float alpha, float from, float to) {
        super(alpha, from, to);
    }

    @Override
    public void onBeforeUpdate(Shape shape, GL10 gl) {
        // Applied through glColor4f in drawQuad, so it affects only the draws that follow.
        shape.setAlpha(currentValueA);
    }

    @Override
    public void onAfterUpdate(Shape shape, GL10 gl) { }
}
