/*
 * Drives the free-charging ad list through the real activity against a local ad server that is
 * started and stopped around each test. The test marks one advertised package as installed and
 * grants the first-run hearts. It then checks the three rows, the redirect that a URL ad opens and
 * how hearts are credited on return. A visit is credited once, and an app ad is credited only
 * after its package shows up as installed, never twice. Each lifecycle step runs through settle,
 * so anything it started in the background is done before the assertions read the result.
 */
package com.velvenia.game.rps.fourth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.Set;

import host.adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FreeChargingTest {
	private AdServer server;

	@Before
	public void startServer() throws Exception {
		server = AdServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void listsAdsAndCreditsAVisitOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package is installed before the activity loads its list, which the third row's
		// installed state rests on.
		install(app, "com.example.ads.racing");
		// refresh on a new install grants 20 hearts, so the visit's 3 make 23 and the puzzle's 5
		// make 28.
		new UserInfo(app).refresh();
		ActivityController<FreeCharging> c = Robolectric.buildActivity(FreeCharging.class);
		// setup runs inside settle so that threads it starts finish and their posted work runs
		// before the adapter is read.
		settle(c::setup);
		FreeCharging a = c.get();

		ListView list = a.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View visit = row(list, 0), puzzle = row(list, 1), installed = row(list, 2);
		assertEquals("카페 소식 방문", text(visit, R.id.title));
		assertEquals("하트 : 3개", text(visit, R.id.rewards));
		assertEquals("페이지를 방문하면 하트를 드려요", text(visit, R.id.description));
		assertEquals(96, ((BitmapDrawable) visit.findViewById(R.id.thumbnail).getBackground()).getBitmap().getWidth());
		assertEquals("하트 : 5개", text(puzzle, R.id.rewards));
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.action).getVisibility());
		assertEquals("설치됨", text(installed, R.id.rewards));
		assertEquals(View.GONE, installed.findViewById(R.id.action).getVisibility());
		// a row recycled from an app ad takes no tap for an installed one
		assertFalse(list.getAdapter().getView(2, row(list, 1), list).performClick());

		// a URL ad: the visit goes through the redirect with this install's id; back, it is credited once
		visit.performClick();
		Uri u = shadowOf(a).getNextStartedActivity().getData();
		assertEquals(Installation.id(a), u.getQueryParameter("user_id"));
		// The pause acts as if the browser were in front. Fetching the URL does the visit the
		// browser would make, and the resume that follows is where it gets credited.
		c.pause();
		new URL(u.toString()).openStream().close();
		settle(c::resume);
		assertEquals(23, new UserInfo(a).getHeart());
		// A second pause and resume keeps 23, because a visit is credited only once.
		settle(() -> c.pause().resume());
		assertEquals(23, new UserInfo(a).getHeart());

		// an app ad not installed: its market page opens and the return credits nothing
		puzzle.performClick();
		assertEquals("market://details?id=com.example.ads.puzzle", shadowOf(a).getNextStartedActivity().getDataString());
		// The package is not installed yet, so coming back leaves the hearts at 23.
		settle(() -> c.pause().resume());
		assertEquals(23, new UserInfo(a).getHeart());

		// installed after its market page opened: the next return credits it once
		install(app, "com.example.ads.puzzle");
		// Now the package is installed: this return adds the ad's 5 hearts (23 to 28), and the
		// next return adds nothing.
		settle(() -> c.pause().resume());
		assertEquals(28, new UserInfo(a).getHeart());
		settle(() -> c.pause().resume());
		assertEquals(28, new UserInfo(a).getHeart());
	}

	/**
	 * Registers the package with Robolectric's package manager so the app finds it as installed.
	 */
	private static void install(Application app, String packageName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/** Runs the step, waits (bounded) for the worker threads it started, then runs what they posted. */
	private static void settle(Runnable step) throws InterruptedException {
		// This snapshot tells which threads the step started. Only new threads with the default
		// "Thread-" name prefix are joined, for at most 10 seconds each.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		step.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static View row(ListView list, int position) {
		// A null convertView gives a freshly inflated row, with no recycled state.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
