/*
 * Loads an image asset as a texture cut into a grid of tiles, with a BaseTiled instance tracking
 * tile size, the selected index and texture coordinates. When BaseTiled reports resize, each tile
 * gets its own GL texture: loading uploads a blank holder at the clamped GL size to each one, then
 * copies that tile's region of the decoded asset into it, and choosing a tile swaps the active
 * texture ID. Otherwise loading goes through the parent texture. Coordinates always come from
 * BaseTiled.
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

public class AssetTiledTexture extends AssetTexture implements TiledTexture {

	/**
	 * Its isResize() result picks between per-tile textures and the single parent texture in
	 * setTileIndex, loadTexture and unloadTexture.
	 */
	private BaseTiled builder;

	private Bitmap bitmapBuffer;
	/**
	 * Filled only in resize mode and indexed as [getInt1()][getInt2()] of builder.getIndex().
	 */
	private BaseTiled.Tile[][] tiledBuffer;

	public AssetTiledTexture(Context context, String assetPath, int tileWidth, int tileHeight) {
		this(context, assetPath, tileWidth, tileHeight, 0, 0, 0);
	}

	public AssetTiledTexture(Context context, String assetPath, int tileWidth, int tileHeight, int xIndex,
			int yIndex, int tileBorder) {
		// This overload uses tileBorder for both the border and the margin.
		this(context, assetPath, tileWidth, tileHeight, xIndex, yIndex, tileBorder, tileBorder, Option.DEFAULT);
	}

	public AssetTiledTexture(Context context, String assetPath, int tileWidth, int tileHeight, int xIndex,
			int yIndex, int tileBorder, int tileMargin) {
		this(context, assetPath, tileWidth, tileHeight, xIndex, yIndex, tileBorder, tileMargin, Option.DEFAULT);
	}

	public AssetTiledTexture(Context context, String assetPath, int tileWidth, int tileHeight, int xIndex,
			int yIndex, int tileBorder, Option option) {
		this(context, assetPath, tileWidth, tileHeight, xIndex, yIndex, tileBorder, tileBorder, option);
	}

	public AssetTiledTexture(Context context, String assetPath, int tileWidth, int tileHeight, int xIndex,
			int yIndex, int tileBorder, int tileMargin, Option option) {
		super(context, assetPath, option);

		// Built from the asset size the parent constructor reports.
		builder = new BaseTiled(getWidth(), getHeight(), tileWidth, tileHeight, xIndex, yIndex, tileBorder, tileMargin);
		if (builder.isResize()) {
			tiledBuffer = builder.getTileBuffer();
			// Caps each GL dimension at GLHelper's maximum on its own; with a maximum of 2048, a
			// 4096x512 asset gets a GL size of 2048x512.
			fixedGLSize(getWidth(), getHeight());
		}
	}

	private void fixedGLSize(int w, int h) {
		setGLSize(w > GLHelper.getMaximumTextureSize() ? GLHelper.getMaximumTextureSize() : w,
				  h > GLHelper.getMaximumTextureSize() ? GLHelper.getMaximumTextureSize() : h);
	}

	@Override
	public void setTileIndex(int xIndex, int yIndex) {
		builder.setTileIndex(xIndex, yIndex);
		if (builder.isResize()) {
			IntPair index = builder.getIndex();
			// Tile texture IDs are assigned in loadTexture.
			BaseTiled.Tile tile = tiledBuffer[index.getInt1()][index.getInt2()];
			setTextureID(tile.textureID);
		}
	}

	@Override
	public void loadTexture(GL10 gl, boolean reload) {
		if (!builder.isResize()) {
			super.loadTexture(gl, reload);
		} else {
			// On reload, no textures are generated or uploaded; the current tile is reselected and
			// the texture marked loaded.
			if (!reload) {
				// One blank holder at the GL size is reused to allocate storage for every tile
				// before its sub-image is written.
				Bitmap holder = Bitmap.createBitmap(getGLWidth(), getGLHeight(), Bitmap.Config.ARGB_8888);
				for (int i = 0; i < tiledBuffer.length; i++) {
					for (int j = 0; j < tiledBuffer[i].length; j++) {
						BaseTiled.Tile tile = tiledBuffer[i][j];

						tile.textureID = generateTextureID(gl);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, tile.textureID);
						applyOptions(gl);
						
						// Set Holder
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, holder, 0);

						// Set Source
						Bitmap bitmap = loadBitmap(tile.rect);
						try {
							// Draw
							try {
								GLHelper.texSubImage2D(gl, GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
							} catch (IllegalArgumentException e) {
								// Retries the same upload with GLHelper's extra false flag when
								// the first call throws IllegalArgumentException.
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
			IntPair index = builder.getIndex();
			setTextureID(tiledBuffer[index.getInt1()][index.getInt2()].textureID);
			setLoaded(true);

			// Released only after every tile is uploaded, because loadBitmap reuses it for each
			// tile.
			if (bitmapBuffer != null && isRecycleBitmap()) {
				bitmapBuffer.recycle();
				bitmapBuffer = null;
			}
		}
	}

	@Override
	public void unloadTexture(GL10 gl) {
		if (builder.isResize()) {
			for (int i = 0; i < tiledBuffer.length; i++) {
				for (int j = 0; j < tiledBuffer[i].length; j++) {
					GLHelper.deleteTexture(gl, tiledBuffer[i][j].textureID);
				}
			}
		}
		// Runs in both modes, after any per-tile textures are deleted.
		super.unloadTexture(gl);
	}

	protected Bitmap loadBitmap(Rect rect) {
		// The full asset is decoded once here and reused until loadTexture releases it.
		if (bitmapBuffer == null) {
			bitmapBuffer = super.loadBitmap();
		}
		return Bitmap.createBitmap(bitmapBuffer, rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public float getCoordStartX() {
		return builder.getCoordStartX();
	}

	@Override
	public float getCoordStartY() {
		float co = builder.getCoordStartY();
		if (isFlipped()) {
			// When flipped, the coordinate goes to pixels, is mirrored against the image height
			// and goes back; with GL height 512, height 400 and 0.25: 128 px, then (400 - 128) /
			// 512 = 0.53125.
			co = co * getGLHeight();
			co = (getHeight() - co) / getGLHeight();
		}
		return co;
	}

	@Override
	public float getCoordEndX() {
		return builder.getCoordEndX();
	}

	@Override
	public float getCoordEndY() {
		float co = builder.getCoordEndY();
		if (isFlipped()) {
			co = co * getGLHeight();
			co = (getHeight() - co) / getGLHeight();
		}
		return co;
	}

	@Override
	public int getTileWidth() {
		return builder.getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return builder.getTileHeight();
	}

	@Override
	public int getTileIndexX() {
		return builder.getTileIndexX();
	}

	@Override
	public int getTileIndexY() {
		return builder.getTileIndexY();
	}

	@Override
	public int getColumnCount() {
		return builder.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return builder.getRowCount();
	}

	@Override
	public String describe() {
		// Appears in the out-of-memory log line in loadTexture.
		return "TiledTexture: " + getName();
	}
}
