package kr.valdarix.andro2d.drwable.tmx;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;

/**
 * A map read from a map element: its size in tiles, its tile size in pixels, and its tilesets,
 * layers and object groups in document order.
 */
public class TMXTiledMap {

	private static final String TAG_MAP_ATTRIBUTE_WIDTH = "width";
	private static final String TAG_MAP_ATTRIBUTE_HEIGHT = "height";
	private static final String TAG_MAP_ATTRIBUTE_TILEWIDTH = "tilewidth";
	private static final String TAG_MAP_ATTRIBUTE_TILEHEIGHT = "tileheight";

	private final int width;
	private final int height;
	private final int tileWidth;
	private final int tileHeight;

	/**
	 * The getters return these lists themselves, so callers see later additions.
	 */
	private final List<TMXTileSet> tileSets = new ArrayList<TMXTileSet>();
	private final List<TMXLayer> layers = new ArrayList<TMXLayer>();
	private final List<TMXObjectGroup> objectGroups = new ArrayList<TMXObjectGroup>();

	public TMXTiledMap(final Attributes attributes) {
		this.width = SAXUtil.getInt(attributes, TAG_MAP_ATTRIBUTE_WIDTH);
		this.height = SAXUtil.getInt(attributes, TAG_MAP_ATTRIBUTE_HEIGHT);
		// The grid's tile size; a tileset's own tiles may be taller and are bottom aligned in
		// TMXLayer.draw.
		this.tileWidth = SAXUtil.getInt(attributes, TAG_MAP_ATTRIBUTE_TILEWIDTH);
		this.tileHeight = SAXUtil.getInt(attributes, TAG_MAP_ATTRIBUTE_TILEHEIGHT);
	}

	/** Columns of the map, in tiles. */
	public int getWidth() {
		return this.width;
	}

	/** Rows of the map, in tiles. */
	public int getHeight() {
		return this.height;
	}

	public int getTileWidth() {
		return this.tileWidth;
	}

	public int getTileHeight() {
		return this.tileHeight;
	}

	public void addTileSet(final TMXTileSet tileSet) {
		this.tileSets.add(tileSet);
	}

	public List<TMXTileSet> getTileSets() {
		return this.tileSets;
	}

	/**
	 * The tileset a global tile id belongs to: the one with the highest first gid not above it.
	 * Null for gid 0 (no tile) or when no tileset starts at or below it.
	 */
	public TMXTileSet getTileSetByGid(final int gid) {
		TMXTileSet found = null;
		// Gid 0 is an empty cell and belongs to no tileset; negative gids match none either.
		if (gid > 0) {
			for (TMXTileSet tileSet : this.tileSets) {
				// Tilesets need not be sorted, since every one is checked. Example: with first
				// gids 1 and 65, gid 70 gives the second and gid 64 the first. For equal first
				// gids the earlier one wins.
				if (tileSet.getFirstGid() <= gid && (found == null || found.getFirstGid() < tileSet.getFirstGid())) {
					found = tileSet;
				}
			}
		}
		return found;
	}

	public void addTMXLayer(final TMXLayer layer) {
		this.layers.add(layer);
	}

	public List<TMXLayer> getLayers() {
		return this.layers;
	}

	public void addObjectGroup(final TMXObjectGroup objectGroup) {
		this.objectGroups.add(objectGroup);
	}

	public List<TMXObjectGroup> getObjectGroups() {
		return this.objectGroups;
	}
}
