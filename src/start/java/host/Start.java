package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import host.adserver.AdServer;
import host.opengl.FakeGL10;
import kr.valdarix.andro2d.Andro2D;
import kr.valdarix.andro2d.drawable.Layer;
import kr.valdarix.andro2d.drawable.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.velvenia.game.rps.fourth.MainActivity;

/**
 * The start: plays Android's part for the app under Robolectric. It starts the ad-server
 * stand-in, launches MainActivity, runs the engine's renderer with the GL stand-in, starts each
 * activity the app starts (handing results back), and after each step prints the screen in front;
 * a view screen is also drawn to target/screens/STEP-ACTIVITY.png.
 * Run it with: mvn -q test -Dtest=host.Start -Dsteps="tap 360 1160; frames 1; click ok; back"
 * Steps, separated by ';': tap X Y, drag X1 Y1 X2 Y2 ... (camera coordinates on a scene, window
 * pixels on other screens), click ID (a view by its id name), back, frames SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Back stack of screens, front first: push, pop and peek all work at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * One GL for every screen; surface() hands it to each game screen that comes to the front.
	 */
	private final FakeGL10 gl = new FakeGL10();
	/** Each screen started for a result, and the screen that gets it. */
	private final Map<Activity, Activity> resultTo = new HashMap<>();

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		try {
			// Gives every media source 1000 ms of length and no preparation delay, so players the
			// app creates can prepare under Robolectric.
			ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			// No caller: the first screen hands its result to nobody.
			open(Robolectric.buildActivity(MainActivity.class), null);
			int number = 0;
			print(number, "start");
			// Without the steps property split gives one empty string, which is skipped, so only
			// the start screen is printed.
			for (String step : System.getProperty("steps", "").split(";")) {
				if (!step.trim().isEmpty()) {
					// Words split on any run of whitespace, so extra spaces between numbers are
					// harmless.
					step(step.trim().split("\\s+"));
					// Only non-empty steps are counted; the number prefixes the picture file (01,
					// 02, ...).
					print(++number, step.trim());
				}
			}
		} finally {
			server.stop();
		}
	}

	private Activity front() {
		// Precondition: at least one screen is open; peek on an empty stack gives null.
		return screens.peek().get();
	}

	/** Runs one step, waits (bounded) for the worker threads it started and follows what it started. */
	private void step(String[] s) throws Exception {
		// Snapshot of the live threads, so only threads started during the step are waited for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		act(s);
		ShadowLooper.idleMainLooper();
		follow();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads with the default "Thread-N" name are joined; each join is bounded at 10
			// s so a hung worker cannot stall the run.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		// Second pass: what the workers posted to the main looper runs now and may start or finish
		// screens.
		ShadowLooper.idleMainLooper();
		follow();
	}

	private void act(String[] s) {
		Activity a = front();
		// A missing number gives ArrayIndexOutOfBoundsException, a non-numeric one
		// NumberFormatException.
		switch (s[0]) {
		case "tap":
			touch(a, MotionEvent.ACTION_DOWN, s[1], s[2]);
			touch(a, MotionEvent.ACTION_UP, s[1], s[2]);
			break;
		case "drag":
			touch(a, MotionEvent.ACTION_DOWN, s[1], s[2]);
			// Each pair after the first is a move, and the last pair is also the up point: "drag 0
			// 0 10 10" gives down 0,0, move 10,10, up 10,10.
			for (int i = 3; i + 1 < s.length; i += 2) {
				touch(a, MotionEvent.ACTION_MOVE, s[i], s[i + 1]);
			}
			touch(a, MotionEvent.ACTION_UP, s[s.length - 2], s[s.length - 1]);
			break;
		case "click":
			// getIdentifier returns 0 for an unknown name.
			a.findViewById(a.getResources().getIdentifier(s[1], "id", a.getPackageName())).performClick();
			break;
		case "back":
			a.onBackPressed();
			break;
		case "frames":
			// One frame per 33 ms of looper time, about 30 a second; "frames 1" runs 31 frames (t
			// = 0, 33, ..., 990).
			for (long t = 0; t < Float.parseFloat(s[1]) * 1000; t += 33) {
				// Advances the main looper clock, so delayed messages come due between frames.
				ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
				frame();
			}
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + s[0]);
		}
	}

	/** A touch in camera coordinates on a scene, scaled to the surface; window pixels elsewhere. */
	private void touch(Activity a, int action, String x, String y) {
		// On a game screen x and y scale by content size over game size: a 720-wide game on a
		// 360-pixel view turns x 360 into 180.
		float fx = Float.parseFloat(x), fy = Float.parseFloat(y);
		View content = a.findViewById(android.R.id.content);
		if (a instanceof Andro2D) {
			Andro2D game = (Andro2D) a;
			fx = fx * content.getWidth() / game.getWidth();
			fy = fy * content.getHeight() / game.getHeight();
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, fx, fy, 0);
		// Sent through the decor view so the window's normal dispatch reaches the content.
		a.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event goes back to the pool and must not be used after this.
		event.recycle();
		// A frame after each touch lets the scene reflect it before the next event.
		frame();
	}

	private void frame() {
		if (front() instanceof Andro2D) {
			((Andro2D) front()).onDrawFrame(gl.gl());
		}
	}

	/** Starts what the front screen started, hands results back and drops finished screens. */
	private void follow() throws IOException {
		// Repeats until a pass changes nothing, since a new screen may itself start another or
		// finish at once.
		boolean changed = true;
		while (changed) {
			changed = false;
			Activity a = front();
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
			// No component: an intent for another app.
			if (started != null && started.intent.getComponent() == null) {
				outside(started.intent);
				changed = true;
			} else if (started != null) {
				Intent intent = started.intent;
				// CLEAR_TASK closes every open screen, the starter included, so no result is
				// handed back.
				boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
				if (clear) {
					while (!screens.isEmpty()) {
						close(screens.pop());
					}
				} else if (!a.isFinishing()) {
					screens.peek().pause().stop();
				}
				// A negative request code comes from plain startActivity, which expects no result.
				open(Robolectric.buildActivity(classOf(intent), intent), clear || started.requestCode < 0 ? null : a);
				changed = true;
			}
			// Only the screen that was in front hands a result back and restarts the one below;
			// finished screens underneath just close.
			ActivityController<? extends Activity> top = screens.peek();
			// Iterates a copy because screens.remove runs inside the loop.
			for (ActivityController<? extends Activity> c : screens.toArray(new ActivityController[0])) {
				if (c.get().isFinishing()) {
					screens.remove(c);
					close(c);
					if (c == top && !screens.isEmpty()) {
						Activity caller = front();
						// The entry is dropped either way; a result goes only to the registered
						// caller, and only when it is the new front.
						if (resultTo.remove(c.get()) == caller) {
							// receiveResult finds the request code by matching this starting
							// intent among the caller's starts for a result.
							shadowOf(caller).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
									shadowOf(c.get()).getResultIntent());
						}
						screens.peek().restart().resume();
						surface(front());
					}
					changed = true;
				}
			}
		}
	}

	/**
	 * An intent for another app: the browser visits a web address, anything else (the store) is
	 * only printed; then the app comes back to the front.
	 */
	private void outside(Intent intent) throws IOException {
		String uri = intent.getDataString();
		// Only http and https addresses are fetched; getResponseCode performs the request, so the
		// server sees the visit.
		if (uri != null && uri.startsWith("http")) {
			HttpURLConnection http = (HttpURLConnection) new URL(uri).openConnection();
			System.out.println("  browser: " + uri + " -> " + http.getResponseCode());
			http.disconnect();
		} else {
			System.out.println("  outside the app: " + intent);
		}
		// Pause then resume, as on return from the other app, so the screen's onResume runs.
		screens.peek().pause().resume();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen in front; caller, when given, gets its result back. */
	private void open(ActivityController<? extends Activity> c, Activity caller) {
		// setup() drives the activity through create, start, resume and first layout.
		c.setup();
		if (caller != null) {
			// Keyed by activity instance; follow() removes the entry when that screen finishes.
			resultTo.put(c.get(), caller);
		}
		screens.push(c);
		surface(c.get());
		// Runs what the screen posted while starting, after its surface exists.
		ShadowLooper.idleMainLooper();
	}

	private void close(ActivityController<? extends Activity> c) {
		// Closing is idempotent: an already destroyed screen is left alone.
		if (!c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	/** The GL host's part: the surface is created and sized like the content view, then a frame. */
	private void surface(Activity a) {
		if (a instanceof Andro2D) {
			Andro2D game = (Andro2D) a;
			View content = a.findViewById(android.R.id.content);
			game.onSurfaceCreated(gl.gl(), null);
			// The surface gets the content view's pixel size, the same size touch() scales by.
			game.onSurfaceChanged(gl.gl(), content.getWidth(), content.getHeight());
			game.onDrawFrame(gl.gl());
		}
	}

	private void print(int number, String step) throws IOException {
		Activity a = front();
		System.out.println("== " + step + " -> " + a.getClass().getSimpleName());
		if (a instanceof Andro2D) {
			Andro2D game = (Andro2D) a;
			// Game screens are listed shape by shape; only view screens get a PNG.
			print("background", game.getScene().getBackgroundLayer());
			print("top", game.getScene().getTopLayer());
		} else {
			print(a, a.getWindow().getDecorView());
			System.out.println("  picture: " + draw(number, a));
		}
	}

	/** Draws a view screen's window into target/screens/NN-ACTIVITY.png. */
	private File draw(int number, Activity a) throws IOException {
		View window = a.getWindow().getDecorView();
		// Uses the laid-out window size; createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// %02d pads one digit: step 1 gives "01-ShopActivity.png"; step 100 and above get three
		// digits.
		File file = new File("target/screens", String.format("%02d-%s.png", number, a.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void print(String name, Layer layer) {
		for (Shape shape : layer.getShapes()) {
			System.out.printf("  %s: %s at %d,%d alpha %.2f%n", name, shape.getTexture().describe(),
					shape.getRealX(), shape.getRealY(), shape.getAlpha());
		}
	}

	private void print(Activity a, View view) {
		// An invisible or gone view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's resource range are printed by name; other views are passed over,
		// but their children are still walked.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			System.out.printf("  view %s%s%s%n", a.getResources().getResourceEntryName(view.getId()),
					view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "",
					view.getBackground() != null ? " (background)" : "");
		}
		if (view instanceof ViewGroup) {
			// Depth first, in child order, matching the drawing order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(a, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
