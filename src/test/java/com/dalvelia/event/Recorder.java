package com.dalvelia.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Test handler: records "event:discardInfo" of each event it gets, answers with itself under its
 * name in the result info, and holds an event whose payload is a latch until the latch opens.
 */
public class Recorder implements IDynamicEventHandler {
	public String name = getClass().getSimpleName();
	/**
	 * Synchronized because handlers add from worker threads while the test thread reads.
	 */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * One permit per handled event, so tests can wait for asynchronous or replayed delivery.
	 */
	public final Semaphore arrivals = new Semaphore(0);
	public IDiscardControl control;

	public Recorder() {
	}

	public Recorder(String name) {
		this.name = name;
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
		// A latch payload lets a test hold a worker until it opens. An interrupt ends the wait
		// early, and the event is still recorded.
		if( event.getPayload() instanceof CountDownLatch )
			try {
				((CountDownLatch) event.getPayload()).await();
			} catch (InterruptedException ie) {
			}
		seen.add(EventManager.getEventName(event.getEventId()) + ":" + event.getDiscardInfo());
		// The result can be null, so the handler answers only when there is one.
		if( result != null )
			result.put(name, this);
		arrivals.release();
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return control;
	}

	@Override
	public void setSharedInfo(String dynPath, Map<String, Object> sharedInfo) {
		// Dynamic providers rename the handler after its dynamic path; tests use that name as the
		// result key.
		name = dynPath;
	}

	public static IEvent event(EventManager man, String name, String path) {
		IEvent event = man.createEvent(EventManager.getEventId(name));
		// With a null provider the event goes by path to whatever is registered there.
		event.setDestination(null, path);
		return event;
	}
}
