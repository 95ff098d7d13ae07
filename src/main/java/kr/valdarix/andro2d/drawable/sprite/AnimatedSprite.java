package kr.valdarix.andro2d.drawable.sprite;

import kr.valdarix.andro2d.drawable.Sprite;
import kr.valdarix.andro2d.drawable.texture.TiledTexture;

/**
 * A sprite over a tiled texture; it shows the tile the texture's index selects.
 */
public class AnimatedSprite extends Sprite {

	public AnimatedSprite(TiledTexture texture) {
		super(texture);
	}
}
