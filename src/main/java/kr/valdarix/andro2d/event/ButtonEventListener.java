/*
 * Callback run when a Button in a Scene is clicked.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Button;

public interface ButtonEventListener {
	
	public void onClick(Scene scene, Button button);
	
}
