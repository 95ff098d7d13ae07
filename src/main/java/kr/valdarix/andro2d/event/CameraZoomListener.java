/*
 * Callback run when a Camera finishes zooming, receiving that camera.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.opengl.Camera;

public interface CameraZoomListener {
	
	public void onZoomFinished(Camera camera);
	
}
