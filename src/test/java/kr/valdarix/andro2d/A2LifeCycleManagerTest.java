/*
 * Checks that the lifecycle manager forwards pause, resume and dispose to what it holds, and that
 * services run on their own thread until unregistered. On pause and resume, plain lifecycles are
 * called in the order they were added and services after them; on dispose, services come first.
 * Each test logs every callback in the shared calls list and compares its string form.
 */
package kr.valdarix.andro2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.valdarix.andro2d.lifecycle.A2LifeCycle;
import kr.valdarix.andro2d.lifecycle.A2Service;

@RunWith(RobolectricTestRunner.class)
public class A2LifeCycleManagerTest {
	/**
	 * Each test gets a new test instance, so the callback log starts empty.
	 */
	private final List<String> calls = new ArrayList<String>();

	private class Named implements A2LifeCycle {
		final String name;
		Named(String name) { this.name = name; }
		public void onResume() { calls.add(name + ".resume"); }
		public void onPause() { calls.add(name + ".pause"); }
		public void onDispose() { calls.add(name + ".dispose"); }
	}

	/**
	 * Its run blocks for a minute, so the service is still running when it is unregistered. The
	 * latches let the test wait first for the thread to start and then for the interrupt that ends
	 * it.
	 */
	private class Waiting extends A2Service {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch interrupted = new CountDownLatch(1);
		public void run() {
			started.countDown();
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				interrupted.countDown();
			}
		}
		public void onResume() { calls.add("svc.resume"); }
		public void onPause() { calls.add("svc.pause"); }
		public void onDispose() { calls.add("svc.dispose"); }
	}

	@Test
	public void fansOutInOrderAndRunsServices() throws Exception {
		A2LifeCycleManager m = new A2LifeCycleManager();
		Named a = new Named("a");
		assertTrue(m.addLifeCycle(a));
		// Adding the same object a second time returns false, so a appears only once in every
		// callback sequence below.
		assertFalse(m.addLifeCycle(a));
		m.addLifeCycle(new Named("b"));
		Waiting svc = new Waiting();
		// The service's run starts on another thread, hence the wait on started before the id is
		// checked.
		long id = m.registerService(svc);
		assertTrue(svc.started.await(5, TimeUnit.SECONDS));
		assertEquals(id, svc.getId());
		// Registering a service that is already held returns its existing id rather than a new
		// one.
		assertEquals(id, m.registerService(svc));

		m.onPause();
		m.onResume();
		assertEquals("[a.pause, b.pause, svc.pause, a.resume, b.resume, svc.resume]", calls.toString());
		assertEquals(A2LifeCycleManager.State.RESUME, m.getCurrentState());

		calls.clear();
		// Unregistering interrupts the sleeping thread. A second unregister returns false because
		// the service is no longer held.
		assertTrue(m.unregisterService(svc));
		assertTrue(svc.interrupted.await(5, TimeUnit.SECONDS));
		assertFalse(m.unregisterService(svc));
		// onDispose still reaches svc after its unregistering, ahead of a and b. The onPause after
		// it reaches nobody, yet the state still becomes PAUSE.
		m.onDispose();
		m.onPause();
		assertEquals("[svc.dispose, a.dispose, b.dispose]", calls.toString());
		assertEquals(A2LifeCycleManager.State.PAUSE, m.getCurrentState());
	}

	@Test
	public void aFinishedServiceRegistersAgainOnce() throws Exception {
		A2LifeCycleManager m = new A2LifeCycleManager();
		Waiting svc = new Waiting() {
			public void run() {}
		};
		m.registerService(svc);
		Thread.sleep(500);
		m.registerService(svc);
		m.onPause();
		assertEquals("[svc.pause]", calls.toString());
	}
}
