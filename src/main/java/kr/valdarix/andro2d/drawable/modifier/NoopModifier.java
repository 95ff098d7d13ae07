/*
 * Leaves the shape untouched because both update hooks are empty. One shared instance is offered
 * through getInstance, though the constructor stays public.
 */
package kr.valdarix.andro2d.drawable.modifier;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;

public class NoopModifier extends ProgressAware {

    private static final NoopModifier instance = new NoopModifier();

    public static NoopModifier getInstance() {
        return instance;
    }

    public NoopModifier() {
        super(0, 0, 1);
    }

    @Override
    public void onBeforeUpdate(Shape shape, GL10 gl) { }

    @Override
    public void onAfterUpdate(Shape shape, GL10 gl) { }
}
