/*
 * Parses a small TMX map from an XML string held in memory. It checks sizes, per-tile properties
 * of the tileset, layers in three data encodings, object groups, drawing, and the errors raised
 * for bad input. load() fills the image source and the zlib layer's data into one template. Each
 * test therefore varies only those two, while the gzip layer and the plain tile layer stay fixed.
 */
package kr.valdarix.andro2d.drwable.tmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import host.opengl.FakeGL10;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMXTiledMapLoaderTest {

	private static TMXTiledMap load(String image, String zlib) throws TMXException {
		// Every layer is 2x2. The three %s slots take the layer name, the data element's encoding
		// attributes and the data content.
		String layer = "<layer name=\"%s\" width=\"2\" height=\"2\"><data%s>%s</data></layer>";
		String xml = "<map width=\"2\" height=\"2\" tilewidth=\"32\" tileheight=\"32\">"
				+ "<tileset firstgid=\"1\" tilewidth=\"32\" tileheight=\"32\"><image source=\"" + image + "\"/>"
				+ "<tile id=\"2\"><properties><property name=\"solid\" value=\"1\"/></properties></tile></tileset>"
				+ String.format(layer, "z", " encoding=\"base64\" compression=\"zlib\"", zlib)
				+ String.format(layer, "g", " encoding=\"base64\" compression=\"gzip\"",
						"H4sIAAAAAAACA2NhYGBgBmImIGYEYgA6tY21EAAAAA==")
				+ String.format(layer, "t", "", "<tile gid=\"0\"/><tile gid=\"3\"/><tile gid=\"1\"/><tile gid=\"0\"/>")
				+ "<objectgroup name=\"o\"><object name=\"door\" x=\"8\" y=\"16\" width=\"24\" height=\"40\">"
				+ "<properties><property name=\"to\" value=\"b\"/></properties></object></objectgroup></map>";
		// The application context goes to the loader along with the stream; an image name that
		// cannot be found makes the load throw TMXException.
		return new TMXTiledMapLoader().load(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void loadsSizesLayersPropertiesAndObjects() throws TMXException {
		TMXTiledMap map = load("hart.png", "eJxjZGBgYAJiZiBmAWIAAGAACw==");
		assertEquals("2x2 32x32", map.getWidth() + "x" + map.getHeight() + " " + map.getTileWidth() + "x" + map.getTileHeight());

		TMXTileSet tileSet = map.getTileSets().get(0);
		assertEquals(1, tileSet.getFirstGid());
		// The XML gives these properties to tile id 2, and they are read back under gid 3: the id
		// is offset by firstgid 1.
		TMXProperty solid = tileSet.getTileProperties(3).get(0);
		assertEquals("solid=1", solid.getName() + "=" + solid.getValue());

		// zlib 1 2 / 3 4, gzip 4 3 / 2 1, tile elements 0 3 / 1 0: cells run row by row.
		StringBuilder gids = new StringBuilder();
		for (TMXLayer layer : map.getLayers()) {
			// Cells are read in row order, (0,0), (1,0), (0,1), (1,1), so each layer prints as
			// four digits followed by a space.
			gids.append(layer.getGid(0, 0)).append(layer.getGid(1, 0)).append(layer.getGid(0, 1)).append(layer.getGid(1, 1)).append(' ');
		}
		assertEquals("1234 4321 0310 ", gids.toString());
		// The layer's width is in pixels: 2 tiles of 32 give 64.
		assertEquals(64, map.getLayers().get(0).getWidth());

		TMXObject door = map.getObjectGroups().get(0).getObjects().get(0);
		TMXProperty to = door.getObjectProperties().get(0);
		assertEquals("8,16 24x40 to=b", door.getX() + "," + door.getY() + " " + door.getWidth() + "x" + door.getHeight()
				+ " " + to.getName() + "=" + to.getValue());

		// Drawing ends on gid 4, the lower right tile of the 2x2 image.
		FakeGL10 fake = new FakeGL10();
		// Drawing the zlib layer leaves the tileset texture bound and pointing at the last tile
		// drawn.
		map.getLayers().get(0).onDraw(fake.gl());
		assertEquals(1, fake.boundTexture);
		assertEquals("1,1", tileSet.getTexture().getTileIndexX() + "," + tileSet.getTexture().getTileIndexY());
	}

	@Test
	public void badLayerDataAndMissingImageThrowTMXException() {
		// The first case pairs a readable image with layer data the loader must reject. The second
		// has good data but an image that cannot be found.
		String[][] cases = { { "hart.png", "eJxj" }, { "missing.png", "eJxjZGBgYAJiZiBmAWIAAGAACw==" } };
		for (String[] c : cases) {
			try {
				load(c[0], c[1]);
				// This is reached only if load returns, and it fails the test naming the case that
				// slipped through.
				fail(c[0] + " " + c[1]);
			} catch (TMXException expected) {
			}
		}
	}
}
