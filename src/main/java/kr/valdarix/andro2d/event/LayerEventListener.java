/*
 * Touch callback for a layer, returning a boolean for each MotionEvent.
 */
package kr.valdarix.andro2d.event;

import android.view.MotionEvent;

public interface LayerEventListener {
	
	public boolean onLayerTouchEvent(MotionEvent event);
	
}
