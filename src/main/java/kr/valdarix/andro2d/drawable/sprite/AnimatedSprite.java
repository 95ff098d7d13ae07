package kr.valdarix.andro2d.drawable.sprite;

import kr.valdarix.andro2d.drawable.Sprite;
import kr.valdarix.andro2d.drawable.texture.TiledTexture;

/**
 * A sprite over a tiled texture; it shows the tile the texture's index selects, at the tile's size.
 */
public class AnimatedSprite extends Sprite {

	public AnimatedSprite(TiledTexture texture) {
		super(texture);
	}

	/**
	 * Sized to one tile rather than the whole sheet, so the quad shows a single frame.
	 */
	@Override
	public int getWidth() {
		// The cast holds because the only constructor takes a TiledTexture.
		return ((TiledTexture) getTexture()).getTileWidth();
	}

	@Override
	public int getHeight() {
		return ((TiledTexture) getTexture()).getTileHeight();
	}
}
