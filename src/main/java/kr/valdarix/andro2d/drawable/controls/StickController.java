package kr.valdarix.andro2d.drawable.controls;

import android.view.MotionEvent;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.Sprite;
import kr.valdarix.andro2d.drawable.texture.Texture;
import kr.valdarix.andro2d.event.ControllerEventListener;
import kr.valdarix.andro2d.event.SceneEventListener;

/**
 * An on-screen stick: a base sprite with a knob sprite resting at its centre, both on the scene's
 * top layer. A press on the base sets the knob's target under the finger, kept within the travel
 * (half the base's size per axis); a release sets it back to rest. After each, updateControl
 * moves the knob and the listener hears the target's relative position and the press state.
 */
public abstract class StickController implements Controller, SceneEventListener {

    /**
     * The knob's target position (camera coordinates of its top-left corner, like getRealX/Y).
     */
    protected int moveX, moveY;
    /**
     * The knob's rest position: centred on the base.
     */
    protected int knobCenterX, knobCenterY;
    protected Shape knob;

    private final Shape base;
    private final ControllerEventListener listener;
    /**
     * True from a press that began on the base until its release.
     */
    private boolean pressed;

    public StickController(Scene scene, Texture base, Texture knob, int x, int y, ControllerEventListener listener) {
        this.listener = listener;
        this.base = new Sprite(base);
        this.base.move(x, y);
        this.knob = new Sprite(knob);
        // A 200-wide base at x = 100 with an 80-wide knob puts the knob's rest at x = 160.
        knobCenterX = x + (base.getWidth() - knob.getWidth()) / 2;
        knobCenterY = y + (base.getHeight() - knob.getHeight()) / 2;
        this.knob.move(knobCenterX, knobCenterY);
        // The target starts at rest, so the first updateControl has nothing to move.
        moveToCenter();

        scene.getTopLayer().add(this.base);
        scene.getTopLayer().add(this.knob);
        // As a scene listener it gets only the touches no button took.
        scene.addEventListener(this);
    }

    /**
     * The base's centre in its own coordinates, which is also how far the knob may travel from
     * rest along each axis: {x, y}.
     */
    public float[] getLocalCenterCoordinates() {
        // Halves as floats; the integer uses below truncate them, so a 201-wide base travels 100.
        return new float[] { base.getWidth() / 2f, base.getHeight() / 2f };
    }

    /**
     * The target's horizontal offset from rest in percent of the travel: -100 (left) to 100.
     */
    public int getRelativeKnobX() {
        // With 100 of travel, a target 50 right of rest gives 50; integer division truncates
        // towards zero.
        return (moveX - knobCenterX) * 100 / (int) getLocalCenterCoordinates()[0];
    }

    /**
     * The target's vertical offset from rest in percent of the travel: -100 (up) to 100.
     */
    public int getRelativeKnobY() {
        return (moveY - knobCenterY) * 100 / (int) getLocalCenterCoordinates()[1];
    }

    public void moveToCenter() {
        moveX = knobCenterX;
        moveY = knobCenterY;
    }

    /**
     * Moves the knob to the target; true when it moved.
     */
    protected boolean updateControl() {
        if (knob.getRealX() == moveX && knob.getRealY() == moveY) {
            return false;
        }
        knob.move(moveX, moveY);
        return true;
    }

    /**
     * Consumes a press that begins on the base and the moves and release that follow it; every
     * other touch is left to the scene's other listeners. Coordinates are the scene's camera
     * coordinates.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
        int x = scene.getTouchEventX(event);
        int y = scene.getTouchEventY(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!base.contains(x, y)) {
                return false;
            }
            pressed = true;
            moveTo(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!pressed) {
                return false;
            }
            moveTo(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!pressed) {
                return false;
            }
            // Cleared before the listener is called, so the release reports false.
            pressed = false;
            moveToCenter();
            break;
        default:
            // Other actions, such as a second finger, are claimed only during a press, with no
            // update or callback.
            return pressed;
        }

        // Its result is ignored: the listener hears every handled event, even when the knob did
        // not move.
        updateControl();
        if (listener != null) {
            listener.onControlUpdate(this, getRelativeKnobX(), getRelativeKnobY(), pressed);
        }
        return true;
    }

    /**
     * Sets the target as far from rest as (x, y) is from the base's centre, kept within the
     * travel, so the knob's centre follows the finger.
     */
    private void moveTo(int x, int y) {
        float[] dists = getLocalCenterCoordinates();
        int travelX = (int) dists[0];
        int travelY = (int) dists[1];
        // Base at x = 100, 200 wide, travel 100: a finger at 250 gives an offset of 50, one at 400
        // is kept to 100.
        moveX = knobCenterX + Math.max(-travelX, Math.min(travelX, x - base.getRealX() - travelX));
        moveY = knobCenterY + Math.max(-travelY, Math.min(travelY, y - base.getRealY() - travelY));
    }
}
