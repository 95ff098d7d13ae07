package kr.valdarix.andro2d.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL facts and texture uploads shared by the textures.
 */
public final class GLHelper {
	/** Used until init has asked the GL: the size every device of the target range supports. */
	private static final int DEFAULT_MAXIMUM_TEXTURE_SIZE = 1024;
	private static int maximumTextureSize = DEFAULT_MAXIMUM_TEXTURE_SIZE;

	private GLHelper() {
	}

	/**
	 * Learns GL_MAX_TEXTURE_SIZE; Andro2D calls it on surface creation, before any texture is
	 * built.
	 */
	public static void init(GL10 gl) {
		int[] size = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
		// A query that gives 0 keeps the previous value, which is 1024 before the first query.
		if (size[0] > 0) {
			maximumTextureSize = size[0];
		}
	}

	public static int getMaximumTextureSize() {
		return maximumTextureSize;
	}

	/**
	 * Uploads the bitmap into the bound texture at (x, y) through GLUtils, which throws
	 * IllegalArgumentException for a bitmap format it cannot take.
	 */
	public static void texSubImage2D(GL10 gl, int target, int level, int x, int y, Bitmap bitmap, int format, int type) {
		GLUtils.texSubImage2D(target, level, x, y, bitmap, format, type);
	}

	/**
	 * With useGLUtils false the pixels are copied as RGBA bytes (GL_RGBA, GL_UNSIGNED_BYTE) and
	 * uploaded through gl.glTexSubImage2D, for bitmaps GLUtils refuses.
	 */
	public static void texSubImage2D(GL10 gl, int target, int level, int x, int y, Bitmap bitmap, int format, int type,
			boolean useGLUtils) {
		if (useGLUtils) {
			texSubImage2D(gl, target, level, x, y, bitmap, format, type);
			return;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Direct and in native order, as GL reads the buffer in place.
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
		for (int argb : pixels) {
			// ARGB ints become R, G, B, A bytes; for example 0x80FF0000 becomes FF 00 00 80.
			buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
		}
		// Rewound after the puts so GL reads from the first byte.
		buffer.position(0);
		gl.glTexSubImage2D(target, level, x, y, width, height, format, type, buffer);
	}

	public static void deleteTexture(GL10 gl, int textureID) {
		gl.glDeleteTextures(1, new int[] { textureID }, 0);
	}
}
