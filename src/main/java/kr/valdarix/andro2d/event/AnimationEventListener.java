/*
 * Callbacks for when an AnimatedSprite's animation starts and when it finishes.
 */
package kr.valdarix.andro2d.event;

import kr.valdarix.andro2d.drawable.sprite.AnimatedSprite;

public interface AnimationEventListener {
	
	public void animationStarted(AnimatedSprite sprite);
	public void animationFinished(AnimatedSprite sprite);
	
}
