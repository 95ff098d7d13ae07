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
    // Where and when the swipe began, in camera coordinates, and the direction its release gave.
    private int startX, startY;
    private long startTime;
    private Direction swipe = Direction.CENTER;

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

    /**
     * Applies the last swipe's direction; true when it changed.
     */
    protected boolean updateControl() {
        boolean changed = direction != swipe;
        direction = swipe;
        return changed;
    }

    /**
     * A press records where and when the swipe begins; the release reads its direction and tells
     * the listener. The touches of a swipe are consumed.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
        int x = scene.getTouchEventX(event);
        int y = scene.getTouchEventY(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = x;
            startY = y;
            startTime = event.getEventTime();
            return true;
        case MotionEvent.ACTION_MOVE:
            return true;
        case MotionEvent.ACTION_UP:
            swipe = getSwipeDirection(x - startX, y - startY, event.getEventTime() - startTime);
            updateControlEvent();
            return true;
        }
        return false;
    }

    /**
     * The longer axis of the swipe, when its distance on that axis is beyond the tolerance and its
     * speed (pixels a second) beyond SWIPE_THRESHOLD_VELOCITY; else CENTER.
     */
    private Direction getSwipeDirection(int dx, int dy, long millis) {
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        float velocity = distance * 1000f / Math.max(1, millis);
        if (distance <= (tolerance < 0 ? DEFAULT_TOLERANCE : tolerance) || velocity <= SWIPE_THRESHOLD_VELOCITY) {
            return Direction.CENTER;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx > 0 ? Direction.RIGHT : Direction.LEFT;
        }
        return dy > 0 ? Direction.DOWN : Direction.UP;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }
}
