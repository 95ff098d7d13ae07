/*
 * Hooks that receive the GL context and the scene before and after drawing.
 */
package kr.valdarix.andro2d.event;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.Scene;

public interface FrameListener {
	
	public void beforeOnDraw(GL10 gl, Scene scene);
	public void afterOnDraw(GL10 gl, Scene scene);

}
