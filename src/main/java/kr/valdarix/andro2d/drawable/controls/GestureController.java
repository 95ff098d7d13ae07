package kr.valdarix.andro2d.drawable.controls;

import android.view.MotionEvent;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.event.ControllerEventListener;
import kr.valdarix.andro2d.event.SceneEventListener;

public class GestureController implements Controller, SceneEventListener {

    /**
     * Zero means any swipe speed counts.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 0;
    private static final int DEFAULT_TOLERANCE = 30;

    private Direction direction;
    private ControllerEventListener listener;
    private int tolerance;

    public GestureController(ControllerEventListener listener) {
        direction = Direction.CENTER;
        // Starts at -1 rather than DEFAULT_TOLERANCE until setTolerance is called.
        tolerance = -1;
        this.listener = listener;
    }

    public GestureController() {
        this(null);
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Notifies the listener with zero coordinates, since a gesture has no knob position; the
     * listener may be null.
     */
    protected void updateControlEvent() {
        boolean updated = updateControl();
        if (listener != null) {
            listener.onControlUpdate(this, 0, 0, updated);
        }
    }

    protected boolean updateControl() {
        return false;
    }

    /**
     * Returning false leaves the touch event unconsumed.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
        return false;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }
}
