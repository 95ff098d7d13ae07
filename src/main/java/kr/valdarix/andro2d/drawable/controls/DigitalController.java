/*
 * Limits a stick controller to four directions plus center. When the target position has left the
 * knob, updateControl snaps it onto the dominant axis and then hands over to the stick logic.
 * getDirection maps exact axis offsets back to a Direction.
 */
package kr.valdarix.andro2d.drawable.controls;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.texture.Texture;
import kr.valdarix.andro2d.event.ControllerEventListener;

public class DigitalController extends StickController {

    public DigitalController(Scene scene, Texture base, Texture knob, int x, int y) {
        this(scene, base, knob, x, y, null);
    }

    public DigitalController(Scene scene, Texture base, Texture knob, int x, int y, ControllerEventListener listener) {
        super(scene, base, knob, x, y, listener);
    }

    @Override
    protected boolean updateControl() {
        boolean updated = false;
        // Skips all work and returns false when the target already matches the knob's real
        // position.
        if (moveX != knob.getRealX() || moveY != knob.getRealY()) {
            int relKnobX = getRelativeKnobX();
            int relKnobY = getRelativeKnobY();
            float[] dists = getLocalCenterCoordinates();

            // A tie in magnitude falls to the vertical branch. For example, relative (30, -50)
            // gives moveX = knobCenterX and moveY = knobCenterY - dists[1], while (0, 0) moves to
            // center.
            if (Math.abs(relKnobX) > Math.abs(relKnobY)) {
                if (relKnobX > 0) {
                    moveX = knobCenterX + (int) dists[0];
                    moveY = knobCenterY;
                } else if (relKnobX < 0) {
                    moveX = knobCenterX - (int) dists[0];
                    moveY = knobCenterY;
                } else {
                    moveToCenter();
                }
            } else {
                if (relKnobY > 0) {
                    moveX = knobCenterX;
                    moveY = knobCenterY + (int) dists[1];
                } else if (relKnobY < 0) {
                    moveX = knobCenterX;
                    moveY = knobCenterY - (int) dists[1];
                } else {
                    moveToCenter();
                }
            }

            updated = super.updateControl();
        }

        return updated;
    }

    @Override
    public Direction getDirection() {
        // Only an offset of exactly 100 or -100 counts. Y is checked before X and UP before DOWN,
        // and any other offset gives CENTER.
        return getRelativeKnobY() == -100 ? Direction.UP
                : getRelativeKnobY() == 100 ? Direction.DOWN
                : getRelativeKnobX() == -100 ? Direction.LEFT
                : getRelativeKnobX() == 100 ? Direction.RIGHT : Direction.CENTER;
    }
}
