/*
 * Plays the game's GL screens under Robolectric. Each activity is built, given a surface from a
 * FakeGL10 and drawn once, then driven with touches in the 720×1280 camera space, scaled to the
 * content view. Activities started by the code under test are not launched. The tests read the
 * next started intent instead, and for the confirmation dialog they build it themselves and pass
 * its result back with receiveResult. Hearts, opened characters and levels persist through
 * UserInfo within a test, so later assertions depend on the earlier steps in the same method.
 */
package com.velvenia.game.rps.fourth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.opengl.FakeGL10;
import kr.valdarix.andro2d.Andro2D;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.media.MediaPlayer;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final GL10 gl = new FakeGL10().gl();

	/** Starts the activity and plays the GL host: surface created and sized, one frame drawn. */
	private <T extends Andro2D> T show(Class<T> type, Intent intent) {
		// setup runs create, start and resume first; the surface calls come after because they
		// need the laid-out content size.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		a.onSurfaceCreated(gl, null);
		a.onSurfaceChanged(gl, view(a).getWidth(), view(a).getHeight());
		a.onDrawFrame(gl);
		return a;
	}

	private static View view(Activity a) {
		// The first child of the content frame is the view the activity set as its content, and
		// its size is used as the surface size.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at camera (x, y), sent in surface pixels to the content view. */
	private static void touch(Andro2D a, int action, int x, int y) {
		View v = view(a);
		// Adding .5 aims at the middle of the camera pixel. With a 1440-wide view, for example, x
		// = 100 becomes 100.5 × 1440 / 720 = 201 view pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x + .5f) * v.getWidth() / 720,
				(y + .5f) * v.getHeight() / 1280, 0));
	}

	private static void tap(Andro2D a, int x, int y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent screen(int index) {
		return new Intent().putExtra(ScreenActivity.CHARACTER_INDEX, index);
	}

	/** Taps character i on the chooser, confirms it in the dialog and hands the result back. */
	private DialogActivity confirm(ChooseActivity c, int i) {
		// Thumbnails sit in two columns 300 apart from x = 110 and in rows 260 apart from y = 220,
		// and the +100 lands inside one. For i = 3 that is column 1, row 1, so the tap is at (510,
		// 580).
		tap(c, 110 + i % 2 * 300 + 100, 220 + i / 2 * 260 + 100);
		Intent dialog = next(c); // receiveResult fails unless it was started for a result
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		d.findViewById(R.id.ok).performClick();
		// Hands the dialog's result to the chooser as if the dialog had finished; this is what
		// makes the chooser act on the choice.
		shadowOf(c).receiveResult(dialog, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		return d;
	}

	@Test
	public void titleGrantsHeartsAndStartOpensChooser() throws Exception {
		// External storage is reported as mounted before the title starts, which the marker check
		// below relies on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity m = show(MainActivity.class, null);
		assertEquals(20, new UserInfo(m).getHeart());
		// The files directory holds exactly one file, and it contains the installation id in
		// UTF-8; the application context gives the same id.
		File[] files = m.getFilesDir().listFiles();
		assertEquals(1, files.length);
		String id = Installation.id(m);
		assertEquals(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"), id);
		assertEquals(id, Installation.id(m.getApplicationContext()));
		File marker = new File(UserInfo.MODE_FILE_PATH + UserInfo.MODE_FILE);
		// The marker may appear later, so it is polled for up to about 2 seconds (100 × 20 ms).
		for (int i = 0; i < 100 && !marker.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(marker.exists());

		// A tap at (100, 1100) starts nothing. A tap at (140, 1080) hits the start button, which
		// opens the chooser and finishes the title.
		tap(m, 100, 1100); // beside the start button
		assertNull(next(m));
		tap(m, 140, 1080);
		assertEquals(ChooseActivity.class.getName(), next(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test
	public void chooserOpensCharactersForHearts() {
		// The first run of the title grants 20 hearts, and the costs below count down from them.
		show(MainActivity.class, null); // first run: 20 hearts
		ChooseActivity c = show(ChooseActivity.class, null);
		UserInfo u = new UserInfo(c);
		List<Shape> thumbs = c.getScene().getTopLayer().getShapes();
		assertEquals(8, thumbs.size());
		// Character 0 is open and drawn at full alpha; a closed character is drawn partly
		// transparent.
		assertEquals(1f, thumbs.get(0).getAlpha(), 0);
		assertTrue(thumbs.get(1).getAlpha() < 1f);

		// the dialog shows the tapped character's thumbnail and returns its id
		DialogActivity d = confirm(c, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.character).getVisibility());
		assertTrue(d.findViewById(R.id.character).getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, d.findViewById(R.id.charge).getVisibility());
		assertEquals(0, next(c).getIntExtra(ScreenActivity.CHARACTER_INDEX, -1));
		assertEquals(20, u.getHeart());

		// closed ones cost 10 each and stay open
		confirm(c, 3);
		assertEquals(3, next(c).getIntExtra(ScreenActivity.CHARACTER_INDEX, -1));
		assertTrue(new UserInfo(c).getCharOpened(3));
		assertEquals(10, u.getHeart());
		// Character 3 is already open, so confirming it again goes to the reveal screen and the
		// hearts stay at 10.
		confirm(c, 3);
		assertEquals(ScreenActivity.class.getName(), next(c).getComponent().getClassName());
		assertEquals(10, u.getHeart());
		// Character 7 costs another 10, so the hearts go from 10 to 0.
		confirm(c, 7);
		assertEquals(7, next(c).getIntExtra(ScreenActivity.CHARACTER_INDEX, -1));
		assertEquals(0, u.getHeart());

		// too few hearts: the shop opens, nothing is spent
		confirm(c, 5);
		assertEquals(ShopActivity.class.getName(), next(c).getComponent().getClassName());
		assertFalse(new UserInfo(c).getCharOpened(5));
		assertEquals(0, u.getHeart());

		// Cancel does nothing
		tap(c, 210, 320);
		Intent dialog = next(c);
		d = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		d.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		shadowOf(c).receiveResult(dialog, Activity.RESULT_CANCELED, shadowOf(d).getResultIntent());
		assertNull(next(c));

		// the shop button; a later start grants nothing again
		tap(c, 600, 80);
		assertEquals(ShopActivity.class.getName(), next(c).getComponent().getClassName());
		// A second start of the title leaves 0 hearts, so the first-run grant is given only once.
		show(MainActivity.class, null);
		assertEquals(0, u.getHeart());

		// back from the reveal screen: the dialog for that character at once
		ChooseActivity retry = Robolectric.buildActivity(ChooseActivity.class,
				screen(6).putExtra(ScreenActivity.RETRY, true)).setup().get();
		dialog = next(retry);
		shadowOf(retry).receiveResult(dialog, Activity.RESULT_CANCELED, null);
		assertEquals(6, dialog.getIntExtra("id", -1));
		assertEquals(1, dialog.getIntExtra(DialogActivity.ACTION, 0));
	}

	@Test
	public void revealScreenFadesTheDraggedLayer() throws Exception {
		// On its first visit, character 2 shows five stacked layers, and its level afterwards is
		// 1.
		ScreenActivity s = show(ScreenActivity.class, screen(2));
		List<Shape> layers = s.getScene().getTopLayer().getShapes();
		assertEquals(5, layers.size());
		assertEquals(1, new UserInfo(s).getCharLevel(2));

		Shape top = layers.get(4);
		touch(s, MotionEvent.ACTION_DOWN, 360, 600);
		touch(s, MotionEvent.ACTION_MOVE, 300, 700);
		// The dragged top layer sits at the touch minus (240, 400), so (300, 700) puts it at (60,
		// 300); the layer below stays at x = 120.
		assertEquals(300 - 240, top.getRealX());
		assertEquals(700 - 400, top.getRealY());
		assertEquals(120, layers.get(3).getRealX());

		// The private soundPool is read by reflection so that its shadow can tell which effect
		// played.
		Field f = MediaPlayer.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(MediaPlayer.getInstance());
		shadowOf(pool).clearPlayed();
		touch(s, MotionEvent.ACTION_UP, 300, 700);
		boolean played = false;
		// Any one of effect_1 to effect_5 counts as a hit.
		for (int i = 1; i <= 5; i++) {
			played |= shadowOf(pool).wasResourcePlayed(
					s.getResources().getIdentifier("effect_" + i, "raw", s.getPackageName()));
		}
		assertTrue(played);
		s.onDrawFrame(gl);
		// Idling 1 second and drawing gives an alpha near .5, and after 2 seconds it is 0, so the
		// fade lasts about 2 seconds.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		s.onDrawFrame(gl);
		assertEquals(.5f, top.getAlpha(), .05f);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		s.onDrawFrame(gl);
		assertEquals(0f, top.getAlpha(), 0);
		// Once faded, the layer no longer follows a move and stays at x = 60.
		touch(s, MotionEvent.ACTION_MOVE, 500, 900);
		assertEquals(60, top.getRealX());

		// back button, back key: the chooser asks again for this character; shop button
		tap(s, 100, 60);
		Intent back = next(s);
		assertEquals(ChooseActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra(ScreenActivity.CHARACTER_INDEX, -1));
		assertTrue(back.getBooleanExtra(ScreenActivity.RETRY, false));
		tap(s, 600, 60);
		assertEquals(ShopActivity.class.getName(), next(s).getComponent().getClassName());
		s.onBackPressed();
		assertTrue(next(s).getBooleanExtra(ScreenActivity.RETRY, false));
		assertTrue(s.isFinishing());

		// fourth visit: two layers, nothing to drag
		show(ScreenActivity.class, screen(2));
		show(ScreenActivity.class, screen(2));
		s = show(ScreenActivity.class, screen(2));
		layers = s.getScene().getTopLayer().getShapes();
		assertEquals(2, layers.size());
		touch(s, MotionEvent.ACTION_DOWN, 360, 600);
		touch(s, MotionEvent.ACTION_MOVE, 300, 700);
		assertEquals(120, layers.get(1).getRealX());
	}

	@Test
	public void dialogShowsHeartsAndAnswers() {
		// With key {0, 4, 0}, the leading 0 shows no image, so show_0 stays empty while show_1 and
		// show_2 get digits; id 3 comes back in the OK result.
		Intent hearts = new Intent().putExtra("id", 3).putExtra("key", new int[] { 0, 4, 0 });
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, hearts).setup().get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.charge).getVisibility());
		assertNotNull(d.findViewById(R.id.heart).getBackground());
		assertNull(d.findViewById(R.id.show_0).getBackground());
		assertNotNull(d.findViewById(R.id.show_1).getBackground());
		assertNotNull(d.findViewById(R.id.show_2).getBackground());
		assertEquals(View.GONE, d.findViewById(R.id.character).getVisibility());
		d.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(3, shadowOf(d).getResultIntent().getIntExtra("id", -1));
		// A second dialog is built and destroyed so that the destroy path runs with hearts shown.
		Robolectric.buildActivity(DialogActivity.class, hearts).setup().destroy();
	}
}
