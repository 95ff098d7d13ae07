package kr.valdarix.andro2d.drawable;

import kr.valdarix.andro2d.drawable.texture.Texture;

/**
 * A shape showing one texture at its own size.
 */
public class Sprite extends Shape {

	/**
	 * Uses Shape's draw, so the texture is drawn at its own size.
	 */
	public Sprite(Texture texture) {
		super(texture);
	}
}
