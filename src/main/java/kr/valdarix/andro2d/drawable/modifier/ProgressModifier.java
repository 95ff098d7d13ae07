/*
 * Times a wrapped ProgressAware across frames: onBeforeUpdate starts the clock on its first call,
 * turns elapsed time into clamped progress, passes it through the function to the wrapped modifier
 * and delegates to it; onAfterUpdate delegates and then marks the run finished, which Shape.onDraw
 * checks to drop it.
 */
package kr.valdarix.andro2d.drawable.modifier;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.modifier.function.Linear;
import kr.valdarix.andro2d.drawable.modifier.function.ProgressFunction;
import kr.valdarix.andro2d.event.ModifierEventListener;

/**
 * Advances a ProgressAware over a duration, counted from the first frame it runs in
 * (SystemClock.uptimeMillis), through a progress function. Once finished the shape drops it.
 */
public class ProgressModifier implements ShapeModifier {

    private final ProgressAware modifier;
    private final long duration;
    private final ProgressFunction function;
    private ModifierEventListener listener;
    /**
     * -1 means not started, so timing begins at the first drawn frame rather than at construction.
     */
    private long startTime = -1;
    /**
     * Raw elapsed fraction in 0..1, before the function; for example, 250 ms into a 500 ms
     * duration gives 0.5.
     */
    private float progress;
    private boolean finished;

    public ProgressModifier(ProgressAware modifier, long duration) {
        this(modifier, duration, Linear.getInstance());
    }

    public ProgressModifier(ProgressAware modifier, long duration, ProgressFunction function) {
        this.modifier = modifier;
        this.duration = duration;
        this.function = function;
    }

    public void setEventListener(ModifierEventListener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onBeforeUpdate(Shape shape, GL10 gl) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
            if (listener != null) {
                listener.onModifierStart(this, shape);
            }
        }
        // A duration of zero or less ends on the first frame.
        progress = duration <= 0 ? 1f : Math.min(1f, (now - startTime) / (float) duration);
        // The wrapped modifier gets the shaped value and applies it to the shape before this frame
        // is drawn.
        modifier.setProgress(function.apply(progress));
        modifier.onBeforeUpdate(shape, gl);
    }

    @Override
    public void onAfterUpdate(Shape shape, GL10 gl) {
        modifier.onAfterUpdate(shape, gl);
        // The finished flag makes onModifierFinished fire only once, on the frame that reaches
        // full progress.
        if (!finished && progress >= 1f) {
            finished = true;
            if (listener != null) {
                listener.onModifierFinished(this, shape);
            }
        }
    }
}
