package kr.valdarix.andro2d.drwable.tmx;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.texture.Texture;
import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;

/**
 * A tile layer: a grid of global tile ids (0 for an empty cell), filled row by row, drawn as a
 * shape whose upper left corner is its position. Each tile is drawn through the map's tileset
 * holding its gid; rotation and scale apply to each tile about its own centre.
 */
public class TMXLayer extends Shape {

	private static final String TAG_LAYER_ATTRIBUTE_NAME = "name";
	private static final String TAG_LAYER_ATTRIBUTE_WIDTH = "width";
	private static final String TAG_LAYER_ATTRIBUTE_HEIGHT = "height";
	private static final String TAG_LAYER_ATTRIBUTE_OPACITY = "opacity";
	private static final String TAG_TILE_ATTRIBUTE_GID = "gid";
	private static final String ENCODING_BASE64 = "base64";
	private static final String COMPRESSION_GZIP = "gzip";
	private static final String COMPRESSION_ZLIB = "zlib";

	private final TMXTiledMap map;
	private final String name;
	private final int columns;
	private final int rows;
	private final int[] gids;
	/** The next cell setup fills. */
	private int nextCell;

	public TMXLayer(final TMXTiledMap map, final Attributes attributes) {
		// The layer holds no texture of its own; draw passes each tileset's texture.
		super(null);
		this.map = map;
		this.name = SAXUtil.getString(attributes, TAG_LAYER_ATTRIBUTE_NAME);
		this.columns = SAXUtil.getInt(attributes, TAG_LAYER_ATTRIBUTE_WIDTH);
		this.rows = SAXUtil.getInt(attributes, TAG_LAYER_ATTRIBUTE_HEIGHT);
		// Every cell starts at 0, empty, until setup or extract fills it.
		this.gids = new int[this.columns * this.rows];
		final String opacity = SAXUtil.getString(attributes, TAG_LAYER_ATTRIBUTE_OPACITY);
		if (opacity != null) {
			// Without an opacity attribute the alpha is left as the shape has it.
			setAlpha(Float.parseFloat(opacity));
		}
	}

	/**
	 * Fills the next cell from a tile element's gid.
	 */
	public void setup(final Attributes attributes) {
		// Cells fill in document order, row by row; more tile elements than cells throw
		// ArrayIndexOutOfBoundsException.
		this.gids[this.nextCell++] = SAXUtil.getInt(attributes, TAG_TILE_ATTRIBUTE_GID);
	}

	/**
	 * Fills every cell from a data element's text: base64 of gzip or zlib compressed gids, four
	 * bytes each, little endian.
	 * 
	 * @throws IOException on another encoding or compression, bad base64, bad compressed data or
	 *             too few gids
	 */
	public void extract(final String data, final String encoding, final String compression) throws IOException {
		if (!ENCODING_BASE64.equals(encoding)) {
			throw new IOException("Unsupported encoding: " + encoding);
		}
		final byte[] bytes;
		try {
			// Bad base64 throws IllegalArgumentException; it is rethrown as IOException so callers
			// handle one type.
			bytes = Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		final InputStream in;
		if (COMPRESSION_GZIP.equals(compression)) {
			in = new GZIPInputStream(new ByteArrayInputStream(bytes));
		} else if (COMPRESSION_ZLIB.equals(compression)) {
			in = new InflaterInputStream(new ByteArrayInputStream(bytes));
		} else {
			throw new IOException("Unsupported compression: " + compression);
		}
		final DataInputStream dataIn = new DataInputStream(in);
		try {
			final byte[] gid = new byte[4];
			for (int i = 0; i < this.gids.length; i++) {
				// readFully throws EOFException when the data holds fewer gids than cells; extra
				// bytes after the last cell are not read.
				dataIn.readFully(gid);
				// The & 0xFF stops sign extension. Example: bytes 01 00 00 00 give gid 1, and 00
				// 01 00 00 give 256.
				this.gids[i] = (gid[0] & 0xFF) | (gid[1] & 0xFF) << 8 | (gid[2] & 0xFF) << 16 | (gid[3] & 0xFF) << 24;
			}
		} finally {
			// Closing dataIn also closes the decompressing stream under it.
			dataIn.close();
		}
		// Marks every cell filled, as a full run of setup calls would.
		this.nextCell = this.gids.length;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * @return the global tile id at the cell, 0 when it is empty
	 */
	public int getGid(final int column, final int row) {
		// Row-major: in a 10-column layer, column 3 of row 2 is cell 23. A cell outside the grid
		// throws.
		return this.gids[row * this.columns + column];
	}

	/** In pixels: the columns times the map's tile width. */
	@Override
	public int getWidth() {
		return this.columns * this.map.getTileWidth();
	}

	/** In pixels: the rows times the map's tile height. */
	@Override
	public int getHeight() {
		return this.rows * this.map.getTileHeight();
	}

	/**
	 * The textures of the map's tilesets.
	 */
	@Override
	public List<Texture> getTextures() {
		final List<Texture> textures = new ArrayList<Texture>();
		// Tilesets whose image has not been read have no texture yet and are left out.
		for (TMXTileSet tileSet : this.map.getTileSets()) {
			if (tileSet.getTexture() != null) {
				textures.add(tileSet.getTexture());
			}
		}
		return textures;
	}

	/**
	 * Draws each non-empty cell at its tileset's tile size, bottom aligned in the cell as Tiled
	 * does.
	 */
	@Override
	protected void draw(final GL10 gl) {
		final int tileWidth = this.map.getTileWidth();
		final int tileHeight = this.map.getTileHeight();
		for (int row = 0; row < this.rows; row++) {
			for (int column = 0; column < this.columns; column++) {
				final int gid = getGid(column, row);
				final TMXTileSet tileSet = this.map.getTileSetByGid(gid);
				// Empty cells, gids that no tileset holds and tilesets without a texture are
				// skipped.
				if (tileSet == null || tileSet.getTexture() == null) {
					continue;
				}
				// All tiles of a tileset share one texture, so its index is set right before each
				// quad.
				tileSet.setTileIndexByGid(gid);
				// Example: with 32 px map tiles and a 64 px tileset tile, row 0 draws from 32 px
				// above the layer to 32 px below its top.
				drawQuad(gl, tileSet.getTexture(), getRealX() + column * tileWidth,
						getRealY() + (row + 1) * tileHeight - tileSet.getTileHeight(), tileSet.getTileWidth(),
						tileSet.getTileHeight());
			}
		}
	}
}
