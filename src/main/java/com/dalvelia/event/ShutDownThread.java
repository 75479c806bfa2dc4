/*
 * Shuts down one session on a dedicated thread named "SD." plus the session id. It removes the
 * session from the shared manager map, sends a "prepareShutDown" event asynchronously and waits up
 * to five minutes for its callback. It then waits for the event system to go idle, escalating to
 * interrupting and then stopping worker threads, before shutting the system down. Finally it kills
 * the remaining threads of its own thread group except itself and some named ones, and dumps the
 * stacks of any that survive. run() sets finished and notifies even when shutdown throws, so
 * callers of waitForShutDown always wake.
 */
package com.dalvelia.event;

import com.dalvelia.event.internal.worker.WorkerPool;

import java.util.Map;

public class ShutDownThread extends Thread implements IShutDownNotifier {

	protected static final int eventPrepareShutDown = EventManager.getEventId("prepareShutDown");

	protected String sessionId;
	protected Map<String, EventManager> instances;
	protected boolean finished = false;

	public ShutDownThread(String sessionId, Map<String, EventManager> instances) {
		super("SD." + sessionId);
		this.sessionId = sessionId;
		this.instances = instances;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try {
			shutDown();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Reached after any Throwable as well, so a failed shutdown still releases threads blocked
		// in waitForShutDown.
		synchronized (this) {
			finished = true;
			notifyAll();
		}
	}
	
	/**
	 * Callback target for the prepare event; handleCallback and the timed wait share this object's
	 * monitor.
	 */
	protected class WaitForPrep implements ICallbackHandler {
		protected boolean finished;
		
		/* (non-Javadoc)
		 * @see com.dalvelia.event.ICallbackHandler#handleCallback(com.dalvelia.event.IEvent, com.dalvelia.event.IResultInfo)
		 */
		@Override
		public void handleCallback(IEvent event, IResultInfo result) {
			synchronized (this) {
				finished = true;
				notify();
			}
		}

		public synchronized boolean waitForMaxFiveMinutes() {
			if( finished ) return true;
			// The budget is 5*60000 = 300000 ms. The remaining time is recomputed after each
			// wakeup, so early or spurious wakeups never push the total wait past the deadline.
			long left = 5*60000, end = System.currentTimeMillis() + left;
			try {
				while( !finished && left > 0 ) {
					wait(left);
					left = end - System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( finished ) return true;
			return false;
		}
		
	}
	
	protected void shutDown() {
		EventManager shutDown = EventManager.getInstance(sessionId);
		// Removal uses the class lock that getInstance uses for creation; from here on,
		// getInstance with this id would build a fresh manager.
		synchronized (EventManager.class) {
			shutDown = instances.remove(sessionId);
		}
		
		System.out.println("{" + sessionId + "} Shutdown preparation begin");
		// tell pages and handover to prepare their shutdown.
		WaitForPrep prepWait = new WaitForPrep();
		IEvent prepare = shutDown.createEvent(eventPrepareShutDown);
		prepare.setDestination(null, null);
		prepare.sendAsync(prepWait);
		if( prepWait.waitForMaxFiveMinutes() ) 
			System.out.println("{" + sessionId + "} Shutdown preparation completed");
		else 
			System.out.println("{" + sessionId + "} Shutdown preparation FAILED (timeout)");

		System.out.println("{" + sessionId + "} Shutdown begin");
		boolean allIdle = allIdle(shutDown);
		// Escalation: first wait for idle, then interrupt and wait again, and only if the system
		// is still busy stop the threads.
		if( ! allIdle ) {
			System.out.println("some EventWorker threads still running");
			shutDown.es.interruptRunningThreads();
			
			allIdle = allIdle(shutDown);
			if( ! allIdle ) {
				System.out.println("some EventWorker threads still running and not interruptable");
				shutDown.es.stopRunningThreads();
			}
		}
		
		// Called whether or not the workers became idle.
		shutDown.es.shutDown();
		
		Thread self = Thread.currentThread();
		ThreadGroup grp = self.getThreadGroup();
		// activeCount is only an estimate; enumerate fills at most the array's length and leaves
		// unused slots null, which killable rejects.
		Thread[] threads = new Thread[grp.activeCount()];
		grp.enumerate(threads);
		
		forceKillThreads(self, threads);
		
		// A second enumeration after the kills: any thread that still counts as killable is
		// reported with its stack.
		threads = new Thread[grp.activeCount()];
		grp.enumerate(threads);
		for( int i=0; i<threads.length; i++ ) {
			Thread t = threads[i];
			if( killable(self, t) ) {
				System.out.println("Unable to shutdown: ");
				WorkerPool.dumpStacktrace(t);
			}
		}
		
		System.out.println("{" + sessionId + "} Shutdown completed");
	}

	private void forceKillThreads(Thread self, Thread[] threads) {
		if( threads.length > 1 ) {
			boolean headerMessageDisplayed = false;
			for( int i=0; i<threads.length; i++ ) {
				Thread t = threads[i];
				if( killable(self, t) ) {
					if( ! headerMessageDisplayed ) {
						System.out.println("some custom threads still running");
						headerMessageDisplayed = true;
					}
					WorkerPool.killThread(t);
				}
			}
		}
	}

	/**
	 * Spares null slots, the current thread, and threads whose names match the listed exact names
	 * or prefixes; every other thread is killable.
	 */
	private boolean killable(Thread self, Thread t) {
		if(t==null)									return false;
		if( t == self )							return false;
		
		String name = t.getName();
		if( name.equals("AWT-Windows") )	return false;
		if( name.equals("SessionWatchdog") )	return false;
		if( name.startsWith("DICOM-Server") )	return false;
		if( name.startsWith("Timer") )				return false;
		if( name.startsWith("Bundle File Closer") )	return false;
		if( name.startsWith("AWT-EventQueue") )	return false;
		
		return true;
	}

	private boolean allIdle(EventManager shutDown) {
		// 20 checks with a 200 ms sleep after each busy one give about 4 s per call, so about 8 s
		// across the two calls in shutDown.
		int retries = 20;
		while( retries > 0 ) {
			if( shutDown.es.isIdle() )
				break;
			try { Thread.sleep(200); } catch (Throwable th) {}
			--retries;
		}
		
		// retries reaches 0 only when all 20 checks found the system busy.
		if( retries == 0 ) // timeout
			return false;

		return true;
	}

	/* (non-Javadoc)
	 * @see com.dalvelia.event.IShutDownNotifier#waitForShutDown()
	 */
	public synchronized void waitForShutDown() {
		if( finished ) return;
		// An interrupt does not end the wait; it is remembered and the thread's interrupt flag is
		// restored once finished is set.
		boolean interrupted = false;
		while( !finished ) {
			try {
				wait();		
			} catch (InterruptedException ie) {
				interrupted = true;
			}
		}
		if( interrupted ) Thread.currentThread().interrupt();
	}
	
}
