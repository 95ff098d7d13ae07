/*
 * Drives a Robolectric activity built on Andro2D through a fake GL surface. It checks how touches
 * map from surface to camera coordinates, how buttons on two layers share a tap, and how progress
 * modifiers change sprites frame by frame. start() sizes the surface at half the camera, so every
 * surface coordinate doubles on its way into the scene. Taps are dispatched through the activity's
 * content view. frameAfter advances the main looper's clock by a span and then draws one frame,
 * while listened() records modifier start and end events in the shared events list.
 */
package kr.valdarix.andro2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.opengl.FakeGL10;
import kr.valdarix.andro2d.drawable.Button;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.Sprite;
import kr.valdarix.andro2d.drawable.modifier.AlphaModifier;
import kr.valdarix.andro2d.drawable.modifier.DelayModifier;
import kr.valdarix.andro2d.drawable.modifier.ProgressModifier;
import kr.valdarix.andro2d.drawable.modifier.RotateModifier;
import kr.valdarix.andro2d.drawable.modifier.ScaleModifier;
import kr.valdarix.andro2d.drawable.modifier.ShapeModifier;
import kr.valdarix.andro2d.drawable.modifier.function.Linear;
import kr.valdarix.andro2d.drawable.texture.BitmapTexture;
import kr.valdarix.andro2d.drawable.texture.Option;
import kr.valdarix.andro2d.event.ButtonEventListener;
import kr.valdarix.andro2d.event.ModifierEventListener;
import kr.valdarix.andro2d.opengl.Camera;

@RunWith(RobolectricTestRunner.class)
public class Andro2DTest {

	/**
	 * A 720x1280 scene: a 200x100 button at (100, 200), a top-layer one over its corner at (250, 250) and
	 * three sprites; it counts clicks and scene touches.
	 */
	public static class TestScreen extends Andro2D {
		/**
		 * The button listeners raise clicks and topClicks, and the scene-level handler below
		 * raises sceneTouches.
		 */
		int clicks, topClicks, sceneTouches;
		Button button;
		Sprite[] sprites = new Sprite[3];

		@Override
		protected Camera onLoadCamera() {
			return new Camera(720, 1280);
		}

		@Override
		protected Scene onLoadScene() {
			Scene scene = new Scene();
			// The activity itself listens on the scene, so onSceneTouchEvent counts each touch
			// event that no button takes.
			scene.addEventListener(this);
			Button.Builder b = new Button.Builder(texture(200, 100)).setSelectedTexture(texture(200, 100));
			b.setX(100);
			b.setY(200);
			b.setEventListener(new ButtonEventListener() {
				@Override
				public void onClick(Scene scene, Button button) {
					clicks++;
				}
			});
			button = b.build();
			scene.getBackgroundLayer().add(button);
			// This button spans camera x 250 to 450 and y 250 to 350. It overlaps the background
			// button (x 100 to 300, y 200 to 300) in the square from (250, 250) to (300, 300).
			scene.getTopLayer().add(new Button.Builder(texture(200, 100)).setX(250).setY(250)
					.setEventListener((scene1, button1) -> topClicks++).build());
			for (int i = 0; i < sprites.length; i++) {
				// There are three 10x10 sprites, so each modifier test can work on its own sprite.
				sprites[i] = new Sprite(texture(10, 10));
				scene.getTopLayer().add(sprites[i]);
			}
			return scene;
		}

		private BitmapTexture texture(int w, int h) {
			return new BitmapTexture(this, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), Option.DEFAULT);
		}

		@Override
		public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
			sceneTouches++;
			// Returning false leaves the event unhandled; the test only counts it.
			return false;
		}
	}

	private TestScreen a;
	private GL10 gl;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void start() {
		a = Robolectric.buildActivity(TestScreen.class).setup().get();
		gl = new FakeGL10().gl();
		a.onSurfaceCreated(gl, null);
		// The surface is half the camera's size.
		a.onSurfaceChanged(gl, 360, 640);
	}

	private void tap(float x, float y) {
		// The event goes to the view Andro2D set as content, so the activity's own touch path,
		// including the surface-to-camera scaling, is exercised.
		ViewGroup content = a.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		// A tap is a DOWN followed by an UP at the same point and time. Each of the two can reach
		// the scene listener separately.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
	}

	private void frameAfter(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		a.onDrawFrame(gl);
	}

	private ProgressModifier listened(ProgressModifier modifier, final String name) {
		modifier.setEventListener(new ModifierEventListener() {
			@Override
			public void onModifierStart(ShapeModifier modifier, Shape shape) {
				events.add(name + " start");
			}

			@Override
			public void onModifierFinished(ShapeModifier modifier, Shape shape) {
				events.add(name + " end");
			}
		});
		return modifier;
	}

	@Test
	public void tapsAreScaledFromTheSurfaceToTheCamera() {
		assertTrue(a.button.getTexture().isLoaded());
		// Surface (150, 250) is camera (300, 500): below the button, though inside it unscaled.
		tap(150, 250);
		assertEquals(0, a.clicks);
		// Both the DOWN and the UP reach the scene listener, giving two touches for one tap.
		assertEquals(2, a.sceneTouches);
		// Surface (100, 120) is camera (200, 240): inside; the button takes it from the scene.
		tap(100, 120);
		assertEquals(1, a.clicks);
		// The count stays at 2, because neither event of a tap on the button reaches the scene
		// listener.
		assertEquals(2, a.sceneTouches);
	}

	@Test
	public void onlyTheTopLayersButtonTakesATapOverBoth() {
		// Surface (140, 130) is camera (280, 260): inside both buttons.
		tap(140, 130);
		assertEquals(1, a.topClicks);
		assertEquals(0, a.clicks);
	}

	@Test
	public void fadeOutRunsOverItsDurationThenLeavesTheShape() {
		Sprite s = a.sprites[0];
		// The fade-out is wrapped in a 2000 ms linear progress. After 1000 ms its alpha is 1 -
		// 1000 / 2000 = 0.5, and after 2000 ms it is 0.
		s.addModifier(listened(new ProgressModifier(AlphaModifier.getFadeOutModifier(1f), 2000, Linear.getInstance()), "fade"));
		// The first frame only starts the modifier: alpha is still 1 and the start event fires, so
		// elapsed time is counted from here.
		frameAfter(0);
		assertEquals(1f, s.getAlpha(), 1e-6);
		assertEquals("[fade start]", events.toString());
		frameAfter(1000);
		assertEquals(0.5f, s.getAlpha(), 1e-6);
		assertEquals(1, events.size());
		frameAfter(1000);
		assertEquals(0f, s.getAlpha(), 1e-6);
		assertEquals("[fade start, fade end]", events.toString());
		// Gone: the alpha stays where it is set and nothing is reported again.
		s.setAlpha(1f);
		frameAfter(500);
		assertEquals(1f, s.getAlpha(), 1e-6);
		assertEquals(2, events.size());
	}

	@Test
	public void rotateScaleAndDelayFollowTheProgress() {
		Sprite[] s = a.sprites;
		// The rotation runs toward 90 degrees over 1000 ms, so it reads 45 at half time. The same
		// sprite also carries a 1000 ms delay that ends together with the rotation.
		s[0].addModifier(new ProgressModifier(new RotateModifier(0, 0, 90), 1000));
		// A DelayModifier changes nothing visible on the sprite; its start and end events are the
		// only sign of when its 1000 ms have passed.
		s[0].addModifier(listened(new DelayModifier(1000), "delay"));
		s[1].addModifier(new ProgressModifier(new ScaleModifier(1, 1, 3), 1000));
		// This modifier takes x from 1 to 3 and y from 1 to 0, so halfway through x is 2 and y is
		// 0.5.
		s[2].addModifier(new ProgressModifier(new ScaleModifier(1, 1, 3, 1, 1, 0), 1000));
		// The zero-time frame starts every modifier, so the 500 ms frame lands at exactly half
		// progress.
		frameAfter(0);
		frameAfter(500);
		assertEquals(45f, s[0].getRotation(), 1e-4);
		assertEquals(2f, s[1].getScaleX(), 1e-4);
		assertEquals(2f, s[1].getScaleY(), 1e-4);
		assertEquals(2f, s[2].getScaleX(), 1e-4);
		assertEquals(0.5f, s[2].getScaleY(), 1e-4);
		assertEquals("[delay start]", events.toString());
		frameAfter(500);
		assertEquals(90f, s[0].getRotation(), 1e-4);
		assertEquals("[delay start, delay end]", events.toString());
	}
}
