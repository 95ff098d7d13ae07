package kr.valdarix.andro2d.drwable.tmx;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.valdarix.andro2d.drawable.texture.AssetTiledTexture;
import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An inline tileset: the global id of its first tile, its tile size, spacing and margin, the tiled
 * texture of its image and the properties of its tiles.
 */
public class TMXTileSet {

	private static final String TAG_TILESET_ATTRIBUTE_TILEWIDTH = "tilewidth";
	private static final String TAG_TILESET_ATTRIBUTE_TILEHEIGHT = "tileheight";
	private static final String TAG_TILESET_ATTRIBUTE_SPACING = "spacing";
	private static final String TAG_TILESET_ATTRIBUTE_MARGIN = "margin";

	private final int firstGid;
	private final int tileWidth;
	private final int tileHeight;
	private final int spacing;
	private final int margin;
	private final Context context;

	private AssetTiledTexture texture;
	/**
	 * Keyed by the tile's local id, 0 for the first tile; getTileProperties turns a gid back into
	 * it.
	 */
	private final Map<Integer, List<TMXProperty>> tileProperties = new HashMap<Integer, List<TMXProperty>>();

	public TMXTileSet(final int firstGid, final Attributes attributes, final Context context) {
		this.firstGid = firstGid;
		this.tileWidth = SAXUtil.getInt(attributes, TAG_TILESET_ATTRIBUTE_TILEWIDTH);
		this.tileHeight = SAXUtil.getInt(attributes, TAG_TILESET_ATTRIBUTE_TILEHEIGHT);
		this.spacing = SAXUtil.getInt(attributes, TAG_TILESET_ATTRIBUTE_SPACING, 0);
		this.margin = SAXUtil.getInt(attributes, TAG_TILESET_ATTRIBUTE_MARGIN, 0);
		this.context = context;
	}

	/**
	 * Builds the tiled texture of the image, an asset path, with this tileset's tile size, spacing
	 * and margin. AssetTexture reads the image size here and leaves it 0 x 0 when the asset cannot
	 * be read; that aborts the parse, so the loader reports it as a TMXException.
	 */
	public void setImageSource(final String imageSource) throws SAXException {
		this.texture = new AssetTiledTexture(this.context, imageSource, this.tileWidth, this.tileHeight, 0, 0,
				this.spacing, this.margin);
		if (this.texture.getWidth() == 0) {
			throw new SAXException("Tileset image cannot be read: " + imageSource);
		}
	}

	/**
	 * @param tileId the tile's id inside this tileset (its global id minus the first gid)
	 */
	public void addTileProperty(final int tileId, final TMXProperty property) {
		// Properties of one tile share a list, in the order they were added.
		List<TMXProperty> properties = this.tileProperties.get(tileId);
		if (properties == null) {
			properties = new ArrayList<TMXProperty>();
			this.tileProperties.put(tileId, properties);
		}
		properties.add(property);
	}

	/**
	 * @return the properties of the tile with this global id, or null when it has none
	 */
	public List<TMXProperty> getTileProperties(final int gid) {
		// Example: with firstGid 5, gid 7 looks up local tile 2.
		return this.tileProperties.get(gid - this.firstGid);
	}

	public int getFirstGid() {
		return this.firstGid;
	}

	public int getTileWidth() {
		return this.tileWidth;
	}

	public int getTileHeight() {
		return this.tileHeight;
	}

	/** Null until the image element has been read. */
	public AssetTiledTexture getTexture() {
		return this.texture;
	}

	/**
	 * Points the texture at the tile with this global id: tiles count left to right, then top to
	 * bottom.
	 */
	public void setTileIndexByGid(final int gid) {
		// TMXLayer picks this tileset with getTileSetByGid, so gid is at least firstGid and tileId
		// is not negative.
		final int tileId = gid - this.firstGid;
		// Needs the texture from setImageSource; before that it is null.
		final int columns = this.texture.getColumnCount();
		// Example: with 8 columns, local tile 10 is column 2 of row 1.
		this.texture.setTileIndex(tileId % columns, tileId / columns);
	}
}
