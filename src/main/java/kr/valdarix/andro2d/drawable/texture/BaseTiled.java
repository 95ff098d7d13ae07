package kr.valdarix.andro2d.drawable.texture;

import android.graphics.Rect;


import kr.valdarix.andro2d.opengl.GLHelper;
import kr.valdarix.andro2d.util.IntPair;

/**
 * 
 * @class BaseTiled
 * @brief BaseTiled A base class for tiled-texture.
 *        this class generate and manages tile-buffer. 
 *        for example if texture width is 1024, tile width is 128, 
 *          create 8 number of tiles. each tile has index having row and column. 
 *          
 */
class BaseTiled {
	// / whether texture width, height is larger than texture max size
	private boolean resizeWidth = false, resizeHeight = false;
	// / texture width, height
	private int width, height;
	// / tile width, height
	private int tileWidth, tileHeight;
	// / gl texture width, height
	private int glWidth, glHeight;
	// / current used tile index X, Y
	private int xIndex, yIndex;
	// / border size
	private final int border;
	// / margin size
	private final int margin;
	// / tiled buffer
	private Tile[][] tiledBuffer;

	/**
	 * 
	 * @param width
	 *            texture width
	 * @param height
	 *            texture height
	 * @param tileWidth
	 *            tile width
	 * @param tileHeight
	 *            tile height
	 * @param xIndex
	 *            tile array index X
	 * @param yIndex
	 *            tile array index Y
	 * @param border
	 *            border size at each tile
	 * @param margin
	 *            margin size at texture
	 */
	public BaseTiled(int width, int height, int tileWidth, int tileHeight, int xIndex, int yIndex, int border, int margin) {
		this.width = width;
		this.height = height;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Rounded up to a power of two, so with glWidth 2048 a tile ending at pixel 1024 maps to
		// coordinate 0.5.
		this.glWidth = BaseTexture.glPowerOfTwo(width);
		this.glHeight = BaseTexture.glPowerOfTwo(height);
		this.xIndex = xIndex;
		this.yIndex = yIndex;
		this.border = border;
		this.margin = margin;

		// Slicing only happens when a rounded side exceeds the device limit; otherwise tiledBuffer
		// stays null and the texture loads whole.
		int maxTextureSize = GLHelper.getMaximumTextureSize();
		if (this.glWidth > maxTextureSize || this.glHeight > maxTextureSize) {
			int sliceCol = 1, sliceColCounter = 1;
			if (this.glWidth > maxTextureSize) {
				// Finds the largest column count whose pixel width still rounds up to exactly
				// maxTextureSize. E.g. limit 1024, tile 100: columns 6 to 10 round to 1024, so
				// sliceCol ends at 10.
				for (int col = 1; col < getColumnCount() && col * tileWidth <= width; col++) {
					int baseSize = BaseTexture.glPowerOfTwo(col * tileWidth);
					if (baseSize == maxTextureSize) {
						sliceCol = col;
						if ((col + 1) < getColumnCount()
								&& BaseTexture.glPowerOfTwo((col + 1) * tileWidth) == maxTextureSize)
							continue;
						break;
					}
				}
				// With one column to a slice (sliceCol stays 1), each column is its own slice.
				sliceColCounter = (int) Math.ceil((double) getColumnCount() / sliceCol);

				this.resizeWidth = true;
				this.glWidth = maxTextureSize;
			}

			int sliceRow = 1, sliceRowCounter = 1;
			if (this.glHeight > maxTextureSize) {
				// Same search as for columns, applied to rows against the height limit.
				for (int row = 1; row < getRowCount() && row * tileHeight <= height; row++) {
					int baseSize = BaseTexture.glPowerOfTwo(row * tileHeight);
					if (baseSize == maxTextureSize) {
						sliceRow = row;
						if ((row + 1) < getRowCount()
								&& BaseTexture.glPowerOfTwo((row + 1) * tileHeight) == maxTextureSize)
							continue;
						break;
					}
				}
				sliceRowCounter = (int) Math.ceil((double) getRowCount() / sliceRow);

				this.resizeHeight = true;
				this.glHeight = maxTextureSize;
			}

			this.tiledBuffer = new Tile[sliceRowCounter][sliceColCounter];
			for (int row = 0; row < tiledBuffer.length; row++) {
				for (int col = 0; col < tiledBuffer[row].length; col++) {
					int colCount = sliceCol, rowCount = sliceRow;
					// The last slice row takes the remaining rows, e.g. 25 rows with sliceRow 10
					// leaves 5 for the final row.
					if (rowCount > 1 && row == tiledBuffer.length - 1)
						rowCount = (getRowCount() - (rowCount * row));

					if (colCount > 1 && col == tiledBuffer[row].length - 1)
						colCount = (getColumnCount() - (colCount * col));
					
					// When a side is not sliced, the slice spans the full texture on that side.
					int right = this.resizeWidth ? colCount * tileWidth : width;
					int bottom = this.resizeHeight ? rowCount * tileHeight : height;

					// Slices are filled left to right and top to bottom, so earlier neighbours
					// already exist when these sums run.
					int left = 0;
					for (int loopCol = col - 1; loopCol >= 0; loopCol--)
						left += tiledBuffer[row][loopCol].rect.right;

					int top = 0;
					for (int loopRow = row - 1; loopRow >= 0; loopRow--)
						top += tiledBuffer[loopRow][col].rect.bottom;

					// The first row or column has no neighbour; the index exception leaves the
					// start at 0.
					int startCol = 0, startRow = 0;
					try {
						// A Tile's end index is exclusive, so the next slice starts where the left
						// one ends.
						startCol = tiledBuffer[row][col - 1].endXIndex;
					} catch (Exception ignore) {
					}
					try {
						startRow = tiledBuffer[row - 1][col].endYIndex;
					} catch (Exception ignore) {
					}

					Rect rect = new Rect(left, top, right, bottom);
					tiledBuffer[row][col] = new Tile(rect, startCol, startRow, colCount, rowCount);
				}
			}
		}
	}

	public Tile[][] getTileBuffer() {
		return this.tiledBuffer;
	}

	public void setTileIndex(int xIndex, int yIndex) {
		this.xIndex = xIndex;
		this.yIndex = yIndex;
	}

	/**
	 * Returns (slice row, slice column) holding the current tile index; an index outside every
	 * slice falls back to 0.
	 */
	public IntPair getIndex() {
		int tiledBufferYIndex = 0;
		for (int row = 0; row < tiledBuffer.length; row++) {
			Tile tile = tiledBuffer[row][0];
			if (tile.startYIndex <= this.yIndex && this.yIndex < tile.endYIndex) {
				tiledBufferYIndex = row;
				break;
			}
		}

		int tiledBufferXIndex = 0;
		for (int col = 0; col < tiledBuffer[0].length; col++) {
			Tile tile = tiledBuffer[0][col];
			if (tile.startXIndex <= xIndex && xIndex < tile.endXIndex) {
				tiledBufferXIndex = col;
				break;
			}
		}
		return new IntPair(tiledBufferYIndex, tiledBufferXIndex);
	}

	public float getCoordStartX() {
		int rawXIndex = xIndex;
		if (this.resizeWidth) {
			IntPair intPair = this.getIndex();
			Tile tile = tiledBuffer[intPair.getInt1()][intPair.getInt2()];
			rawXIndex -= tile.startXIndex;
		}
		// Position is relative to the slice start, since each slice is its own GL texture; margin
		// is added once and border after each tile.
		float start = (margin + ((tileWidth + border) * rawXIndex));
		// E.g. margin 0, tile 32, border 0, index 3, glWidth 256 gives 96 / 256 = 0.375.
		return start / glWidth;
	}

	// ! Y 시작 좌표열를 반환하지만 OpenGL 좌표상에서는 下端이 0 上端이 1이다.
	public float getCoordStartY() {
		int rawYIndex = yIndex;
		if (this.resizeHeight) {
			IntPair intPair = this.getIndex();
			Tile tile = tiledBuffer[intPair.getInt1()][intPair.getInt2()];
			rawYIndex -= tile.startYIndex;
		}
		
		float start = (margin + ((tileHeight + border) * rawYIndex));
		return (start) / glHeight;
	}

	public float getCoordEndX() {
		int rawXIndex = xIndex;
		if (this.resizeWidth) {
			IntPair intPair = this.getIndex();
			Tile tile = tiledBuffer[intPair.getInt1()][intPair.getInt2()];
			rawXIndex -= tile.startXIndex;
		}
		// The end adds one tile width but no border, so a border stays outside the sampled area.
		float end = (margin + ((tileWidth + border) * rawXIndex) + (tileWidth));
		return end / glWidth;
	}

	// ! Y 끝 좌표열를 반환하지만 OpenGL 좌표상에서는 下端이 0 上端이 1이다.
	public float getCoordEndY() {
		int rawYIndex = yIndex;
		if (this.resizeHeight) {
			IntPair intPair =  this.getIndex();
			Tile tile = tiledBuffer[intPair.getInt1()][intPair.getInt2()];
			rawYIndex -= tile.startYIndex;
		}
		float end = margin + ((tileHeight + border) * rawYIndex) + tileHeight;
		return end / glHeight;
	}

	public boolean isResize() {
		return this.resizeWidth || this.resizeHeight;
	}

	public boolean isResizeWidth() {
		return this.resizeWidth;
	}

	public boolean isResizeHeight() {
		return this.resizeHeight;
	}

	public int getTileWidth() {
		return this.tileWidth;
	}

	public int getTileHeight() {
		return this.tileHeight;
	}

	public int getTileIndexX() {
		return this.xIndex;
	}

	public int getTileIndexY() {
		return this.yIndex;
	}

	public int getColumnCount() {
		// Each tile is counted together with one border; leftover pixels narrower than that are
		// not a column.
		return ((this.width) / (this.tileWidth + this.border));
	}

	public int getRowCount() {
		return ((this.height) / (this.tileHeight + this.border));
	}

	/**
	 * 
	 * @class Tile
	 * @brief Tile a structure of tile information
	 */
	class Tile {
		/**
		 * 
		 * @param rect
		 *            region of tile
		 * @param startXIndex
		 *            tile array index start under-left X
		 * @param startYIndex
		 *            tile array index start under-left Y
		 * @param col
		 *            column counts
		 * @param row
		 *            row counts
		 */
		Tile(Rect rect, int startXIndex, int startYIndex, int col, int row) {
			this.textureID = 0;
			this.rect = rect;

			this.startXIndex = startXIndex;
			this.startYIndex = startYIndex;
			// The end indices are exclusive.
			this.endXIndex = startXIndex + col;
			this.endYIndex = startYIndex + row;
		}

		int textureID;
		Rect rect;
		int startXIndex, startYIndex;
		int endXIndex, endYIndex;
	}
}
