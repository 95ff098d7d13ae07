package kr.valdarix.andro2d;

import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.valdarix.andro2d.drawable.Layer;
import kr.valdarix.andro2d.event.SceneEventListener;

/**
 * What an Andro2D activity shows: a background layer drawn first, then a top layer, and the
 * listeners that get the touches no button took.
 */
public class Scene {

    private final Layer backgroundLayer = new Layer();
    private final Layer topLayer = new Layer();
    /**
     * Copy-on-write, so a listener added while onTouch iterates does not break the iteration.
     */
    private final List<SceneEventListener> listeners = new CopyOnWriteArrayList<SceneEventListener>();
    /** Camera units per surface pixel, set by the activity when the surface is sized. */
    private volatile float touchScaleX = 1, touchScaleY = 1;

    /**
     * Package-private: only Andro2D sets it, whenever the surface is sized.
     */
    void setTouchScale(float scaleX, float scaleY) {
        touchScaleX = scaleX;
        touchScaleY = scaleY;
    }

    /**
     * The touch's x in camera coordinates.
     */
    public int getTouchEventX(MotionEvent event) {
        // The cast truncates: at a scale of 0.667, x = 541 gives 360.8 and then 360.
        return (int) (event.getX() * touchScaleX);
    }

    /**
     * The touch's y in camera coordinates.
     */
    public int getTouchEventY(MotionEvent event) {
        return (int) (event.getY() * touchScaleY);
    }

    public Layer getBackgroundLayer() {
        return backgroundLayer;
    }

    public Layer getTopLayer() {
        return topLayer;
    }

    /**
     * Listeners get the touches no button took, in the order they were added, until one returns
     * true.
     */
    public void addEventListener(SceneEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The live list, kept package-private so only Andro2D walks it.
     */
    List<SceneEventListener> getEventListeners() {
        return listeners;
    }
}
