package kr.valdarix.andro2d.drawable.texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * How a texture is loaded: whether the bitmap is flipped vertically before upload, whether the
 * loaded bitmap is recycled after upload, and the GL filters and wrap modes applyOptions sets.
 */
public class Option {
	/** No flip, bitmaps recycled after upload, linear filtering, edges clamped. */
	public static final Option DEFAULT = new Option(false, true, GL10.GL_LINEAR, GL10.GL_LINEAR,
			GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

	/**
	 * All fields are final, so DEFAULT can be shared by every texture.
	 */
	private final boolean flip;
	private final boolean recycleBitmap;
	private final int minFilter, magFilter;
	private final int wrapS, wrapT;

	/**
	 * The filters and wrap modes are GL constants passed to glTexParameterf as they are.
	 */
	public Option(boolean flip, boolean recycleBitmap, int minFilter, int magFilter, int wrapS, int wrapT) {
		this.flip = flip;
		this.recycleBitmap = recycleBitmap;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
	}

	public boolean isFlip() {
		return flip;
	}

	public boolean isRecycleBitmap() {
		return recycleBitmap;
	}

	public int getMinFilter() {
		return minFilter;
	}

	public int getMagFilter() {
		return magFilter;
	}

	public int getWrapS() {
		return wrapS;
	}

	public int getWrapT() {
		return wrapT;
	}
}
