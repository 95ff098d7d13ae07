package kr.valdarix.andro2d.drawable.texture;

/**
 * 
 * @interface TiledTexture
 * @brief TiledTexture
 * 
 * upper left(0, 0)
 * <br> +--------------------+ <br>
 * <br> |       row 0,        <br>
 * <br> | column 0, 1, 2, ... <br>
 * <br> |       row 1,        <br>
 * <br> | column 0, 1, 2, ... <br>
 * <br> |                    <br>
 * <br> +--------------------+ <br>
 * <br> 				   (row, column) (width, height) <br>
 *
 */
public interface TiledTexture extends Texture {

	/**
	 * xIndex counts columns and yIndex rows, starting from the upper left tile at (0, 0).
	 */
	public void setTileIndex(int xIndex, int yIndex);
	public int getTileWidth();
	public int getTileHeight();
	public int getTileIndexX();
	public int getTileIndexY();
	public int getColumnCount();
	public int getRowCount();
}
