/*
 * Feeds hand-made MotionEvents straight into two controllers, with no view involved, to check how
 * touches become directions and what the controllers report to their listeners. The digital
 * controller places a base and a knob on the scene's top layer and moves the knob along one axis
 * at a time. The gesture controller reads the path from DOWN to UP as a swipe. Each listener
 * writes what it hears into a list, whose string form is compared at the end.
 */
package kr.valdarix.andro2d.drawable.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.texture.BitmapTexture;
import kr.valdarix.andro2d.drawable.texture.Option;
import kr.valdarix.andro2d.drawable.texture.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitalControllerTest {

	private static Texture texture(int size) {
		return new BitmapTexture(RuntimeEnvironment.getApplication(),
				Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888), Option.DEFAULT);
	}

	/** Base 100x100 at (200, 300): its centre is (250, 350); the 40x40 knob rests at (230, 330). */
	@Test
	public void knobSnapsToOneAxisAndReturnsOnRelease() {
		Scene scene = new Scene();
		final List<String> heard = new ArrayList<String>();
		DigitalController c = new DigitalController(scene, texture(100), texture(40), 200, 300,
				(controller, x, y, press) -> heard.add(x + "," + y + "," + press));
		// The test takes the second shape on the top layer to be the knob.
		Shape knob = scene.getTopLayer().getShapes().get(1);

		// A DOWN at (10, 10), outside the base, is not taken and reports nothing; that is why
		// heard begins with the DOWN at the centre.
		assertFalse(c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_DOWN, 10, 10)));
		c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_DOWN, 250, 350));
		assertEquals(Controller.Direction.CENTER, c.getDirection());

		// Each row holds a touch point followed by the knob's expected top-left corner. Measured
		// from the centre (250, 350), the larger offset picks the axis: (280, 355) is 30 right and
		// 5 down, so the direction is RIGHT. The knob then sits at the base's edge, 50 px off
		// centre, however short the drag. For (220, 320) the offsets tie at 30 each, and the
		// result is UP.
		int[][] drags = { { 280, 355, 280, 330 }, { 220, 350, 180, 330 }, { 245, 320, 230, 280 },
				{ 250, 380, 230, 380 }, { 220, 320, 230, 280 } };
		Controller.Direction[] expected = { Controller.Direction.RIGHT, Controller.Direction.LEFT,
				Controller.Direction.UP, Controller.Direction.DOWN, Controller.Direction.UP };
		for (int i = 0; i < drags.length; i++) {
			c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_MOVE, drags[i][0], drags[i][1]));
			assertEquals(expected[i], c.getDirection());
			assertEquals(drags[i][2] + "," + drags[i][3], knob.getRealX() + "," + knob.getRealY());
		}

		// Releasing returns the knob to its rest position and reports 0,0 with press false.
		c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_UP, 250, 320));
		assertEquals(Controller.Direction.CENTER, c.getDirection());
		assertEquals("230,330", knob.getRealX() + "," + knob.getRealY());
		// Each report reads x,y,press. A move along one axis reports 100 or -100 on that axis and
		// 0 on the other.
		assertEquals("[0,0,true, 100,0,true, -100,0,true, 0,-100,true, 0,100,true, 0,-100,true, 0,0,false]",
				heard.toString());
	}

	/** Swipes of 100 px to the right and down, then one of 20 px (under the default tolerance of 30). */
	@Test
	public void swipesGiveTheirDirectionBeyondTheTolerance() {
		Scene scene = new Scene();
		final List<String> heard = new ArrayList<String>();
		// The listener reads the controller's direction at the moment it is called, alongside the
		// changed flag.
		GestureController c = new GestureController((controller, x, y, changed) -> heard.add(controller.getDirection() + " " + changed));
		scene.addEventListener(c);
		int[][] swipes = { { 100, 0 }, { 0, 100 }, { 20, 0 } };
		for (int[] swipe : swipes) {
			// All three events are taken, returning true, even for the short swipe.
			assertTrue(c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_DOWN, 300, 300)));
			assertTrue(c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_MOVE, 300 + swipe[0] / 2, 300 + swipe[1] / 2)));
			assertTrue(c.onSceneTouchEvent(scene, touch(MotionEvent.ACTION_UP, 300 + swipe[0], 300 + swipe[1], 200)));
		}
		// Nine events produce three reports, one per swipe. The 20 px swipe gives CENTER, still
		// with changed true, because the direction moves there from DOWN.
		assertEquals("[RIGHT true, DOWN true, CENTER true]", heard.toString());
	}

	private static MotionEvent touch(int action, int x, int y) {
		return touch(action, x, y, 0);
	}

	private static MotionEvent touch(int action, int x, int y, long time) {
		// Down time is 0 for every event; only the event time varies, and it is 200 ms for each
		// UP.
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}
}
