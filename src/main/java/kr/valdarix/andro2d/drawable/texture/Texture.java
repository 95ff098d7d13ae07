package kr.valdarix.andro2d.drawable.texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image that a Shape draws: its size, its GL texture and the part of it that is sampled.
 */
public interface Texture {
	public int getWidth();
	public int getHeight();
	public int getTextureID();
	public boolean isLoaded();
	public void loadTexture(GL10 gl, boolean reload);
	public void unloadTexture(GL10 gl);
	/**
	 * Coordinates are shares (0..1) of the GL texture; start is above end when the image is
	 * flipped.
	 */
	public float getCoordStartX();
	public float getCoordStartY();
	public float getCoordEndX();
	public float getCoordEndY();
	public String describe();
}
