/*
 * Waits for a duration by running the shared no-op modifier under ProgressModifier.
 */
package kr.valdarix.andro2d.drawable.modifier;

public class DelayModifier extends ProgressModifier {

    public DelayModifier(long duration) {
        super(NoopModifier.getInstance(), duration);
    }
}
