/*
 * Update callback that receives the scene and the elapsed time in milliseconds.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.Scene;

public interface SceneUpdateListener {

	public void onUpdateScene(Scene scene, long elapsedMillis);
}
