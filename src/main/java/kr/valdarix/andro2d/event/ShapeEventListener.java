/*
 * Touch callback for a Shape in a Scene; it gets the event and integer touch coordinates.
 */
package kr.valdarix.andro2d.event;

import android.view.MotionEvent;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Shape;

public interface ShapeEventListener {

	public void onTouchEvent(Scene scene, Shape shape,
			MotionEvent event, int touchX, int touchY);
}
