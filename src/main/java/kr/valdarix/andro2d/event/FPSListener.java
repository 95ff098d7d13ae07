/*
 * Callback that receives the current frame rate along with its maximum and minimum.
 */
package kr.valdarix.andro2d.event;

public interface FPSListener {
	
	public void onFPS(float fps, float maxFPS, float minFPS);
}
