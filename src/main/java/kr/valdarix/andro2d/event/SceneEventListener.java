/*
 * Touch callback for a Scene, returning a boolean for each MotionEvent.
 */
package kr.valdarix.andro2d.event;

import android.view.MotionEvent;

import kr.valdarix.andro2d.Scene;

public interface SceneEventListener {
	
	public boolean onSceneTouchEvent(Scene scene, MotionEvent event);

}
