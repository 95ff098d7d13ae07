/*
 * Resume, pause and dispose hooks; MediaPlayer implements them to pause and resume media playback.
 */
package kr.valdarix.andro2d.lifecycle;

public interface A2LifeCycle {
	public void onResume();
	public void onPause();
	public void onDispose();
}
