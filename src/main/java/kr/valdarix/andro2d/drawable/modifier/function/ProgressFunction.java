package kr.valdarix.andro2d.drawable.modifier.function;

/**
 * Maps the elapsed share of a ProgressModifier's duration (0..1) to the progress it sets.
 */
public interface ProgressFunction {

    /**
     * Takes the elapsed share: 0 at the start, 1 at the end.
     */
    float apply(float progress);
}
