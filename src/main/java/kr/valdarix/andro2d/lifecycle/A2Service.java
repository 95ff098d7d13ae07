package kr.valdarix.andro2d.lifecycle;

/**
 * Work run on its own thread by A2LifeCycleManager.registerService, which sets its id to that
 * thread's id and then passes it the lifecycle calls; unregisterService interrupts the thread.
 */
public abstract class A2Service implements A2LifeCycle, Runnable {
	/**
	 * Volatile, since registerService sets it while the service's own thread reads it. It is -1
	 * until the service is registered.
	 */
	private volatile long id = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
