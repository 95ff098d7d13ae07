/*
 * Callback that receives a Controller's x and y values and its pressed state.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.drawable.controls.Controller;

public interface ControllerEventListener {
	
	public void onControlUpdate(Controller controller, int x, int y, boolean press);

}
