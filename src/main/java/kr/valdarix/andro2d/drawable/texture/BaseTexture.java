package kr.valdarix.andro2d.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.opengl.GLHelper;
import kr.valdarix.andro2d.util.Debug;

/**
 * A texture whose image comes from loadBitmap(). The GL texture is power-of-two sized; the image
 * sits in its upper left corner, so the sampled area is 0..width/glWidth by 0..height/glHeight.
 */
public abstract class BaseTexture implements Texture {
	private final Context context;
	private final Option option;
	private int width, height;
	private int glWidth, glHeight;
	private int textureID;
	private boolean loaded;

	public BaseTexture(Context context, int width, int height, Option option) {
		this(context, option);
		setSize(width, height);
	}

	/**
	 * The subclass sets the size with setSize once it knows it.
	 */
	public BaseTexture(Context context, Option option) {
		this.context = context;
		this.option = option;
	}

	/**
	 * @return the smallest power of two not below value (1 for value <= 1)
	 */
	public static int glPowerOfTwo(int value) {
		int pot = 1;
		// Example: 100 gives 128, 128 stays 128, and 0 or a negative value gives 1.
		while (pot < value) {
			pot <<= 1;
		}
		return pot;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Sets the image size and the GL size rounded up from it.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		setGLSize(width, height);
	}

	/**
	 * Each side is rounded up to a power of two.
	 */
	public void setGLSize(int glWidth, int glHeight) {
		// Example: a 300 x 200 image gets a 512 x 256 GL texture and is sampled from 0 to 300/512
		// by 0 to 200/256.
		this.glWidth = glPowerOfTwo(glWidth);
		this.glHeight = glPowerOfTwo(glHeight);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public int getGLWidth() {
		return glWidth;
	}

	public int getGLHeight() {
		return glHeight;
	}

	public int generateTextureID(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		return ids[0];
	}

	/**
	 * Sets the option's filters and wrap modes on the bound texture.
	 */
	public void applyOptions(GL10 gl) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, option.getMinFilter());
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, option.getMagFilter());
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, option.getWrapS());
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, option.getWrapT());
	}

	public void setTextureID(int textureID) {
		this.textureID = textureID;
	}

	@Override
	public int getTextureID() {
		return textureID;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	public boolean isFlipped() {
		return option.isFlip();
	}

	public boolean isRecycleBitmap() {
		return option.isRecycleBitmap();
	}

	/**
	 * @return the image, at the texture's size, or null when it cannot be read
	 */
	abstract protected Bitmap loadBitmap();

	/**
	 * Uploads the image into a new GL texture. As in the tiled textures, a reload of a loaded
	 * texture keeps its id and uploads nothing.
	 */
	@Override
	public void loadTexture(GL10 gl, boolean reload) {
		// unloadTexture clears loaded, so a reload after it uploads again.
		if (reload && loaded) {
			return;
		}
		Bitmap bitmap = loadBitmap();
		// Nothing is bound or marked loaded, so isLoaded stays false and a later call tries again.
		if (bitmap == null) {
			Debug.e("cannot load " + describe());
			return;
		}
		if (isFlipped()) {
			Matrix flip = new Matrix();
			// Mirrors the rows so the image's top ends up at the bottom; getCoordStartY and
			// getCoordEndY swap to match.
			flip.preScale(1f, -1f);
			Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
			// The original is recycled only after the flipped copy exists, since createBitmap
			// reads from it.
			if (isRecycleBitmap()) {
				bitmap.recycle();
			}
			bitmap = flipped;
		}

		int id = generateTextureID(gl);
		// Bound before applyOptions and the upload, which both act on the bound texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		applyOptions(gl);
		// The empty holder sizes the texture to the power of two; the image then fills its corner.
		Bitmap holder = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, holder, 0);
		// The holder's pixels are in GL by now, so it is freed at once.
		holder.recycle();
		// A bitmap format GLUtils refuses is uploaded again as an RGBA byte copy.
		try {
			GLHelper.texSubImage2D(gl, GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
		} catch (IllegalArgumentException e) {
			GLHelper.texSubImage2D(gl, GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, false);
		}
		// Recycled only after the upload, since the fallback also reads its pixels.
		if (isRecycleBitmap()) {
			bitmap.recycle();
		}
		// Set last, so an exception in a step above leaves the texture unloaded.
		setTextureID(id);
		setLoaded(true);
	}

	@Override
	public void unloadTexture(GL10 gl) {
		// Id 0 means no GL texture; because the id is reset, a second unload deletes nothing.
		if (textureID != 0) {
			GLHelper.deleteTexture(gl, textureID);
			textureID = 0;
		}
		loaded = false;
	}

	@Override
	public float getCoordStartX() {
		return 0f;
	}

	/**
	 * The image's top edge: 0, or height/glHeight when the image was flipped.
	 */
	@Override
	public float getCoordStartY() {
		// Example: a 200 px image in a 256 px texture runs from 0.78125 down to 0 when flipped.
		return isFlipped() ? (float) height / glHeight : 0f;
	}

	@Override
	public float getCoordEndX() {
		return (float) width / glWidth;
	}

	@Override
	public float getCoordEndY() {
		return isFlipped() ? 0f : (float) height / glHeight;
	}
}
