package kr.valdarix.andro2d.drawable.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.opengl.FakeGL10;
import kr.valdarix.andro2d.drawable.sprite.AnimatedSprite;
import kr.valdarix.andro2d.opengl.GLHelper;

@RunWith(RobolectricTestRunner.class)
public class TiledTextureTest {

	/** A 256-wide sheet of 16x16 tiles over a 64 texture limit loads as four 64-wide slices. */
	@Test
	public void tilesBeyondTheLimitUseTheirSlice() {
		FakeGL10 fake = new FakeGL10();
		// The limit is below the 256 px sheet width, so loading must slice; GLHelper.init reads
		// it.
		fake.maxTextureSize = 64;
		GLHelper.init(fake.gl());
		try {
			Bitmap sheet = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
			BitmapTiledTexture t = new BitmapTiledTexture(RuntimeEnvironment.getApplication(), sheet, 16, 16);
			t.loadTexture(fake.gl(), false);
			assertTrue(t.isLoaded());
			assertEquals(4, fake.boundTexture);
			assertEquals(1, t.getTextureID());

			// Tile 5 spans pixels 80..96, inside slice 2 (64..128), so it runs from 16/64 to 32/64
			// across it; row 1 of 2 is the lower half.
			t.setTileIndex(5, 1);
			assertEquals(2, t.getTextureID());
			assertEquals(0.25f, t.getCoordStartX(), 1e-6);
			assertEquals(0.5f, t.getCoordEndX(), 1e-6);
			assertEquals(0.5f, t.getCoordStartY(), 1e-6);
			assertEquals(1f, t.getCoordEndY(), 1e-6);

			t.setTileIndex(15, 0);
			assertEquals(4, t.getTextureID());
			assertEquals(0.75f, t.getCoordStartX(), 1e-6);
			assertEquals(1f, t.getCoordEndX(), 1e-6);

			// 48-wide tiles, one to a slice: the third is in the third slice
			t = new BitmapTiledTexture(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(144, 16, Bitmap.Config.ARGB_8888), 48, 16);
			// 48/64 = 0.75: the tile ends three quarters of the way across its slice.
			t.setTileIndex(2, 0);
			assertEquals(0.75f, t.getCoordEndX(), 1e-6);
		} finally {
			// GLHelper.init is static, so the limit is reset for the tests that follow.
			fake.maxTextureSize = 2048;
			GLHelper.init(fake.gl());
		}
	}

	/** A sheet of 50x50 tiles: the sprite over it is one tile, in size and in its hit test. */
	@Test
	public void anAnimatedSpriteIsOneTile() {
		Bitmap sheet = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
		AnimatedSprite s = new AnimatedSprite(new BitmapTiledTexture(RuntimeEnvironment.getApplication(), sheet, 50, 50));
		assertEquals("50x50", s.getWidth() + "x" + s.getHeight());
		assertTrue(s.contains(49, 49));
		// x 50 is already outside a 50-wide tile.
		assertFalse(s.contains(50, 10));
	}
}
