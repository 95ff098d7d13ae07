/*
 * Splits a drawable-resource texture into a grid of tiles, with a BaseTiled builder handling
 * indices and texture coordinates. If the resource fits the GL texture size limit, the parent
 * loads it as one texture. If it does not, the builder's slice grid is used and each slice gets
 * its own GL texture on load. Choosing a tile then switches to the texture of its slice, and the
 * coordinate getters measure from that slice's start.
 */
package kr.valdarix.andro2d.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.opengl.GLHelper;
import kr.valdarix.andro2d.util.Debug;
import kr.valdarix.andro2d.util.IntPair;

public class ResourceTiledTexture extends ResourceTexture implements TiledTexture {
	private BaseTiled builder;
	/**
	 * Null unless the image was sliced; every use of it sits behind an isResize check.
	 */
	private BaseTiled.Tile[][] tiledBuffer;
	/**
	 * Decoded resource kept across the slice crops, so it is decoded once per load.
	 */
	private Bitmap bitmapBuffer;

	public ResourceTiledTexture(Context context, int resourceID, int tileWidth, int tileHeight) {
		this(context, resourceID, tileWidth, tileHeight, 0, 0, 0, 0, Option.DEFAULT);
	}

	public ResourceTiledTexture(Context context, int resourceID, int tileWidth, int tileHeight, int xIndex, int yIndex, int border, int margin,
			Option option) {
		// Uses the size-reading parent constructor, so the builder gets the drawable's intrinsic
		// size.
		super(context, resourceID, option);
		this.builder = new BaseTiled(this.getWidth(), this.getHeight(), tileWidth, tileHeight, xIndex, yIndex, border, margin);
		if (this.builder.isResize()) {
			this.tiledBuffer = this.builder.getTileBuffer();
			this.fixedGLSize(this.getWidth(), this.getHeight());
		}
	}

	/**
	 * Each GL side is capped at the maximum, so a 1000 x 4096 image with a 2048 limit becomes 1000
	 * x 2048.
	 */
	private void fixedGLSize(int w, int h) {
		this.setGLSize(w > GLHelper.getMaximumTextureSize() ? GLHelper.getMaximumTextureSize() : w, h > GLHelper.getMaximumTextureSize() ? GLHelper
				.getMaximumTextureSize() : h);
	}

	@Override
	public void loadTexture(GL10 gl, boolean reload) {
		if (!this.builder.isResize()) {
			super.loadTexture(gl, reload);
			return;
		}

		if (!reload) {
			// This blank bitmap sizes each slice texture to the capped GL size before the slice
			// pixels are written over its corner.
			Bitmap holder = Bitmap.createBitmap(this.getGLWidth(), this.getGLHeight(), Bitmap.Config.ARGB_8888);
			for (int row = 0; row < this.tiledBuffer.length; row++) {
				for (int col = 0; col < this.tiledBuffer[row].length; col++) {
					BaseTiled.Tile tile = this.tiledBuffer[row][col];
					tile.textureID = generateTextureID(gl);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, tile.textureID);
					applyOptions(gl);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, holder, 0);
					Bitmap bitmap = loadBitmap(tile.rect);
					try {
						try {
							GLHelper.texSubImage2D(gl, GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
						} catch (IllegalArgumentException e) {
							GLHelper.texSubImage2D(gl, GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, false);
						}
						bitmap.recycle();
					} catch (OutOfMemoryError e) {
						Debug.e(e.getMessage() + " " + describe());
						bitmap.recycle();
					}
				}
			}

			holder.recycle();
		}

		// Also runs on reload, which skips the uploads and only reselects the slice texture for
		// the current tile.
		IntPair intPair = this.builder.getIndex();
		setTextureID(this.tiledBuffer[intPair.getInt1()][intPair.getInt2()].textureID);
		setLoaded(true);

		// The decoded resource is released once all slices are in GL, when the options allow
		// recycling.
		if (this.bitmapBuffer != null && isRecycleBitmap()) {
			this.bitmapBuffer.recycle();
			this.bitmapBuffer = null;
		}
	}

	@Override
	public void unloadTexture(GL10 gl) {
		// All slice textures are freed first, and the parent then unloads its own state.
		if (this.builder.isResize()) {
			for (int row = 0; row < this.tiledBuffer.length; row++) {
				for (int col = 0; col < this.tiledBuffer[row].length; col++) {
					GLHelper.deleteTexture(gl, this.tiledBuffer[row][col].textureID);
				}
			}
		}
		super.unloadTexture(gl);
	}

	protected Bitmap loadBitmap(Rect rect) {
		if (this.bitmapBuffer == null)
			this.bitmapBuffer = super.loadBitmap();

		// The rect's right and bottom hold the slice width and height, not edges, as this form of
		// createBitmap expects.
		return Bitmap.createBitmap(this.bitmapBuffer, rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public void setTileIndex(int xIndex, int yIndex) {
		this.builder.setTileIndex(xIndex, yIndex);
		// A tile change needs a new texture ID only when the image is sliced.
		if (this.builder.isResize()) {
			IntPair intPair = this.builder.getIndex();
			BaseTiled.Tile tile = this.tiledBuffer[intPair.getInt1()][intPair.getInt2()];
			setTextureID(tile.textureID);
		}
	}

	@Override
	public float getCoordStartX() {
		return this.builder.getCoordStartX();
	}

	@Override
	public float getCoordStartY() {
		return this.builder.getCoordStartY();
	}

	@Override
	public float getCoordEndX() {
		return this.builder.getCoordEndX();
	}

	@Override
	public float getCoordEndY() {
		return this.builder.getCoordEndY();
	}

	@Override
	public int getTileWidth() {
		return this.builder.getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return this.builder.getTileHeight();
	}

	@Override
	public int getTileIndexX() {
		return this.builder.getTileIndexX();
	}

	@Override
	public int getTileIndexY() {
		return this.builder.getTileIndexY();
	}

	@Override
	public int getColumnCount() {
		return this.builder.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return this.builder.getRowCount();
	}
}
