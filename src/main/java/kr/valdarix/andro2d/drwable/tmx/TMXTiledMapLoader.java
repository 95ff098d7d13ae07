/*
 * Parses a TMX map document with a SAX parser and builds a TMXTiledMap from it, with the loader
 * itself acting as the content handler. load configures the reader and feeds it the stream.
 * startElement then creates the map, tilesets, layers, object groups and objects, and attaches
 * images, tile ids and properties to whichever of these was added last. The in* flags and
 * lastTileSetTileID carry context between callbacks, and the characters buffer gathers text so
 * endElement can decode a layer's encoded data. load does not reset these fields, so one instance
 * should parse one document at a time.
 */
package kr.valdarix.andro2d.drwable.tmx;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.valdarix.andro2d.util.SAXUtil;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TMXTiledMapLoader extends DefaultHandler {

	private static final String TAG_MAP = "map";
	private static final String TAG_TILESET = "tileset";
	private static final String TAG_TILESET_ATTRIBUTE_FIRSTGID = "firstgid";
	private static final String TAG_TILESET_ATTRIBUTE_SOURCE = "source";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_IMAGE_ATTRIBUTE_SOURCE = "source";
	private static final String TAG_TILE = "tile";
	private static final String TAG_TILE_ATTRIBUTE_ID = "id";
	private static final String TAG_PROPERTY = "property";
	private static final String TAG_LAYER = "layer";
	private static final String TAG_DATA = "data";
	private static final String TAG_DATA_ATTRIBUTE_ENCODING = "encoding";
	private static final String TAG_DATA_ATTRIBUTE_COMPRESSION = "compression";
	private static final String TAG_OBJECTGROUP = "objectgroup";
	private static final String TAG_OBJECT = "object";
	
	/**
	 * Given to each TMXTileSet built from an inline tileset element, and set by load before
	 * parsing starts.
	 */
	private Context context;
	/**
	 * Created on the map element. If the document has no map element it stays null, or keeps the
	 * map from an earlier call on this instance, and load returns that.
	 */
	private TMXTiledMap tmxTiledMap;
	/**
	 * Read from the data element; both must be non-null when data ends for the text to be decoded
	 * as one block.
	 */
	private String encoding;
	private String compression;

	// ===========================================================
	// Fields
	// ===========================================================

	private int lastTileSetTileID;

	/**
	 * Cleared at every end tag, so at the end of data it holds only the text since the last
	 * closing tag.
	 */
	private final StringBuilder characters = new StringBuilder();
	/**
	 * Scope flags set on start tags and cleared on the matching end tags; they decide where tile
	 * and property elements are attached.
	 */
	private boolean inTileset = false;
	private boolean inTile = false;
	private boolean inData = false;
	private boolean inObject = false;


	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public TMXTiledMap loadFromAsset(final Context context, final String filePath) throws TMXException {
		try {
			// An IOException from opening the asset, such as a missing file, becomes a
			// TMXException.
			return load(context, context.getAssets().open(filePath));
		} catch (IOException e) {
			throw new TMXException(e);
		}
	}

	public TMXTiledMap load(final Context context,
			final InputStream inputStream) throws TMXException {
		try {
			this.context = context;
			
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in the local name, which every tag check
			// in the callbacks compares against.
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();

			final XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(this);
			
			// Parsing drives the callbacks below synchronously, so a SAXException raised in them,
			// including a wrapped IOException from layer extraction, lands in the catch below.
			xr.parse(new InputSource(new BufferedInputStream(inputStream)));
		} catch (Exception e) {
			// Every failure, from parser setup to callback errors, is reported as a TMXException
			// with the original exception as its cause.
			throw new TMXException(e);
		}
		
		return this.tmxTiledMap;
	}

	// Keeps the parser from resolving external entities; features the parser does not know are skipped.
	private static void disableExternalEntities(final XMLReader xr) {
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
	}

	@Override
	public void startElement(final String pUri, final String pLocalName,
			final String pQualifiedName, final Attributes pAttributes)
			throws SAXException {
		// Tags are matched by local name only and unknown tags are ignored; every branch except
		// map assumes a map element came first.
		if (pLocalName.equals(TAG_MAP)) {
			this.tmxTiledMap = new TMXTiledMap(pAttributes);
		} else if (pLocalName.equals(TAG_TILESET)) {
			this.inTileset = true;
			// A tileset with a source attribute refers to an external file and adds nothing here;
			// only inline tilesets become a TMXTileSet with their firstgid.
			final String tsxTileSetSource = SAXUtil.getString(pAttributes, TAG_TILESET_ATTRIBUTE_SOURCE);
			if (tsxTileSetSource == null) {
				this.tmxTiledMap.addTileSet(new TMXTileSet(
						SAXUtil.getInt(pAttributes, TAG_TILESET_ATTRIBUTE_FIRSTGID),
						pAttributes, context));
			}
		} else if (pLocalName.equals(TAG_IMAGE)) {
			final List<TMXTileSet> tmxTileSets = this.tmxTiledMap.getTileSets();
			// The image is attached to the tileset added most recently.
			tmxTileSets.get(tmxTileSets.size() - 1).setImageSource(
					SAXUtil.getString(pAttributes, TAG_IMAGE_ATTRIBUTE_SOURCE));
		} else if (pLocalName.equals(TAG_TILE)) {
			this.inTile = true;
			// A tile inside a tileset records its id for the property elements that follow, while
			// a tile inside data configures the last layer instead. If both flags are set, the
			// tileset check wins.
			if (this.inTileset) {
				this.lastTileSetTileID = SAXUtil.getInt(pAttributes, TAG_TILE_ATTRIBUTE_ID);
			} else if (this.inData) {
				final List<TMXLayer> tmxLayers = this.tmxTiledMap.getLayers();
				tmxLayers.get(tmxLayers.size()-1).setup(pAttributes);
			}
		} else if (pLocalName.equals(TAG_PROPERTY)) {
			// Tile properties go to the last tileset under the recorded tile id, and object
			// properties go to the last object of the last object group. Properties anywhere else,
			// such as on the map or a layer, are dropped.
			if (this.inTile) {
				final List<TMXTileSet> tmxTileSets = this.tmxTiledMap.getTileSets();
				tmxTileSets.get(tmxTileSets.size() - 1).addTileProperty(this.lastTileSetTileID, new TMXProperty(pAttributes));
			} else if(this.inObject) {
				final List<TMXObjectGroup> tmxObjectGroups = this.tmxTiledMap.getObjectGroups();
				final TMXObjectGroup lastTMXObjectGroup = tmxObjectGroups.get(tmxObjectGroups.size() - 1);
				final List<TMXObject> tmxObjects = lastTMXObjectGroup.getObjects();
				tmxObjects.get(tmxObjects.size() -1).addObjectProperty(new TMXProperty(pAttributes));
			}
		} else if (pLocalName.equals(TAG_LAYER)) {
			this.tmxTiledMap.addTMXLayer(new TMXLayer(this.tmxTiledMap, pAttributes));
		} else if (pLocalName.equals(TAG_DATA)) {
			this.inData = true;

			// Either attribute may be absent, which leaves its field null.
			this.encoding = SAXUtil.getString(pAttributes, TAG_DATA_ATTRIBUTE_ENCODING);
			this.compression = SAXUtil.getString(pAttributes, TAG_DATA_ATTRIBUTE_COMPRESSION);
		} else if (pLocalName.equals(TAG_OBJECTGROUP)) {
			this.tmxTiledMap.addObjectGroup(new TMXObjectGroup(pAttributes));
		} else if (pLocalName.equals(TAG_OBJECT)) {
			this.inObject = true;
			final List<TMXObjectGroup> tmxObjectGroups = this.tmxTiledMap.getObjectGroups();
			tmxObjectGroups.get(tmxObjectGroups.size() - 1).addObject(new TMXObject(pAttributes));
		}
	}

	@Override
	public void endElement(final String pUri, final String pLocalName,
			final String pQualifiedName) throws SAXException {
		if (pLocalName.equals(TAG_TILESET)) {
			this.inTileset = false;
		} else if (pLocalName.equals(TAG_TILE)) {
			this.inTile = false;
		} else if (pLocalName.equals(TAG_DATA)) {
			// Only data that has both an encoding and a compression is decoded here from the
			// gathered text. For example, encoding base64 with compression zlib goes to extract.
			// Data with neither attribute was already handled tile by tile in startElement.
			final boolean binarySaved = this.encoding != null && this.compression != null;
			if (binarySaved) {
				final List<TMXLayer> tmxLayers = this.tmxTiledMap.getLayers();
				try {
					tmxLayers.get(tmxLayers.size() -1).extract(
							this.characters.toString().trim(), this.encoding, this.compression);
				} catch (IOException e) {
					// SAX callbacks can only throw SAXException, so the IOException is wrapped
					// here, and load wraps it again in a TMXException.
					throw new SAXException(e);
				}
				
				// Cleared so that a later data element without these attributes is not decoded
				// with stale values.
				this.compression = null;
				this.encoding = null;
			}
			this.inData = false;
		} else if(pLocalName.equals(TAG_OBJECT)) {
			this.inObject = false;
		}

		// Runs after every end tag, so text never builds up across elements.
		this.characters.setLength(0);
	}

	@Override
	public void characters(final char[] pCharacters, final int pStart,
			final int pLength) throws SAXException {
		// The parser may split one text run over several calls, so each piece is appended rather
		// than replacing the buffer.
		this.characters.append(pCharacters, pStart, pLength);
	}

}
