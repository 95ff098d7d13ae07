/*
 * Keeps a list of lifecycle listeners and a map from thread id to thread for services that each
 * run on their own thread, and fans out resume, pause and dispose events to the listed lifecycles.
 * registerService starts a service thread, keys it by that thread's id and also lists the service
 * as a lifecycle, so it receives the same events. unregisterService interrupts that thread,
 * forgets it, disposes the service and unlists it. Writes to the map and the list synchronize on
 * the collection itself, and the three event methods also record the latest state.
 */
package kr.valdarix.andro2d;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.valdarix.andro2d.lifecycle.A2LifeCycle;
import kr.valdarix.andro2d.lifecycle.A2Service;

public class A2LifeCycleManager {
    public enum State {
        RESUME, PAUSE, DISPOSE
    }

    private final List<A2LifeCycle> lifeCycles = new LinkedList<A2LifeCycle>();
    private final Map<Long, Thread> services = new HashMap<Long, Thread>();
    /**
     * The state is RESUME before any event arrives.
     */
    private State currentState = State.RESUME;

    public State getCurrentState() {
        return this.currentState;
    }

    /**
     * A service whose id maps to a live thread is not started again and keeps its id. Otherwise a
     * new thread starts, and that thread's id replaces the service id as its key; the service is
     * listed once.
     */
    public long registerService(A2Service service) {
        long serviceId = service.getId();
        if (this.services.containsKey(serviceId)) {
            Thread thread = this.services.get(serviceId);
            if (thread != null && thread.isAlive()) {
                Log.d("LifeCycleManager", String.format("Requested service is already started: id=%d", service.getId()));
                return service.getId();
            }
            // A finished thread is forgotten; its service is started again below.
            synchronized (this.services) {
                this.services.remove(serviceId);
            }
        }
        Thread th = new Thread(service);
        th.start();
        // The key is read only after start; for example, a service whose id is 0, started on a
        // thread whose id is 42, is keyed and reported as 42.
        serviceId = th.getId();
        service.setId(serviceId);
        synchronized (this.services) {
            this.services.put(serviceId, th);
        }
        // addLifeCycle rejects an equal entry, so restarting a service whose thread had finished
        // does not list it twice.
        addLifeCycle(service);
        return serviceId;
    }

    public boolean unregisterService(A2Service service) {
        long serviceId = service.getId();
        // An id not in the map returns false without interrupting, disposing or unlisting
        // anything.
        if (this.services.containsKey(serviceId)) {
            Thread th = this.services.get(serviceId);
            if (th.isAlive()) {
                // Interrupting only signals the thread; this call does not wait for it to end.
                th.interrupt();
            }

            synchronized (this.services) {
                this.services.remove(serviceId);
            }

            // onDispose runs on the caller's thread, not on the service's own thread.
            service.onDispose();

            if (this.lifeCycles.contains(service)) {
                synchronized (this.lifeCycles) {
                    this.lifeCycles.remove(service);
                }
            }
            return true;
        }
        return false;
    }

    public boolean addLifeCycle(A2LifeCycle lifeCycle) {
        if (lifeCycle == null) {
            return false;
        }
        synchronized (this.lifeCycles) {
            // contains compares with equals, and an equal entry makes the call return false.
            if (!this.lifeCycles.contains(lifeCycle)) {
                return this.lifeCycles.add(lifeCycle);
            }
        }
        return false;
    }

    public boolean removeLifeCycle(A2LifeCycle lifeCycle) {
        synchronized (this.lifeCycles) {
            // Returns false when the lifecycle was not listed.
            return this.lifeCycles.remove(lifeCycle);
        }
    }

    public void onResume() {
        synchronized (this.lifeCycles) {
            for (A2LifeCycle lifeCycle : this.lifeCycles) {
                if (lifeCycle == null) {
                    continue;
                }
                lifeCycle.onResume();
            }
        }
        // The state changes only after every listed lifecycle has returned from onResume.
        this.currentState = State.RESUME;
    }

    public void onPause() {
        synchronized (this.lifeCycles) {
            for (A2LifeCycle lifeCycle : this.lifeCycles) {
                if (lifeCycle == null) {
                    continue;
                }
                lifeCycle.onPause();
            }
        }
        this.currentState = State.PAUSE;
    }

    public void onDispose() {
        synchronized (this.lifeCycles) {
            for (A2LifeCycle lifeCycle : this.lifeCycles) {
                if (lifeCycle == null) {
                    continue;
                }
                lifeCycle.onDispose();
            }
        }
        // The list is emptied only after every dispose callback, while the service map is left
        // alone, so its threads are neither interrupted nor forgotten here.
        this.lifeCycles.clear();
        this.currentState = State.DISPOSE;
    }
}
