package kr.valdarix.andro2d.drawable.modifier;

/**
 * A modifier over one value range (paramMode 0) or two (paramMode 1). A progress of 0..1 set by a
 * ProgressModifier moves each current value from its start to its end.
 */
public abstract class ProgressAware implements ShapeModifier {

    protected float currentValueA;
    protected float currentValueB;
    protected int paramMode;

    private final float fromA, toA, fromB, toB;

    public ProgressAware(float current, float from, float to) {
        this.currentValueA = current;
        this.fromA = from;
        this.toA = to;
        // In mode 0 the second range is zero and setProgress leaves currentValueB alone.
        this.fromB = this.toB = 0;
        this.paramMode = 0;
    }

    public ProgressAware(float currentA, float fromA, float toA, float currentB, float fromB, float toB) {
        this.currentValueA = currentA;
        this.fromA = fromA;
        this.toA = toA;
        this.currentValueB = currentB;
        this.fromB = fromB;
        this.toB = toB;
        this.paramMode = 1;
    }

    /**
     * 0 puts each value at its start, 1 at its end.
     */
    public void setProgress(float progress) {
        // No clamping: 1 to 0 at a progress of 0.25 gives 0.75, and a progress over 1 goes past
        // the end.
        currentValueA = fromA + (toA - fromA) * progress;
        if (paramMode == 1) {
            currentValueB = fromB + (toB - fromB) * progress;
        }
    }
}
