/*
 * Key down and key up callbacks for a Scene; each gets the key code and event and returns a
 * boolean.
 */
package kr.valdarix.andro2d.event;

import android.view.KeyEvent;

import kr.valdarix.andro2d.Scene;

public interface SceneOnKeyListener {
	
	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event);
	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event);

}
