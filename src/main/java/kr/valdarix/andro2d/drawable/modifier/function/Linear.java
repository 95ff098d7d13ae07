package kr.valdarix.andro2d.drawable.modifier.function;

/**
 * Progress equal to the elapsed share of the duration.
 */
public class Linear implements ProgressFunction {

    /**
     * One shared instance, since it holds no state.
     */
    private static final Linear instance = new Linear();

    public static Linear getInstance() {
        return instance;
    }

    @Override
    public float apply(float progress) {
        return progress;
    }
}
